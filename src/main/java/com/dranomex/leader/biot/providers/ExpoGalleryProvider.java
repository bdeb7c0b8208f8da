package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Writes and counts the images of exposition galleries (table ExpoGallery).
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
        return mDataBase.insertWithOnConflict("ExpoGallery", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteAll() {
        return mDataBase.delete("ExpoGallery", null, null);
    }

    public int selectExpoGalleryCount(long expositionId) {
        int count = 0;
        Cursor cursor = mDataBase.rawQuery("select count(*) from ExpoGallery where expo_id = ?",
                new String[]{String.valueOf(expositionId)});
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    private ContentValues buildContentValuesFromGallery(Gallery gallery) {
        ContentValues values = new ContentValues();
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
