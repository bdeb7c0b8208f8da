/*
 * Maps ExpoProgramItem objects to and from ExpoProgramItems rows. Every list query goes through
 * selectList, which runs SELECT_ITEMS with the given clauses. For each row,
 * buildExpoProgramItemFromCursor fills the fields, resolves the speaker ids against one Speakers
 * map loaded per query, and marks the item as a favourite in each exposition listed in
 * fav_expo_ids. Writes build a full ContentValues from the item, including its _id, so an item
 * keeps the id it was given.
 */
package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads and writes the ExpoProgramItems table. Items read here carry their speakers and the
 * expositions in which they are favourites (their FavPrograms rows).
 */
public class ExpoProgramItemProvider {

    /**
     * For each item, the subquery joins the expo_id values of its FavPrograms rows with commas
     * into fav_expo_ids, which is NULL when there are none. The trailing space lets the WHERE and
     * ORDER BY clauses be appended directly.
     */
    private static final String SELECT_ITEMS = "SELECT p.*, (SELECT group_concat(f.expo_id) FROM FavPrograms f "
            + "WHERE f.expo_program_id = p._id) AS fav_expo_ids FROM ExpoProgramItems p ";
    /**
     * Only a FavPrograms row whose expo_id equals the item's own exposition_id counts; favourites
     * recorded under other expositions do not.
     */
    private static final String IS_FAVORITE_IN_OWN_EXPOSITION = "EXISTS (SELECT 1 FROM FavPrograms f "
            + "WHERE f.expo_program_id = p._id AND f.expo_id = p.exposition_id)";
    /**
     * _id breaks ties between items starting at the same time, so the order is the same on every
     * read.
     */
    private static final String ORDER_BY = " ORDER BY p.date_start, p._id";

    private SQLiteDatabase mDataBase;
    private String mLang;

