/*
 * Holds a survey's id, its title in two languages and the language used to pick the localized
 * title. activate fills a missing English title by transliterating the default title with
 * SystemUtils.rusToTranslit.
 */
package com.dranomex.leader.biot.providers;

import com.dranomex.leader.biot.system.SystemUtils;
import com.dranomex.leader.biot.utils.DranomexHelper;

public class Survey
{

    private int mId;
    private String mLang;
    private String mTitle;
    private String mTitleEn;

    public Survey(String language)
    {
        Clear();
        mLang = language;
    }

    /**
     * Unlike the one-argument constructor, this skips Clear, so both titles stay null until they
     * are set.
     */
    public Survey(String language, int id)
    {
        mId = id;
        mLang = language;
    }

    public void Clear()
    {
        mId = -1;
        mTitle = "";
        mTitleEn = "";
    }

    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        mId = id;
    }

    public String getLang()
    {
        return mLang;
    }

    public void setLang(String mLang)
    {
        this.mLang = mLang;
    }

    public String getLocalizedTitle()
    {
        return DranomexHelper.getLocalizedString(mTitle, mTitleEn, mLang);
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    public String getTitleEn()
    {
        return mTitleEn;
    }

    public void setTitleEn(String titleEn)
    {
        mTitleEn = titleEn;
    }

    /**
     * fix title EN
     */
    public void activate()
    {
        // Runs only when the English title is null or empty, so a title that was set explicitly is
        // kept.
        if (null == mTitleEn || mTitleEn.isEmpty())
        {
            mTitleEn = SystemUtils.rusToTranslit(mTitle);
        }
    }
}
