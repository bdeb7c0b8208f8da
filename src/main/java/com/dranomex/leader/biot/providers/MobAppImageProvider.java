/*
 * Stores MobAppImage objects as rows of MobAppImages and reads them back as lists. Each write goes
 * through buildContentValuesFromMobAppImage, and each list read goes through selectList, which
 * builds one object per row with buildMobAppImageFromCursor. The three list reads differ only in
 * their WHERE clause, so they all share the same order. hasImages counts matching rows instead of
 * building objects.
 */
package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the MobAppImages table. Lists come in order_id order.
 */
public class MobAppImageProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public MobAppImageProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * The _id is always written from the image's id, so with CONFLICT_REPLACE a row that already
     * has that _id is deleted and the new row is inserted in its place. Returns the row id, or -1
     * on failure.
     */
    public long insertOrReplace(MobAppImage image) {
        ContentValues values = buildContentValuesFromMobAppImage(image);
        return mDataBase.insertWithOnConflict("MobAppImages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<MobAppImage> selectAll() {
        return selectList(null, null);
    }

    /**
     * The images of one type across all expositions, for example the splash screen (type 1).
     */
    public ArrayList<MobAppImage> selectByTypeId(long typeId) {
        return selectList("type_id = ?", new String[]{String.valueOf(typeId)});
    }

    /**
     * Both filters must match. For example, exposition 12 with type 2 gives only that exposition's
     * education slides.
     */
    public ArrayList<MobAppImage> selectByExpositionId(long expositionId, long typeId) {
        return selectList("exposition_id = ? AND type_id = ?",
                new String[]{String.valueOf(expositionId), String.valueOf(typeId)});
    }

    /**
     * True when at least one matching row exists. It is false when the count is 0 or the cursor
     * has no row.
     */
    public boolean hasImages(long expositionId, long typeId) {
        boolean hasRows = false;
        Cursor cursor = mDataBase.rawQuery("select count(*) from MobAppImages where exposition_id = ? AND type_id = ?",
                new String[]{String.valueOf(expositionId), String.valueOf(typeId)});
        if (cursor.moveToFirst()) {
            hasRows = cursor.getInt(0) > 0;
        }
        cursor.close();
        return hasRows;
    }

    private ArrayList<MobAppImage> selectList(String selection, String[] selectionArgs) {
        // A null column list reads every column, which the builder needs because it looks columns
        // up by name. A null selection returns all rows. _id breaks ties between images with equal
        // order_id, so the order is stable.
        Cursor cursor = mDataBase.query("MobAppImages", null, selection, selectionArgs, null, null, "order_id, _id");
        ArrayList<MobAppImage> images = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                images.add(buildMobAppImageFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return images;
    }

    private MobAppImage buildMobAppImageFromCursor(Cursor cursor) {
        MobAppImage image = new MobAppImage();
        image.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        image.setExpositionId(cursor.getLong(cursor.getColumnIndex("exposition_id")));
        image.setTypeId(cursor.getLong(cursor.getColumnIndex("type_id")));
        image.setOrderId(cursor.getInt(cursor.getColumnIndex("order_id")));
        image.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        image.setTitleEn(cursor.getString(cursor.getColumnIndex("title_en")));
        image.setImage(cursor.getString(cursor.getColumnIndex("image")));
        image.setImageEn(cursor.getString(cursor.getColumnIndex("image_en")));
        return image;
    }

    /**
     * This is the inverse of buildMobAppImageFromCursor, so a new column must be added to both
     * methods.
     */
    private ContentValues buildContentValuesFromMobAppImage(MobAppImage image) {
        ContentValues values = new ContentValues();
        values.put("_id", image.getId());
        values.put("exposition_id", image.getExpositionId());
        values.put("type_id", image.getTypeId());
        values.put("order_id", image.getOrderId());
        values.put("title", image.getTitle());
        values.put("title_en", image.getTitleEn());
        values.put("image", image.getImage());
        values.put("image_en", image.getImageEn());
        return values;
    }
}
