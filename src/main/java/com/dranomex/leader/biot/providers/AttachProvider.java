/*
 * Copies Attach objects to and from rows of Attaches by column name, with one private helper for
 * each direction. insertOrReplace writes a whole row keyed by _id, and selectByItemId reads all
 * rows of one item in _id order. Both helpers list the same columns, so a field added to Attach
 * needs a line in each.
 */
package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the Attaches table.
 */
public class AttachProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public AttachProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    public long insertOrReplace(Attach attach) {
        ContentValues values = buildContentValuesFromAttach(attach);
        // With CONFLICT_REPLACE, a row with the same _id is deleted and written again with every
        // column. The result is the row id, or -1 if the write failed.
        return mDataBase.insertWithOnConflict("Attaches", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The files of one item, by id. Used by ItemProvider for its cards.
     */
    ArrayList<Attach> selectByItemId(long itemId) {
        // An item with no attaches gives an empty list, never null.
        Cursor cursor = mDataBase.query("Attaches", null, "item_id = ?",
                new String[]{String.valueOf(itemId)}, null, null, "_id");
        ArrayList<Attach> attaches = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                attaches.add(buildAttachFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return attaches;
    }

    private Attach buildAttachFromCursor(Cursor cursor) {
        Attach attach = new Attach();
        attach.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        attach.setItemId(cursor.getLong(cursor.getColumnIndex("item_id")));
        attach.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
        attach.setLink(cursor.getString(cursor.getColumnIndex("link")));
        attach.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        attach.setTitleEn(cursor.getString(cursor.getColumnIndex("title_en")));
        attach.setHits(cursor.getInt(cursor.getColumnIndex("hits")));
        attach.setSizeKb(cursor.getInt(cursor.getColumnIndex("size_kb")));
        return attach;
    }

    private ContentValues buildContentValuesFromAttach(Attach attach) {
        ContentValues values = new ContentValues();
        // _id is always written, so the caller's id decides which stored row is replaced.
        values.put("_id", attach.getId());
        values.put("item_id", attach.getItemId());
        values.put("filename", attach.getFilename());
        values.put("link", attach.getLink());
        values.put("title", attach.getTitle());
        values.put("title_en", attach.getTitleEn());
        values.put("hits", attach.getHits());
        values.put("size_kb", attach.getSizeKb());
        return values;
    }
}
