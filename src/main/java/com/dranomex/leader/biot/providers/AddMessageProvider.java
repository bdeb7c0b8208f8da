package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The queue of support messages (support_request): filled by the support screen, read and emptied
 * by the upload.
 */
public class AddMessageProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public AddMessageProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * Returns the new id, or -1 on failure.
     */
    public long insert(AddMessage message) {
        ContentValues values = new ContentValues();
        // id is written only when positive, so a new message gets its id from SQLite.
        if (message.getId() > 0) {
            values.put("id", message.getId());
        }
        values.put("message", message.getMessage());
        return mDataBase.insert("support_request", null, values);
    }

    /**
     * Oldest first.
     */
    public ArrayList<AddMessage> selectAll() {
        Cursor cursor = mDataBase.query("support_request", null, null, null, null, null, "id");

        ArrayList<AddMessage> messages = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                AddMessage message = new AddMessage();
                message.setId(cursor.getLong(cursor.getColumnIndex("id")));
                message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                messages.add(message);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return messages;
    }

    public int deleteById(long id) {
        return mDataBase.delete("support_request", "id = ?", new String[]{String.valueOf(id)});
    }
}
