/*
 * Keeps the News table. insertOrReplace writes each entry keyed by its _id, and deleteAll empties
 * the table. hasNewsForExposition and selectByExpositionId look only at one exposition's rows
 * whose lang equals the language given at construction or is empty or null. Both use the same
 * shared condition, so the count and the list always agree.
 */
package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads, writes and counts rows of the News table; reads and counts only the news in the language.
 */
public class NewsProvider {

    // The exposition's rows in the language, or with none.
    private static final String IN_EXPOSITION_AND_LANGUAGE = "exposition_id = ? and ifnull(lang, '') in ('', ?)";

    private SQLiteDatabase mDataBase;
    private String mLang;

    public NewsProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * The _id is always written, so a news entry already stored under that _id is replaced rather
     * than duplicated. Returns the row id, or -1 on failure.
     */
    public long insertOrReplace(News news) {
        ContentValues values = buildContentValuesFromNews(news);
        return mDataBase.insertWithOnConflict("News", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes the rows of every exposition and language and returns how many were deleted.
     */
    public int deleteAll() {
        return mDataBase.delete("News", null, null);
    }

    public boolean hasNewsForExposition(long expositionId) {
        boolean hasRows = false;
        // The language is bound as the second value of the IN list. With mLang "en", rows with
        // lang "en", "" or null count, while a row with "ru" does not.
        Cursor cursor = mDataBase.rawQuery("select count(*) from News where " + IN_EXPOSITION_AND_LANGUAGE,
                new String[]{String.valueOf(expositionId), mLang});
        if (cursor.moveToFirst()) {
            hasRows = cursor.getInt(0) > 0;
        }
        cursor.close();
        return hasRows;
    }

    /**
     * The exposition's news in the language (or with none), newest first.
     */
    public ArrayList<News> selectByExpositionId(long expositionId) {
        // The order is publish_up DESC, so the newest is first. _id DESC orders entries that share
        // a publish time.
        Cursor cursor = mDataBase.query("News", null, IN_EXPOSITION_AND_LANGUAGE,
                new String[]{String.valueOf(expositionId), mLang}, null, null, "publish_up DESC, _id DESC");
        ArrayList<News> newsList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                newsList.add(buildNewsFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return newsList;
    }

    private News buildNewsFromCursor(Cursor cursor) {
        News news = new News();
        news.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        news.setExpositionId(cursor.getLong(cursor.getColumnIndex("exposition_id")));
        news.setPublishUp(cursor.getLong(cursor.getColumnIndex("publish_up")));
        news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        news.setFulltext(cursor.getString(cursor.getColumnIndex("fulltext")));
        news.setImage(cursor.getString(cursor.getColumnIndex("image")));
        // Any value other than 1, including 0, gives false.
        news.setOrgNews(cursor.getInt(cursor.getColumnIndex("isorgnews")) == 1);
        news.setLang(cursor.getString(cursor.getColumnIndex("lang")));
        return news;
    }

    /**
     * Writes lang exactly as the entry holds it, so an entry with an empty lang later shows up for
     * every reader language.
     */
    private ContentValues buildContentValuesFromNews(News news) {
        ContentValues values = new ContentValues();
        values.put("_id", news.getId());
        values.put("exposition_id", news.getExpositionId());
        values.put("publish_up", news.getPublishUp());
        values.put("title", news.getTitle());
        values.put("fulltext", news.getFulltext());
        values.put("image", news.getImage());
        values.put("isorgnews", news.isOrgNews() ? 1 : 0);
        values.put("lang", news.getLang());
        return values;
    }
}
