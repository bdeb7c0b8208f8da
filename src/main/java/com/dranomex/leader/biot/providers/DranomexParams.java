/*
 * Keeps the Params table in memory as a name-to-value map, loaded once by the constructor.
 * getParam and setParam work only on that map. saveParams writes back just the names set since the
 * last save: it updates the row by name and inserts one when none exists.
 */
package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Name/value settings of the table Params. The rows are read once when the object is made;
 * setParam changes only this copy until saveParams writes the changed names (one row per name).
 */
public class DranomexParams {

    private SQLiteDatabase mDataBase;
    private HashMap<String, String> mParams = new HashMap<>();
    private HashSet<String> mChanged = new HashSet<>();

    public DranomexParams(SQLiteDatabase dataBase) {
        this.mDataBase = dataBase;

        // Rows come in _id order, so when a name appears twice the later row's value wins.
        Cursor cursor = mDataBase.query("Params", new String[]{"name", "value"}, null, null, null, null, "_id");
        if (cursor.moveToFirst()) {
            do {
                mParams.put(cursor.getString(0), cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    public String getParam(String name, String defaultValue) {
        String value = mParams.get(name);
        // A stored NULL value also gives the default.
        return value != null ? value : defaultValue;
    }

    public void setParam(String name, String value) {
        mParams.put(name, value);
        mChanged.add(name);
    }

    public void saveParams() {
        for (String name : mChanged) {
            ContentValues values = new ContentValues();
            values.put("value", mParams.get(name));
            // An update count of 0 means no row has this name, so the name is added to the values
            // and a new row is inserted.
            if (mDataBase.update("Params", values, "name = ?", new String[]{name}) == 0) {
                values.put("name", name);
                mDataBase.insert("Params", null, values);
            }
        }
        mChanged.clear();
    }
}
