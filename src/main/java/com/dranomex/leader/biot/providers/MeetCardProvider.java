package com.dranomex.leader.biot.providers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads meetings for the meetings list: ManagerMeets joined with the visitors' CodeUserProfiles.
 */
public class MeetCardProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public MeetCardProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * True when any meeting, archived or not, is stored for this exposition.
     */
    public boolean hasMeetsForExposition(long expoId) {
        boolean hasRows = false;
        Cursor cursor = mDataBase.rawQuery("SELECT count(*) FROM ManagerMeets WHERE exposition_id = ?",
                new String[]{String.valueOf(expoId)});
        if (cursor.moveToFirst()) {
            hasRows = cursor.getInt(0) > 0;
        }
        cursor.close();
        return hasRows;
    }
}
