/*
 * Holds one speaker with names and descriptions in two languages, plus ids for the speaker, its
 * exposition, its user and its sort order. The localized getters return the English field only for
 * "en" when that field is non-empty, and the default field otherwise. A lowercased search string
 * joins the four text fields; it is built on first request and then cached, and SpeakerProvider
 * stores it in the search_text column.
 */
package com.dranomex.leader.biot.providers;

import android.text.TextUtils;

public class Speaker
{

    private String mName;
    private String mImage;
    private String mDescription;
    private String mNameEn;
    private String mDescriptionEn;
    private Integer mId;
    private Integer mExpositionId;
    private Integer mUserId;
    private Integer mOrderId;
    private String mSearchText;

    public Speaker()
    {
        Clear();
    }

    public Speaker(Integer id)
    {
        Clear();
        mId = id;
    };

    /**
     * Sets ids to -1 and text to the empty string, so a new speaker holds no null fields.
     */
    public void Clear()
    {
        mId = -1;
        mExpositionId = -1;
        mUserId = -1;
        mName = "";
        mNameEn = "";
        mImage = "";
        mDescription = "";
        mDescriptionEn = "";
        mOrderId = -1;
        mSearchText = "";
    }

    public Integer getUserId()
    {
        return mUserId;
    }

    public void setUserId(Integer mUserId)
    {
        this.mUserId = mUserId;
    }

    public Integer getId()
    {
        return mId;
    }

    public void setId(Integer mId)
    {
        this.mId = mId;
    }

    /**
     * lang must not be null. For example, "EN" with an empty mNameEn still returns mName, because
     * the English value wins only when non-empty.
     */
    public String getLocalizedName(String lang)
    {
        return (lang.equalsIgnoreCase("en") && mNameEn != null && mNameEn.length() > 0) ? mNameEn : mName;
    }

    public String getLocalizedDescription(String lang)
    {
        return (lang.equalsIgnoreCase("en") && mDescriptionEn != null && mDescriptionEn.length() > 0) ? mDescriptionEn : mDescription;
    }

    public Integer getExpositionId()
    {
        return mExpositionId;
    }

    public void setExpositionId(Integer mExpositionId)
    {
        this.mExpositionId = mExpositionId;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String mName)
    {
        this.mName = mName;
    }

    public String getNameEn()
    {
        return mNameEn;
    }

    public void setNameEn(String mNameEn)
    {
        this.mNameEn = mNameEn;
    }

    public String getImage()
    {
        return mImage;
    }

    public void setImage(String mImage)
    {
        this.mImage = mImage;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String mDescription)
    {
        this.mDescription = mDescription;
    }

    public String getDescriptionEn()
    {
        return mDescriptionEn;
    }

    public void setDescriptionEn(String mDescriptionEn)
    {
        this.mDescriptionEn = mDescriptionEn;
    }

    public Integer getOrderId()
    {
        return mOrderId;
    }

    public void setOrderId(Integer mOrderId)
    {
        this.mOrderId = mOrderId;
    }

    /**
     * Rebuilds only while the cached text is empty, so setter calls after the first build leave it
     * stale until activate runs again.
     */
    public String getSearchString()
    {
        if(TextUtils.isEmpty(mSearchText))
            activate();
        return mSearchText;
    }

    /**
     * Joins the fields with no separator: name "Ann" and nameEn "Ann" give "annann", so a search
     * can match across two fields.
     */
    public void activate()
    {
        mSearchText = (mName + mNameEn + mDescription + mDescriptionEn).toLowerCase();
    }

}
