/*
 * Reads and writes Speaker objects in the Speakers table of a given SQLite database. Writes turn a
 * Speaker into column values, with search_text taken from getSearchString. Reads map each cursor
 * row through buildSpeakerFromCursor and close the cursor before returning. The language given at
 * construction chooses which name column sorts the results of selectAllByExpoId.
 */
package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SpeakerProvider
{
    private SQLiteDatabase mDataBase;
    /**
     * Compared case-insensitively with "en"; it must not be null, because the select methods call
     * equalsIgnoreCase on it.
     */
    private String mLang;

    public SpeakerProvider(SQLiteDatabase database, String lang)
    {
        mDataBase = database;
        mLang = lang;
    }

    /**
     * With CONFLICT_REPLACE, a row that clashes on a unique key is removed and the new one is
     * inserted; returns the new row id, or -1 on failure.
     */
    public long insertOrReplace(Speaker speaker)
    {
        ContentValues values = buildContentValuesFromSpeaker(speaker);
        return mDataBase.insertWithOnConflict("Speakers", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * SQLiteDatabase.replace gives the same insert-or-replace result as insertOrReplace and
     * returns -1 on error.
     */
    public long replace(Speaker speaker)
    {
        ContentValues values = buildContentValuesFromSpeaker(speaker);
        return mDataBase.replace("Speakers", null, values);
    }

    /**
     * A null where clause removes every row, and the result is the number of rows removed.
     */
    public int deleteAll()
    {
        return mDataBase.delete("Speakers", null, null);
    }

    /**
     * Reads the single count(*) row; true only when at least one speaker has the given exposition
     * id.
     */
    public boolean hasSpeakers(long expositionId)
    {
        boolean hasSpeakers = false;
        Cursor cursor = mDataBase.rawQuery("select count(*) from Speakers as cnt where exposition_id= ? ", new String[]{String.valueOf(expositionId)});
        if (cursor.moveToFirst())
            hasSpeakers = cursor.getInt(0) > 0;
        cursor.close();
        return hasSpeakers;
    }

    /**
     * Returns null when no row has the id.
     */
    public Speaker selectBySpeakerId(long speakerId)
    {
        Speaker speaker = null;
        Cursor cursor = mDataBase.query("Speakers", null, "id = ?", new String[]{String.valueOf(speakerId)}, null, null, "id ASC");
        if (cursor.moveToFirst())
            speaker = buildSpeakerFromCursor(cursor);
        cursor.close();
        return speaker;
    }

    public ArrayList<Speaker> selectAllByExpoId(long expositionId, String searchQuery)
    {
        Cursor cursor;
        ArrayList<Speaker> speakers;
        // Sorts by order_id, then by the name column of the current language.
        String orderBy = mLang.equalsIgnoreCase("en") ? "order_id, name_en" : "order_id, name";
        // Matches against the stored search_text, which is lowercased on write, so the query is
        // lowercased too: SQLite LIKE ignores case only for ASCII. A % or _ typed by the user
        // still acts as a wildcard.
        if (!TextUtils.isEmpty(searchQuery))
            cursor = mDataBase.query("Speakers", null, "exposition_id = ? AND search_text like ?",
                    new String[]{String.valueOf(expositionId), "%" + searchQuery.toLowerCase() + "%"}, null, null, orderBy);
        else
            cursor = mDataBase.query("Speakers", null, "exposition_id = ?", new String[]{String.valueOf(expositionId)}, null, null, orderBy);
        // An empty cursor gives an empty list, not null; moveToFirst guards the do-while, which
        // would otherwise read a row that does not exist.
        speakers = new ArrayList<Speaker>();
        if (cursor.moveToFirst())
            do
            {
                speakers.add(buildSpeakerFromCursor(cursor));
            }
            while (cursor.moveToNext());
        cursor.close();
        return speakers;
    }

    public ArrayList<Speaker> selectAll()
    {
        Cursor cursor;
        ArrayList<Speaker> speakers;
        // Both branches order by order_id and then the default name column.
        if (mLang.equalsIgnoreCase("en"))
            cursor = mDataBase.query("Speakers", null, null, null, null, null, "order_id, name");
        else
            cursor = mDataBase.query("Speakers", null, null, null, null, null, "order_id, name");
        speakers = new ArrayList<Speaker>();
        if (cursor.moveToFirst())
            do
            {
                speakers.add(buildSpeakerFromCursor(cursor));
            }
            while (cursor.moveToNext());
        cursor.close();
        return speakers;
    }

    public HashMap<Integer, Speaker> selectAllMap()
    {
        Cursor cursor = mDataBase.query("Speakers", null, null, null, null, null, "order_id, name");
        HashMap<Integer, Speaker> speakers = new HashMap<>();
        if (cursor.moveToFirst())
            do
            {
                Speaker speaker = buildSpeakerFromCursor(cursor);
                // Keyed by speaker id; if two rows share an id, the one that comes later in
                // order_id, name order replaces the earlier one.
                speakers.put(speaker.getId(), speaker);
            }
            while (cursor.moveToNext());
        cursor.close();
        return speakers;
    }

    /**
     * search_text is not read back, so the returned speaker's search string stays empty until
     * getSearchString rebuilds it from the four text fields.
     */
    private Speaker buildSpeakerFromCursor(Cursor cursor)
    {
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        int expositionId = cursor.getInt(cursor.getColumnIndex("exposition_id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String nameEn = cursor.getString(cursor.getColumnIndex("name_en"));
        String description = cursor.getString(cursor.getColumnIndex("description"));
        String descriptionEn = cursor.getString(cursor.getColumnIndex("description_en"));
        String image = cursor.getString(cursor.getColumnIndex("image"));
        int orderId = cursor.getInt(cursor.getColumnIndex("order_id"));
        int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
        Speaker speaker = new Speaker();
        speaker.setId(id);
        speaker.setExpositionId(expositionId);
        speaker.setName(name);
        speaker.setNameEn(nameEn);
        speaker.setDescription(description);
        speaker.setDescriptionEn(descriptionEn);
        speaker.setImage(image);
        speaker.setOrderId(orderId);
        speaker.setUserId(userId);
        return speaker;
    }

    private ContentValues buildContentValuesFromSpeaker(Speaker speaker)
    {
        ContentValues values = new ContentValues();
        values.put("id", speaker.getId());
        values.put("exposition_id", speaker.getExpositionId());
        values.put("name", speaker.getName());
        values.put("name_en", speaker.getNameEn());
        values.put("description", speaker.getDescription());
        values.put("description_en", speaker.getDescriptionEn());
        values.put("image", speaker.getImage());
        values.put("order_id", speaker.getOrderId());
        // getSearchString builds the text on demand, so a speaker saved without a call to activate
        // still gets a lowercased search_text.
        values.put("search_text", speaker.getSearchString());
        values.put("user_id", speaker.getUserId());
        return values;
    }

}
