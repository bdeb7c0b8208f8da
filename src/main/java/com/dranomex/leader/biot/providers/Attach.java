/*
 * Carries one attached file's fields between the Attaches table and callers; AttachProvider fills
 * it from a row and writes it back column by column. Ids of -1, empty strings and zero counts
 * stand for values not yet set.
 */
package com.dranomex.leader.biot.providers;

/**
 * A file attached to an item (a row of Attaches).
 */
public class Attach {
    /**
     * AttachProvider.insertOrReplace writes this as _id even while it is still -1, so an object
     * that never got a real id is stored under -1.
     */
    private long mId = -1;
    private long mItemId = -1;
    private String mFilename = "";
    private String mLink = "";
    private String mTitle = "";
    private String mTitleEn = "";
    private int mHits = 0;
    private int mSizeKb = 0;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getItemId() {
        return mItemId;
    }

    public void setItemId(long itemId) {
        mItemId = itemId;
    }

    public String getFilename() {
        return mFilename;
    }

    public void setFilename(String filename) {
        mFilename = filename;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitleEn() {
        return mTitleEn;
    }

    public void setTitleEn(String titleEn) {
        mTitleEn = titleEn;
    }

    public int getHits() {
        return mHits;
    }

    public void setHits(int hits) {
        mHits = hits;
    }

    public int getSizeKb() {
        return mSizeKb;
    }

    public void setSizeKb(int sizeKb) {
        mSizeKb = sizeKb;
    }
}
