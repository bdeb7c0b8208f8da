/*
 * Reads the queued visitor cards from the Profiles table and removes them one at a time.
 * selectAllProfiles turns each row into a Profile through buildProfileFromCursor, and delete takes
 * the id that method copied from _id.
 */
package com.dranomex.leader.biot.providers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The queue of visitor cards entered here (Profiles), read and emptied by the upload.
 */
public class ProfileProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public ProfileProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * Oldest first.
     */
    public ArrayList<Profile> selectAllProfiles() {
        // Null columns select every column, which buildProfileFromCursor needs because it looks
        // each column up by name; sorting by _id fixes the order of the list.
        Cursor cursor = mDataBase.query("Profiles", null, null, null, null, null, "_id");

        ArrayList<Profile> profiles = new ArrayList<>();
        // moveToFirst is false on an empty table, so the result is then an empty list, never null.
        if (cursor.moveToFirst()) {
            do {
                profiles.add(buildProfileFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return profiles;
    }

    public int delete(long id) {
        // Returns the number of rows removed: 1 for a stored id, 0 when the row is already gone or
        // the id is the default -1.
        return mDataBase.delete("Profiles", "_id = ?", new String[]{String.valueOf(id)});
    }

    private Profile buildProfileFromCursor(Cursor cursor) {
        Profile profile = new Profile();
        // Columns are found by name, so the table's column order does not matter here.
        profile.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        profile.setExpositionId(cursor.getLong(cursor.getColumnIndex("exposition_id")));
        profile.setCardKey(cursor.getString(cursor.getColumnIndex("card_key")));
        profile.setDateCheck(cursor.getString(cursor.getColumnIndex("datecheck")));
        profile.setFirstName(cursor.getString(cursor.getColumnIndex("firstname")));
        profile.setSecondName(cursor.getString(cursor.getColumnIndex("secondname")));
        profile.setLastName(cursor.getString(cursor.getColumnIndex("lastname")));
        profile.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        profile.setMobilePhone(cursor.getString(cursor.getColumnIndex("mobile_phone")));
        profile.setCity(cursor.getString(cursor.getColumnIndex("city")));
        profile.setCompany(cursor.getString(cursor.getColumnIndex("company")));
        profile.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        profile.setPost(cursor.getString(cursor.getColumnIndex("post")));
        profile.setEmailBiz(cursor.getString(cursor.getColumnIndex("email_biz")));
        profile.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
        profile.setLanguage(cursor.getString(cursor.getColumnIndex("language")));
        return profile;
    }
}
