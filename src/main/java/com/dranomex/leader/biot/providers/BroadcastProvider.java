/*
 * Maps Broadcast objects to rows of Broadcasts and back, giving each Broadcast it builds the
 * language passed to the constructor. Writes go through insertOrReplace, keyed by _id, and
 * deleteAll clears the table. Reads either list one exposition's broadcasts in display order or
 * fetch a single one through selectOne. hasBroadcasts checks whether an exposition has any rows
 * without building objects.
 */
package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Reads and writes the Broadcasts table. Broadcasts come back in the language given here.
 */
public class BroadcastProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public BroadcastProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    public long insertOrReplace(Broadcast broadcast) {
        ContentValues values = buildContentValuesFromBroadcast(broadcast);
        // CONFLICT_REPLACE makes this an upsert: a row with the same _id is removed and rewritten
        // with every column from the object. The result is the row id, or -1 if the write failed.
        return mDataBase.insertWithOnConflict("Broadcasts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteAll() {
        // Removes the broadcasts of every exposition and returns how many rows went.
        return mDataBase.delete("Broadcasts", null, null);
    }

    public boolean hasBroadcasts(long expositionId) {
        boolean hasRows = false;
        // count(*) yields one row, so hasRows is true exactly when at least one broadcast has this
        // exposition id.
        Cursor cursor = mDataBase.rawQuery("select count(*) from Broadcasts where exposition_id = ?",
                new String[]{String.valueOf(expositionId)});
        if (cursor.moveToFirst()) {
            hasRows = cursor.getInt(0) > 0;
        }
        cursor.close();
        return hasRows;
    }

    public ArrayList<Broadcast> selectByExpositionId(long expositionId) {
        Cursor cursor = mDataBase.query("Broadcasts", null, "exposition_id = ?",
                new String[]{String.valueOf(expositionId)}, null, null, "ordering, _id");
        ArrayList<Broadcast> broadcasts = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                broadcasts.add(buildBroadcastFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return broadcasts;
    }

    /**
     * Returns null when no row has this _id.
     */
    public Broadcast selectByInternal(long id) {
        return selectOne("_id = ?", String.valueOf(id));
    }

    /**
     * Returns the broadcast whose page_link equals the link of a program item, or null. An empty
     * link matches nothing.
     */
    public Broadcast selectByPageLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return null;
        }
        return selectOne("page_link = ?", link);
    }

    /**
     * Takes only the first row in _id order, so if several rows match, as page_link can, the
     * lowest _id wins.
     */
    private Broadcast selectOne(String selection, String arg) {
        Broadcast broadcast = null;
        Cursor cursor = mDataBase.query("Broadcasts", null, selection, new String[]{arg}, null, null, "_id");
        if (cursor.moveToFirst()) {
            broadcast = buildBroadcastFromCursor(cursor);
        }
        cursor.close();
        return broadcast;
    }

    private Broadcast buildBroadcastFromCursor(Cursor cursor) {
        // The id goes to the constructor together with mLang because Broadcast has no language
        // setter.
        Broadcast broadcast = new Broadcast(mLang, cursor.getLong(cursor.getColumnIndex("_id")));
        broadcast.setExpositionId(cursor.getLong(cursor.getColumnIndex("exposition_id")));
        broadcast.setName(cursor.getString(cursor.getColumnIndex("name")));
        broadcast.setNameEn(cursor.getString(cursor.getColumnIndex("name_en")));
        broadcast.setLink(cursor.getString(cursor.getColumnIndex("link")));
        broadcast.setLinkEn(cursor.getString(cursor.getColumnIndex("link_en")));
        broadcast.setDtStart(cursor.getLong(cursor.getColumnIndex("dt_start")));
        broadcast.setDtEnd(cursor.getLong(cursor.getColumnIndex("dt_end")));
        broadcast.setOrdering(cursor.getInt(cursor.getColumnIndex("ordering")));
        broadcast.setPageLink(cursor.getString(cursor.getColumnIndex("page_link")));
        return broadcast;
    }

    private ContentValues buildContentValuesFromBroadcast(Broadcast broadcast) {
        ContentValues values = new ContentValues();
        // _id is always written, so the caller's id decides which stored row is replaced.
        values.put("_id", broadcast.getId());
        values.put("exposition_id", broadcast.getExpositionId());
        values.put("name", broadcast.getName());
        values.put("name_en", broadcast.getNameEn());
        values.put("link", broadcast.getLink());
        values.put("link_en", broadcast.getLinkEn());
        values.put("dt_start", broadcast.getDtStart());
        values.put("dt_end", broadcast.getDtEnd());
        values.put("ordering", broadcast.getOrdering());
        values.put("page_link", broadcast.getPageLink());
        return values;
    }
}
