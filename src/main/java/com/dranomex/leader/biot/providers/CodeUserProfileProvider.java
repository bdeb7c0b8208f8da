/*
 * Stores badge profiles in CodeUserProfiles and looks one up by badge code and exposition, with
 * two private helpers mapping each CodeUserProfile field to a column and back. deleteAll removes
 * the profiles of every exposition. select does not call calcValues, so full name, company, post
 * and search text come back exactly as the columns held them at insert.
 */
package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Maps CodeUserProfile objects to rows of CodeUserProfiles, one per badge code and exposition.
 */
public class CodeUserProfileProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public CodeUserProfileProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * A profile for a code and exposition already stored replaces the old row (UNIQUE expo_id,
     * code).
     */
    public long insertOrReplace(CodeUserProfile profile) {
        ContentValues values = buildContentValuesFromCodeUserProfile(profile);
        // When the object had no positive id, _id is left to SQLite, so a replaced row comes back
        // under a new _id. The result is that id, or -1 if the write failed.
        return mDataBase.insertWithOnConflict("CodeUserProfiles", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteAll() {
        return mDataBase.delete("CodeUserProfiles", null, null);
    }

    /**
     * Returns null when no profile is stored for this code in this exposition.
     */
    public CodeUserProfile select(String code, int expoId) {
        // Ordering by _id means the lowest _id wins if more than one row matches.
        Cursor cursor = mDataBase.query("CodeUserProfiles", null, "code = ? AND expo_id = ?",
                new String[]{code, String.valueOf(expoId)}, null, null, "_id");

        CodeUserProfile profile = null;
        if (cursor.moveToFirst()) {
            profile = buildCodeUserProfileFromCursor(cursor);
        }
        cursor.close();
        return profile;
    }

    private CodeUserProfile buildCodeUserProfileFromCursor(Cursor cursor) {
        CodeUserProfile profile = new CodeUserProfile();
        profile.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        // Read as an int to match CodeUserProfile's int exposition id, while select binds the same
        // value as a string.
        profile.setExpositionId(cursor.getInt(cursor.getColumnIndex("expo_id")));
        profile.setCode(cursor.getString(cursor.getColumnIndex("code")));
        profile.setMessage(cursor.getString(cursor.getColumnIndex("message")));
        profile.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
        profile.setPost(cursor.getString(cursor.getColumnIndex("post")));
        profile.setCompany(cursor.getString(cursor.getColumnIndex("company")));
        profile.setSearchText(cursor.getString(cursor.getColumnIndex("search_text")));
        // A stored 0 (UNKNOWN_STATUS_ID) makes isUnknownStatus true for the profile that comes
        // back.
        profile.setVisitorStatusId(cursor.getInt(cursor.getColumnIndex("visitor_status_id")));
        return profile;
    }

    private ContentValues buildContentValuesFromCodeUserProfile(CodeUserProfile profile) {
        ContentValues values = new ContentValues();
        // _id is written only when positive, so a new profile gets its id from SQLite.
        if (profile.getId() > 0) {
            values.put("_id", profile.getId());
        }
        values.put("expo_id", profile.getExpositionId());
        values.put("code", profile.getCode());
        // The message may be null, which is the CodeUserProfile default; the column is then
        // written as NULL.
        values.put("message", profile.getMessage());
        values.put("full_name", profile.getFullName());
        values.put("post", profile.getPost());
        values.put("company", profile.getCompany());
        values.put("search_text", profile.getSearchText());
        values.put("visitor_status_id", profile.getVisitorStatusId());
        return values;
    }
}