    public ExpoProgramItemProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    public long insertOrReplace(ExpoProgramItem item) {
        ContentValues values = buildContentValuesFromExpoProgramItem(item);
        // With CONFLICT_REPLACE, a row that clashes on _id is deleted and the new one inserted.
        // Returns the row id, or -1 on error.
        return mDataBase.insertWithOnConflict("ExpoProgramItems", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long replace(ExpoProgramItem item) {
        ContentValues values = buildContentValuesFromExpoProgramItem(item);
        // Uses the same replace-on-conflict behaviour as insertOrReplace; returns -1 on error.
        return mDataBase.replace("ExpoProgramItems", null, values);
    }

    /**
     * Returns the number of rows changed: 0 when no row has this _id.
     */
    public int update(ExpoProgramItem item) {
        ContentValues values = buildContentValuesFromExpoProgramItem(item);
        return mDataBase.update("ExpoProgramItems", values, "_id = ?", new String[]{String.valueOf(item.getId())});
    }

    /**
     * Deletes only ExpoProgramItems rows; any FavPrograms rows pointing at them are left in place.
     * Returns the number of rows removed.
     */
    public int deleteByExpoId(long expositionId) {
        return mDataBase.delete("ExpoProgramItems", "exposition_id = ?", new String[]{String.valueOf(expositionId)});
    }

    public boolean hasExpoProgramItems(long expositionId) {
        boolean hasRows = false;
        Cursor cursor = mDataBase.rawQuery("select count(*) from ExpoProgramItems where exposition_id = ?",
                new String[]{String.valueOf(expositionId)});
        // count(*) always yields one row; the check only guards against an empty cursor.
        if (cursor.moveToFirst()) {
            hasRows = cursor.getInt(0) > 0;
        }
        cursor.close();
        return hasRows;
    }

    /**
     * The exposition's items by start time.
     */
    public ArrayList<ExpoProgramItem> selectByExpoId(long expositionId) {
        // Because SELECT_ITEMS ends with a space, the result reads "... p WHERE p.exposition_id =
        // ? ORDER BY ...".
        return selectList("WHERE p.exposition_id = ?" + ORDER_BY, String.valueOf(expositionId));
    }

    /**
     * The exposition's items that are favourites in it, by start time.
     */
    public ArrayList<ExpoProgramItem> selectFavoritesByExpoId(long expositionId) {
        // The single ? is bound to the exposition id; the EXISTS clause needs no argument.
        return selectList("WHERE p.exposition_id = ? AND " + IS_FAVORITE_IN_OWN_EXPOSITION + ORDER_BY,
                String.valueOf(expositionId));
    }

    /**
     * Every item that is a favourite in its own exposition, keyed by id.
     */
    public HashMap<Long, ExpoProgramItem> selectFavorite() {
        return toMap(selectList("WHERE " + IS_FAVORITE_IN_OWN_EXPOSITION + ORDER_BY));
    }

    /**
     * Every item, keyed by id.
     */
    public HashMap<Long, ExpoProgramItem> selectAll() {
        // With no WHERE clause, this reads every row. The map drops the order, since keys are
        // unique _id values.
        return toMap(selectList(ORDER_BY));
    }

    /**
     * Maps the server's program id to the local id. Items are stored under the server's id, so
     * both are the same.
     */
    public HashMap<Long, Long> selectExpoIdMap() {
        HashMap<Long, Long> ids = new HashMap<>();
        Cursor cursor = mDataBase.query("ExpoProgramItems", new String[]{"_id"}, null, null, null, null, "_id");
        if (cursor.moveToFirst()) {
            do {
                // Both key and value come from column 0; the map exists so callers can translate
                // ids the same way as elsewhere.
                ids.put(cursor.getLong(0), cursor.getLong(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }

    private HashMap<Long, ExpoProgramItem> toMap(ArrayList<ExpoProgramItem> items) {
        HashMap<Long, ExpoProgramItem> map = new HashMap<>();
        for (ExpoProgramItem item : items) {
            map.put(item.getId(), item);
        }
        return map;
    }

    private ArrayList<ExpoProgramItem> selectList(String clauses, String... args) {
        // With no args the varargs array is empty, which rawQuery accepts for SQL that has no
        // placeholders.
        Cursor cursor = mDataBase.rawQuery(SELECT_ITEMS + clauses, args);
        ArrayList<ExpoProgramItem> items = new ArrayList<>();
        if (cursor.moveToFirst()) {
            // The Speakers map is loaded only when at least one row matched, and once per query
            // rather than once per row.
            HashMap<Integer, Speaker> speakers = new SpeakerProvider(mDataBase, mLang).selectAllMap();
            do {
                items.add(buildExpoProgramItemFromCursor(cursor, speakers));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    private ExpoProgramItem buildExpoProgramItemFromCursor(Cursor cursor, HashMap<Integer, Speaker> speakers) {
        // The item is built with the provider's language, so its localized getters follow the same
        // language as the provider.
        ExpoProgramItem item = new ExpoProgramItem(mLang, cursor.getLong(cursor.getColumnIndex("_id")));
        item.setExpositionId(cursor.getLong(cursor.getColumnIndex("exposition_id")));
        item.setDateStart(cursor.getLong(cursor.getColumnIndex("date_start")));
        item.setDateEnd(cursor.getLong(cursor.getColumnIndex("date_end")));
        item.setPrename(cursor.getString(cursor.getColumnIndex("prename")));
        item.setPrenameEn(cursor.getString(cursor.getColumnIndex("prename_en")));
        item.setName(cursor.getString(cursor.getColumnIndex("name")));
        item.setNameEn(cursor.getString(cursor.getColumnIndex("name_en")));
        item.setLabels(cursor.getString(cursor.getColumnIndex("labels")));
        item.setCompanyId(cursor.getLong(cursor.getColumnIndex("company_id")));
        item.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        item.setDescriptionEn(cursor.getString(cursor.getColumnIndex("description_en")));
        item.setHallName(cursor.getString(cursor.getColumnIndex("hall_name")));
        item.setHallNameEn(cursor.getString(cursor.getColumnIndex("hall_en_name")));
        item.setChatAlias(cursor.getString(cursor.getColumnIndex("chat_alias")));
        int calEventIdIndex = cursor.getColumnIndex("cal_event_id");
        // No stored event reads as -1, since 0 could be a real calendar event id.
        item.setCalendarEventId(cursor.isNull(calEventIdIndex) ? -1 : cursor.getLong(calEventIdIndex));
        item.setPublished(cursor.getInt(cursor.getColumnIndex("published")));
        item.setSpeakersList(cursor.getString(cursor.getColumnIndex("speakersList")));
        item.setLink(cursor.getString(cursor.getColumnIndex("link")));

        // Ids that are not numbers or have no Speakers row are skipped.
        ArrayList<Speaker> itemSpeakers = new ArrayList<>();
        if (!TextUtils.isEmpty(item.getSpeakersList())) {
            // Example: "3, 7,x" splits into "3", " 7", "x". Trimming gives ids 3 and 7, and "x" is
            // skipped.
            for (String speakerId : item.getSpeakersList().split(",")) {
                try {
                    // The map is keyed by Integer. An id too large for int also throws
                    // NumberFormatException and is skipped.
                    Speaker speaker = speakers.get(Integer.valueOf(speakerId.trim()));
                    if (speaker != null) {
                        itemSpeakers.add(speaker);
                    }
                } catch (NumberFormatException e) {
                    // skipped, as the comment above says
                }
            }
        }
        // This also clears the item's cached search text, so speaker names are included when it is
        // next built.
        item.setSpeakers(itemSpeakers);

        String favExpoIds = cursor.getString(cursor.getColumnIndex("fav_expo_ids"));
        if (!TextUtils.isEmpty(favExpoIds)) {
            for (String expoId : favExpoIds.split(",")) {
                // Example: fav_expo_ids "5,9" marks the item as a favourite in expositions 5 and
                // 9.
                item.setFavorite(Long.parseLong(expoId.trim()), true);
            }
        }
        return item;
    }

    private ContentValues buildContentValuesFromExpoProgramItem(ExpoProgramItem item) {
        ContentValues values = new ContentValues();
        // _id is always written, so insertOrReplace and replace key the row on the item's own id.
        values.put("_id", item.getId());
        values.put("exposition_id", item.getExpositionId());
        values.put("date_start", item.getDateStart());
        values.put("date_end", item.getDateEnd());
        values.put("prename", item.getPrename());
        values.put("prename_en", item.getPrenameEn());
        values.put("name", item.getName());
        values.put("name_en", item.getNameEn());
        values.put("labels", item.getLabels());
        values.put("company_id", item.getCompanyId());
        values.put("description", item.getDescription());
        values.put("description_en", item.getDescriptionEn());
        values.put("hall_name", item.getHallName());
        values.put("hall_en_name", item.getHallNameEn());
        values.put("chat_alias", item.getChatAlias());
        // A -1 (no event) is stored as -1, not as NULL.
        values.put("cal_event_id", item.getCalendarEventId());
        values.put("published", item.getPublished());
        values.put("speakersList", item.getSpeakersList());
        values.put("link", item.getLink());
        return values;
    }
}
