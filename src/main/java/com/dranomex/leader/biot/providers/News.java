/*
 * Holds one News row as plain fields, which NewsProvider fills from a cursor and writes back
 * column by column. Until they are set, the ids are -1 and the strings are empty.
 */
package com.dranomex.leader.biot.providers;

/**
 * One news entry of an exposition (a row of News), written in the language named by lang.
 */
public class News {
    private long mId = -1;
    private long mExpositionId = -1;
    private long mPublishUp = 0;
    private String mTitle = "";
    private String mFulltext = "";
    private String mImage = "";
    /**
     * Stored in the isorgnews column as 1 or 0. When the row is read back, any value other than 1
     * becomes false.
     */
    private boolean mOrgNews = false;
    /**
     * An empty lang is written as an empty string, and NewsProvider's reads match that row in
     * every language.
     */
    private String mLang = "";

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long expositionId) {
        mExpositionId = expositionId;
    }

    public long getPublishUp() {
        return mPublishUp;
    }

    public void setPublishUp(long publishUp) {
        mPublishUp = publishUp;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getFulltext() {
        return mFulltext;
    }

    public void setFulltext(String fulltext) {
        mFulltext = fulltext;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public boolean isOrgNews() {
        return mOrgNews;
    }

    public void setOrgNews(boolean orgNews) {
        mOrgNews = orgNews;
    }

    public String getLang() {
        return mLang;
    }

    public void setLang(String lang) {
        mLang = lang;
    }
}
