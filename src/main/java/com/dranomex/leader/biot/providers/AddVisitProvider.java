/*
 * Turns every row of AddVisits into an AddVisit list in _id order and removes rows one at a time
 * by _id. A caller can therefore read the whole queue and delete each visit separately. The
 * provider holds no state besides the database handle.
 */
package com.dranomex.leader.biot.providers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The queue of stand visits (AddVisits), read and emptied by the upload.
 */
public class AddVisitProvider {

    private SQLiteDatabase mDataBase;

    public AddVisitProvider(SQLiteDatabase dataBase) {
        mDataBase = dataBase;
    }

    /**
     * Oldest first.
     */
    public ArrayList<AddVisit> selectAll() {
        Cursor cursor = mDataBase.query("AddVisits", null, null, null, null, null, "_id");

        ArrayList<AddVisit> visits = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                AddVisit visit = new AddVisit();
                // deleteById matches this _id, so a visit must keep this value until it is
                // deleted.
                visit.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                visit.setCardKey(cursor.getString(cursor.getColumnIndex("cardkey")));
                visit.setDateCheck(cursor.getString(cursor.getColumnIndex("datecheck")));
                visit.setExpositionId(cursor.getLong(cursor.getColumnIndex("expoId")));
                visit.setCompId(cursor.getLong(cursor.getColumnIndex("compId")));
                visit.setItems(cursor.getString(cursor.getColumnIndex("items")));
                visits.add(visit);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return visits;
    }

    /**
     * Returns the number of rows removed: 1 for a stored id, or 0 when that id is already gone.
     */
    public int deleteById(long id) {
        return mDataBase.delete("AddVisits", "_id = ?", new String[]{String.valueOf(id)});
    }
}
