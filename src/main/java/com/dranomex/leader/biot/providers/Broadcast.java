/*
 * Carries one row of Broadcasts and picks the display name and link for the language passed at
 * construction. The id is also fixed at construction, while every other field comes through
 * setters. The language is read on each localized call, so a Broadcast keeps answering in the
 * language it was built with.
 */
package com.dranomex.leader.biot.providers;

/**
 * One row of Broadcasts. The localized getters follow the language given to the constructor: the
 * English text only for "en" (any case) and only when it is non-empty.
 */
public class Broadcast {
    private long mId = -1;
    private long mExpositionId = -1;
    private String mName = "";
    private String mNameEn = "";
    private String mLink = "";
    private String mLinkEn = "";
    /**
     * dt_start and dt_end are stored and returned as given; nothing here compares them or converts
     * units.
     */
    private long mDtStart = 0;
    private long mDtEnd = 0;
    private int mOrdering = 0;
    private String mPageLink = "";
    /**
     * The constructor overwrites this default. The value passed there must not be null, because
     * the localized getters call equalsIgnoreCase on it.
     */
    private String mLang = "RU";

    public Broadcast(String lang, long id) {
        mLang = lang;
        mId = id;
    }

    public String getLocalizedName() {
        // With lang "EN", name "A" and name_en "B", the result is "B". With name_en "" or null, or
        // with lang "RU", the result is "A".
        return (mLang.equalsIgnoreCase("en") && mNameEn != null && mNameEn.length() > 0) ? mNameEn : mName;
    }

    public String getLinkLocalized() {
        return (mLang.equalsIgnoreCase("en") && mLinkEn != null && mLinkEn.length() > 0) ? mLinkEn : mLink;
    }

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

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getNameEn() {
        return mNameEn;
    }

    public void setNameEn(String nameEn) {
        mNameEn = nameEn;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public String getLinkEn() {
        return mLinkEn;
    }

    public void setLinkEn(String linkEn) {
        mLinkEn = linkEn;
    }

    public long getDtStart() {
        return mDtStart;
    }

    public void setDtStart(long dtStart) {
        mDtStart = dtStart;
    }

    public long getDtEnd() {
        return mDtEnd;
    }

    public void setDtEnd(long dtEnd) {
        mDtEnd = dtEnd;
    }

    public int getOrdering() {
        return mOrdering;
    }

    public void setOrdering(int ordering) {
        mOrdering = ordering;
    }

    public String getPageLink() {
        return mPageLink;
    }

    public void setPageLink(String pageLink) {
        mPageLink = pageLink;
    }
}
