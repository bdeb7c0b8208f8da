/*
 * Stores company gallery images in CompGallery and reads one company's images in _id order, with
 * two private helpers mapping each Gallery field to a column and back. insertOrReplace upserts by
 * _id, and deleteAll empties the table for every company. selectByCompId returns an empty list,
 * never null, when a company has no images.
 */
package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the images of company galleries (table CompGallery).
 */
public class CompGalleryProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public CompGalleryProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    public long insertOrReplace(Gallery gallery) {
        ContentValues values = buildContentValuesFromGallery(gallery);
        // CONFLICT_REPLACE deletes a row with the same _id and writes every column again. The
        // result is the row id, or -1 if the write failed.
        return mDataBase.insertWithOnConflict("CompGallery", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteAll() {
        return mDataBase.delete("CompGallery", null, null);
    }

    public ArrayList<Gallery> selectByCompId(long companyId) {
        Cursor cursor = mDataBase.query("CompGallery", null, "comp_id = ?",
                new String[]{String.valueOf(companyId)}, null, null, "_id");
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
        gallery.setCompanyId(cursor.getLong(cursor.getColumnIndex("comp_id")));
        gallery.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        gallery.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        gallery.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        gallery.setTitleEn(cursor.getString(cursor.getColumnIndex("title_en")));
        // modified is kept as text and copied as is; nothing here parses or compares it.
        gallery.setModified(cursor.getString(cursor.getColumnIndex("modified")));
        return gallery;
    }

    private ContentValues buildContentValuesFromGallery(Gallery gallery) {
        ContentValues values = new ContentValues();
        // _id is always written from the object, so the caller's id decides which row is replaced.
        values.put("_id", gallery.getId());
        values.put("comp_id", gallery.getCompanyId());
        values.put("url", gallery.getUrl());
        values.put("status", gallery.getStatus());
        values.put("title", gallery.getTitle());
        values.put("title_en", gallery.getTitleEn());
        values.put("modified", gallery.getModified());
        return values;
    }
}
