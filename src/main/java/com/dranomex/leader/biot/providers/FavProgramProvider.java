/*
 * Maps FavProgr objects to and from FavPrograms rows. Writes go through
 * buildContentValuesFromFavProgr, which leaves out a non-positive local id so SQLite assigns one.
 * Reads turn each row back into a FavProgr with its local id, server id and trash flag.
 */
package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the FavPrograms table. One row per exposition and program item: a second one
 * replaces the first.
 */
public class FavProgramProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public FavProgramProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    public long insertOrReplace(FavProgr favProgr) {
        ContentValues values = buildContentValuesFromFavProgr(favProgr);
        // Returns the new row id, or -1 on error. Any clashing row is deleted before the insert.
        return mDataBase.insertWithOnConflict("FavPrograms", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long replace(FavProgr favProgr) {
        ContentValues values = buildContentValuesFromFavProgr(favProgr);
        // Same replace-on-conflict write as insertOrReplace; returns -1 on error.
        return mDataBase.replace("FavPrograms", null, values);
    }

    public int deleteByExpoProgramId(long expositionId, long programId) {
        // Both the exposition and the program id must match. Returns the number of rows deleted, 0
        // when none matched.
        return mDataBase.delete("FavPrograms", "expo_id = ? AND expo_program_id = ?",
                new String[]{String.valueOf(expositionId), String.valueOf(programId)});
    }

    public ArrayList<FavProgr> selectAll() {
        // Rows come back in _id order, which follows the order in which the local ids were
        // assigned.
        Cursor cursor = mDataBase.query("FavPrograms", null, null, null, null, null, "_id");
        ArrayList<FavProgr> favProgrs = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                favProgrs.add(buildFavProgrFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return favProgrs;
    }

    private FavProgr buildFavProgrFromCursor(Cursor cursor) {
        FavProgr favProgr = new FavProgr(cursor.getLong(cursor.getColumnIndex("expo_id")),
                cursor.getLong(cursor.getColumnIndex("expo_program_id")));
        favProgr.setLocalId(cursor.getLong(cursor.getColumnIndex("_id")));
        favProgr.setApiId(cursor.getLong(cursor.getColumnIndex("id")));
        // Only 1 reads as trashed; any other stored value reads as not trashed.
        favProgr.setTrash(cursor.getInt(cursor.getColumnIndex("trash")) == 1);
        return favProgr;
    }

    private ContentValues buildContentValuesFromFavProgr(FavProgr favProgr) {
        ContentValues values = new ContentValues();
        // _id is written only when positive. Otherwise SQLite assigns the local id on insert.
        if (favProgr.getLocalId() > 0) {
            values.put("_id", favProgr.getLocalId());
        }
        values.put("id", favProgr.getApiId());
        values.put("expo_id", favProgr.getExpositionId());
        values.put("expo_program_id", favProgr.getProgramId());
        values.put("trash", favProgr.isTrash() ? 1 : 0);
        return values;
    }
}
