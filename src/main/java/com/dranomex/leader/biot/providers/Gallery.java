/*
 * Holds one gallery image's fields with plain getters and setters. Ids default to -1 or 0, and
 * strings default to empty.
 */
package com.dranomex.leader.biot.providers;

/**
 * One image of an exposition gallery (ExpoGallery, owner in expo_id) or of a company gallery
 * (CompGallery, owner in comp_id; no group there).
 */
public class Gallery {
    /**
     * -1 until setId is called.
     */
    private long mId = -1;
    /**
     * 0 means no exposition owner; for a company gallery image only mCompanyId is set.
     */
    private long mExpositionId = 0;
    private long mCompanyId = 0;
    private String mUrl = "";
    private String mStatus = "";
    private String mTitle = "";
    private String mTitleEn = "";
    /**
     * Stays empty for company gallery images, which have no group.
     */
    private String mGroupName = "";
    /**
     * Kept as the raw text it was given; nothing here parses it.
     */
    private String mModified = "";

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

    public long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(long companyId) {
        mCompanyId = companyId;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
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

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }

    public String getModified() {
        return mModified;
    }

    public void setModified(String modified) {
        mModified = modified;
    }
}
