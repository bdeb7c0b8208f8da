package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Maps ManagerMeet objects to rows of ManagerMeets. Meetings carry no localized text, so this
 * provider takes no language.
 */
public class ManagerMeetProvider {

    private SQLiteDatabase mDataBase;

    public ManagerMeetProvider(SQLiteDatabase dataBase) {
        mDataBase = dataBase;
    }

    /**
     * Returns the new _id, or -1 on failure.
     */
    public long insert(ManagerMeet meet) {
        ContentValues values = buildContentValuesFromManagerMeet(meet);
        return mDataBase.insert("ManagerMeets", null, values);
    }

    /**
     * A meeting read from the table keeps its _id, so it replaces its own row.
     */
    public long replace(ManagerMeet meet) {
        ContentValues values = buildContentValuesFromManagerMeet(meet);
        return mDataBase.replace("ManagerMeets", null, values);
    }

    public int updateByInternalMeetId(ManagerMeet meet) {
        ContentValues values = buildContentValuesFromManagerMeet(meet);
        return mDataBase.update("ManagerMeets", values, "_id = ?",
                new String[]{String.valueOf(meet.getInternalId())});
    }

    public int deleteByMeetId(long apiId) {
        return mDataBase.delete("ManagerMeets", "meet_id = ?",
                new String[]{String.valueOf(apiId)});
    }

    /**
     * Deletes the meetings that have a server id (zero or more, as sendAddMeet counts it). Meetings
     * created here and not yet sent stay.
     */
    public int deleteAllUploaded() {
        return mDataBase.delete("ManagerMeets", "meet_id >= ?", new String[]{"0"});
    }

    /**
     * Returns null when no row has this _id.
     */
    public ManagerMeet selectByInternalId(long internalId) {
        return selectOne("_id = ?", String.valueOf(internalId));
    }

    /**
     * Returns null when no row has this server id.
     */
    public ManagerMeet selectByApiMeetId(long apiId) {
        return selectOne("meet_id = ?", String.valueOf(apiId));
    }

    /**
     * Meetings created on this device that the server has not accepted yet.
     */
    public ArrayList<ManagerMeet> selectCreatedLocal() {
        Cursor cursor = mDataBase.query("ManagerMeets", null, "created_local = ?",
                new String[]{"1"}, null, null, "_id");

        ArrayList<ManagerMeet> meets = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                meets.add(buildManagerMeetFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return meets;
    }

    private ManagerMeet selectOne(String selection, String arg) {
        Cursor cursor = mDataBase.query("ManagerMeets", null, selection, new String[]{arg},
                null, null, "_id");

        ManagerMeet meet = null;
        if (cursor.moveToFirst()) {
            meet = buildManagerMeetFromCursor(cursor);
        }
        cursor.close();
        return meet;
    }

    private ManagerMeet buildManagerMeetFromCursor(Cursor cursor) {
        ManagerMeet meet = new ManagerMeet(cursor.getLong(cursor.getColumnIndex("meet_id")));
        meet.setInternalId(cursor.getLong(cursor.getColumnIndex("_id")));
        meet.setExpositionId(cursor.getLong(cursor.getColumnIndex("exposition_id")));
        meet.setDate(cursor.getLong(cursor.getColumnIndex("date")));
        meet.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        meet.setCartGuid(cursor.getString(cursor.getColumnIndex("cart_guid")));
        meet.setCompanyId(cursor.getLong(cursor.getColumnIndex("company_id")));
        meet.setMeetNum(cursor.getString(cursor.getColumnIndex("meet_num")));
        meet.setOtherManager(cursor.getInt(cursor.getColumnIndex("other_manager")));
        meet.setIsArchived(cursor.getInt(cursor.getColumnIndex("is_archived")) == 1);
        meet.setCreatedLocal(cursor.getInt(cursor.getColumnIndex("created_local")) == 1);
        meet.setTrash(cursor.getInt(cursor.getColumnIndex("trash")) == 1);
        return meet;
    }

    private ContentValues buildContentValuesFromManagerMeet(ManagerMeet meet) {
        ContentValues values = new ContentValues();
        // _id is written only when positive, so a new meeting gets its id from SQLite.
        if (meet.getInternalId() > 0) {
            values.put("_id", meet.getInternalId());
        }
        values.put("meet_id", meet.getId());
        values.put("exposition_id", meet.getExpositionId());
        values.put("date", meet.getDate());
        values.put("status", meet.getStatus());
        values.put("cart_guid", meet.getCartGuid());
        values.put("company_id", meet.getCompanyId());
        values.put("meet_num", meet.getMeetNum());
        values.put("other_manager", meet.getOtherManager());
        values.put("is_archived", meet.isArchived() ? 1 : 0);
        values.put("created_local", meet.isCreatedLocal() ? 1 : 0);
        values.put("trash", meet.isTrash() ? 1 : 0);
        return values;
    }
}
