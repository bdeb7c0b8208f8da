/*
 * Keeps the gallery images of expositions in ExpoGallery, with each row tied to an exposition by
 * expo_id. Gallery objects are written through buildContentValuesFromGallery and read back through
 * buildGalleryFromCursor, which use the same columns. selectExpoGalleryCount gives an exposition's
 * number of images without building objects.
 */
package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads, writes and counts the images of exposition galleries (table ExpoGallery).
 */
public class ExpoGalleryProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public ExpoGalleryProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    public long insertOrReplace(Gallery gallery) {
        ContentValues values = buildContentValuesFromGallery(gallery);
        // The Gallery's own id is the key, so storing an image whose id is already present
        // replaces that row; the result is the row id, or -1 on failure.
        return mDataBase.insertWithOnConflict("ExpoGallery", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteAll() {
        // Removes the images of every exposition and returns how many rows went.
        return mDataBase.delete("ExpoGallery", null, null);
    }

    public int selectExpoGalleryCount(long expositionId) {
        int count = 0;
        // count(*) yields one row, which holds 0 when the exposition has no images; the initial 0
        // is kept only if the cursor is empty.
        Cursor cursor = mDataBase.rawQuery("select count(*) from ExpoGallery where expo_id = ?",
                new String[]{String.valueOf(expositionId)});
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public ArrayList<Gallery> selectByExpoId(long expositionId) {
        // Images come in _id order; an exposition with none gives an empty list.
        Cursor cursor = mDataBase.query("ExpoGallery", null, "expo_id = ?",
                new String[]{String.valueOf(expositionId)}, null, null, "_id");
        ArrayList<Gallery> images = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                images.add(buildGalleryFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return images;
    }

    private Gallery buildGalleryFromCursor(Cursor cursor) {
        Gallery gallery = new Gallery();
        gallery.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        gallery.setExpositionId(cursor.getLong(cursor.getColumnIndex("expo_id")));
        gallery.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        gallery.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        gallery.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        gallery.setTitleEn(cursor.getString(cursor.getColumnIndex("title_en")));
        gallery.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
        gallery.setModified(cursor.getString(cursor.getColumnIndex("modified")));
        return gallery;
    }

    private ContentValues buildContentValuesFromGallery(Gallery gallery) {
        ContentValues values = new ContentValues();
        // _id is taken from the Gallery rather than assigned by SQLite, which is what lets
        // insertOrReplace match an existing row.
        values.put("_id", gallery.getId());
        values.put("expo_id", gallery.getExpositionId());
        values.put("url", gallery.getUrl());
        values.put("status", gallery.getStatus());
        values.put("title", gallery.getTitle());
        values.put("title_en", gallery.getTitleEn());
        values.put("group_name", gallery.getGroupName());
        values.put("modified", gallery.getModified());
        return values;
    }
}
