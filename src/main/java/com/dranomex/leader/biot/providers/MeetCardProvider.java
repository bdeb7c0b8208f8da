package com.dranomex.leader.biot.providers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads meetings for the meetings list: ManagerMeets joined with the visitors' CodeUserProfiles.
 */
public class MeetCardProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public MeetCardProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * True when any meeting, archived or not, is stored for this exposition.
     */
    public boolean hasMeetsForExposition(long expoId) {
        boolean hasRows = false;
        Cursor cursor = mDataBase.rawQuery("SELECT count(*) FROM ManagerMeets WHERE exposition_id = ?",
                new String[]{String.valueOf(expoId)});
        if (cursor.moveToFirst()) {
            hasRows = cursor.getInt(0) > 0;
        }
        cursor.close();
        return hasRows;
    }

    /**
     * The exposition's meetings that are neither archived nor deleted, newest first. A non-empty
     * search keeps those whose visitor's name, company or post (the profile's search text) or
     * meeting number contain it, ignoring case.
     */
    public ArrayList<MeetCard> selectByExpoId(long expoId, String search) {
        String sql = "SELECT m._id, m.meet_num, m.date, p.full_name, p.company, p.post FROM ManagerMeets AS m"
                + " LEFT JOIN CodeUserProfiles AS p ON p.code = m.cart_guid AND p.expo_id = m.exposition_id"
                + " WHERE m.exposition_id = ? AND m.is_archived = 0 AND m.trash = 0";
        String[] args;
        if (search == null || search.trim().length() == 0) {
            args = new String[]{String.valueOf(expoId)};
        } else {
            sql += " AND (p.search_text LIKE ? OR m.meet_num LIKE ?)";
            String like = "%" + search.trim().toLowerCase(Locale.ROOT) + "%";
            args = new String[]{String.valueOf(expoId), like, like};
        }
        sql += " ORDER BY m.date DESC, m._id DESC";

        ArrayList<MeetCard> meetCards = new ArrayList<>();
        Cursor cursor = mDataBase.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            do {
                MeetCard meetCard = new MeetCard();
                meetCard.setInternalId(cursor.getLong(0));
                meetCard.setMeetNum(cursor.getString(1));
                meetCard.setDate(cursor.getLong(2));
                meetCard.setVisitorFullName(cursor.getString(3));
                meetCard.setVisitorCompany(cursor.getString(4));
                meetCard.setVisitorPost(cursor.getString(5));
                meetCards.add(meetCard);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return meetCards;
    }
}
