/*
 * Stores meeting entries in ManagerMeetsExt and tracks their sync state through two columns. An
 * api_meet_ext_id of 0 or less means the server does not have the entry. trash = 1 means it was
 * deleted here and still has to be deleted on the server. After insert returns the local _id,
 * updateApiMeetExtId records the server id once the upload has succeeded. selectAllNotTransferred,
 * selectAllTrashed and deleteAllUploaded pick rows by these columns. Every read goes through
 * select or selectOne and then buildManagerMeetExtFromCursor.
 */
package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Maps ManagerMeetExt objects to rows of ManagerMeetsExt.
 */
public class ManagerMeetExtProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public ManagerMeetExtProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * Returns the new _id, or -1 on failure.
     */
    public long insert(ManagerMeetExt meetExt) {
        ContentValues values = buildContentValuesFromManagerMeetExt(meetExt);
        return mDataBase.insert("ManagerMeetsExt", null, values);
    }

    /**
     * Moves the entry out of the selectAllNotTransferred set once a positive server id is written.
     * Only api_meet_ext_id changes and the other columns are kept.
     */
    public int updateApiMeetExtId(long internalMeetExtId, long apiMeetExtId) {
        ContentValues values = new ContentValues();
        values.put("api_meet_ext_id", apiMeetExtId);
        return mDataBase.update("ManagerMeetsExt", values, "_id = ?",
                new String[]{String.valueOf(internalMeetExtId)});
    }

    /**
     * Rewrites the row that has this entry's server id; the local _id is left as it is.
     */
    public int updateByApiMeetExtId(ManagerMeetExt meetExt) {
        ContentValues values = buildContentValuesFromManagerMeetExt(meetExt);
        // The values may carry the object's own _id. Removing it keeps the update from rewriting
        // the primary key of the row found by server id.
        values.remove("_id");
        // Every row with this server id is rewritten, and the returned count shows how many there
        // were.
        return mDataBase.update("ManagerMeetsExt", values, "api_meet_ext_id = ?",
                new String[]{String.valueOf(meetExt.getApiMeetExtId())});
    }

    public int deleteByInternalMeetExtId(long internalMeetExtId) {
        return mDataBase.delete("ManagerMeetsExt", "_id = ?",
                new String[]{String.valueOf(internalMeetExtId)});
    }

    public int deleteByInternalMeetId(long internalMeetId) {
        return mDataBase.delete("ManagerMeetsExt", "internal_meet_id = ?",
                new String[]{String.valueOf(internalMeetId)});
    }

    /**
     * Deletes the entries that have a server id; entries not yet sent stay.
     */
    public int deleteAllUploaded() {
        // The condition "> 0" is the complement of "<= 0" in selectAllNotTransferred, so entries
        // with server id 0 or -1 count as unsent and survive. Trashed entries with a server id are
        // deleted too.
        return mDataBase.delete("ManagerMeetsExt", "api_meet_ext_id > ?", new String[]{"0"});
    }

    public ArrayList<ManagerMeetExt> selectAll() {
        // A null selection returns every row, trashed and unsent ones included.
        return select(null, null);
    }

    /**
     * Entries the server does not have yet, trashed ones left out.
     */
    public ArrayList<ManagerMeetExt> selectAllNotTransferred() {
        // For example, an entry with api id -1 and trash 0 is returned. One with api id 42 is not,
        // nor one with api id -1 and trash 1.
        return select("api_meet_ext_id <= ? AND trash = ?", new String[]{"0", "0"});
    }

    /**
     * Entries deleted here that still have to be deleted on the server.
     */
    public ArrayList<ManagerMeetExt> selectAllTrashed() {
        // The server id is not checked here, so entries that were never sent also appear once
        // trashed.
        return select("trash = ?", new String[]{"1"});
    }

    /**
     * A meeting's entries that are not deleted, oldest first.
     */
    public ArrayList<ManagerMeetExt> selectByInternalMeetId(long internalMeetId) {
        return select("internal_meet_id = ? AND trash = ?", new String[]{String.valueOf(internalMeetId), "0"});
    }

    /**
     * Marks every entry of a meeting deleted; the upload deletes them on the server.
     */
    public int trashByInternalMeetId(long internalMeetId) {
        // Applies to every entry of the meeting, unsent and already trashed ones included. They
        // then leave selectByInternalMeetId and selectAllNotTransferred and show up in
        // selectAllTrashed.
        ContentValues values = new ContentValues();
        values.put("trash", 1);
        return mDataBase.update("ManagerMeetsExt", values, "internal_meet_id = ?",
                new String[]{String.valueOf(internalMeetId)});
    }

    /**
     * Returns null when no row has this server id.
     */
    public ManagerMeetExt selectByApiMeetExtId(long apiMeetExtId) {
        return selectOne("api_meet_ext_id = ?", String.valueOf(apiMeetExtId));
    }

    public ManagerMeetExt selectByInternalMeetExtId(long internalMeetExtId) {
        return selectOne("_id = ?", String.valueOf(internalMeetExtId));
    }

    private ArrayList<ManagerMeetExt> select(String selection, String[] selectionArgs) {
        // Null columns select every column. The result is in _id order.
        Cursor cursor = mDataBase.query("ManagerMeetsExt", null, selection, selectionArgs,
                null, null, "_id");

        ArrayList<ManagerMeetExt> meetExts = new ArrayList<>();
        // No matching row gives an empty list, never null.
        if (cursor.moveToFirst()) {
            do {
                meetExts.add(buildManagerMeetExtFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return meetExts;
    }

    private ManagerMeetExt selectOne(String selection, String arg) {
        Cursor cursor = mDataBase.query("ManagerMeetsExt", null, selection, new String[]{arg},
                null, null, "_id");

        ManagerMeetExt meetExt = null;
        // When several rows match, the one with the lowest _id is returned, since the query is
        // ordered by _id.
        if (cursor.moveToFirst()) {
            meetExt = buildManagerMeetExtFromCursor(cursor);
        }
        cursor.close();
        return meetExt;
    }

    private ManagerMeetExt buildManagerMeetExtFromCursor(Cursor cursor) {
        // The constructor runs Clear before storing the api id, so each setter below overwrites a
        // default value.
        ManagerMeetExt meetExt = new ManagerMeetExt(cursor.getLong(cursor.getColumnIndex("api_meet_ext_id")));
        meetExt.setInternalMeetExtId(cursor.getLong(cursor.getColumnIndex("_id")));
        meetExt.setInternalMeetId(cursor.getLong(cursor.getColumnIndex("internal_meet_id")));
        meetExt.setType(cursor.getLong(cursor.getColumnIndex("type")));
        meetExt.setDateCreated(cursor.getLong(cursor.getColumnIndex("date_created")));
        meetExt.setDateCheck(cursor.getLong(cursor.getColumnIndex("date_check")));
        meetExt.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
        meetExt.setFilePath(cursor.getString(cursor.getColumnIndex("filepath")));
        meetExt.setTrash(cursor.getLong(cursor.getColumnIndex("trash")));
        meetExt.setAuthorId(cursor.getLong(cursor.getColumnIndex("author_id")));
        return meetExt;
    }

    private ContentValues buildContentValuesFromManagerMeetExt(ManagerMeetExt meetExt) {
        ContentValues values = new ContentValues();
        // _id is written only when positive, so a new entry gets its id from SQLite.
        if (meetExt.getInternalMeetExtId() > 0) {
            values.put("_id", meetExt.getInternalMeetExtId());
        }
        // An entry not yet sent keeps -1 from Clear. That value is stored as it is and marks the
        // row as unsent.
        values.put("api_meet_ext_id", meetExt.getApiMeetExtId());
        values.put("internal_meet_id", meetExt.getInternalMeetId());
        values.put("type", meetExt.getType());
        values.put("date_created", meetExt.getDateCreated());
        values.put("date_check", meetExt.getDateCheck());
        values.put("msg", meetExt.getMsg());
        values.put("filepath", meetExt.getFilePath());
        values.put("trash", meetExt.getTrash());
        values.put("author_id", meetExt.getAuthorId());
        return values;
    }
}
