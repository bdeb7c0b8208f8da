/*
 * Queues meeting status changes in the SetMeetStatuses table and returns them in _id order. delete
 * removes them one at a time by the id that selectAll copied from _id.
 */
package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The queue of meeting status changes (SetMeetStatuses), read and emptied by the upload.
 */
public class SetMeetStatusProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public SetMeetStatusProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * Queues a status change; returns the new _id, or -1 on failure.
     */
    public long insert(SetMeetStatus status) {
        // _id is left out so SQLite assigns it; the id held in status is not used here.
        ContentValues values = new ContentValues();
        values.put("internal_meet_id", status.getInternalMeetId());
        values.put("status_id", status.getStatus());
        values.put("message", status.getMessage());
        values.put("datecheck", status.getDateCheck());
        return mDataBase.insert("SetMeetStatuses", null, values);
    }

    /**
     * Oldest first.
     */
    public ArrayList<SetMeetStatus> selectAll() {
        // Null columns select every column for buildSetMeetStatusFromCursor, which looks each
        // column up by name.
        Cursor cursor = mDataBase.query("SetMeetStatuses", null, null, null, null, null, "_id");

        ArrayList<SetMeetStatus> statuses = new ArrayList<>();
        // An empty table yields an empty list, never null.
        if (cursor.moveToFirst()) {
            do {
                statuses.add(buildSetMeetStatusFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return statuses;
    }

    public int delete(long id) {
        // Returns 1 when the row was removed, or 0 when no row had that id.
        return mDataBase.delete("SetMeetStatuses", "_id = ?", new String[]{String.valueOf(id)});
    }

    private SetMeetStatus buildSetMeetStatusFromCursor(Cursor cursor) {
        SetMeetStatus status = new SetMeetStatus();
        status.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        status.setInternalMeetId(cursor.getLong(cursor.getColumnIndex("internal_meet_id")));
        // status_id is read back as an int, the type insert wrote it with, and datecheck likewise
        // as a long.
        status.setStatus(cursor.getInt(cursor.getColumnIndex("status_id")));
        status.setMessage(cursor.getString(cursor.getColumnIndex("message")));
        status.setDateCheck(cursor.getLong(cursor.getColumnIndex("datecheck")));
        return status;
    }
}
