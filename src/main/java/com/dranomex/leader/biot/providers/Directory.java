package com.dranomex.leader.biot.providers;

import java.util.ArrayList;

/**
 * One entry of the Directories tree: a category (a row whose alias names it, such as "country")
 * or a value under it. Values can nest; the level counts the steps below the category the entry
 * was read from, 0 for a direct child.
 */
public class Directory {
    private long mId = -1;
    private long mParentId = 0;
    private String mAlias = "";
    private String mTitle = "";
    private String mTitleEn = "";
    private int mLevel = 0;
    private ArrayList<Directory> mChildItems = new ArrayList<>();
    private Directory mSelectedChildItem = null;
    private String mLang = "RU";

    public Directory(String lang, long id) {
        mLang = lang;
        mId = id;
    }

    /**
     * The title in the language given to the constructor.
     */
    public String getTitle() {
        return getTitle(mLang);
    }

    /**
     * The English title only for "en" (any case) and only when it is non-empty.
     */
    public String getTitle(String lang) {
        return (lang.equalsIgnoreCase("en") && mTitleEn != null && mTitleEn.length() > 0) ? mTitleEn : mTitle;
    }

    /**
     * The title preceded by one "— " per level, so nested values stand out in a flat list. For
     * example a value two steps below its category gives "— — Steel".
     */
    public String getLeveledTitle(String lang) {
        StringBuilder leveled = new StringBuilder();
        for (int i = 0; i < mLevel; i++) {
            leveled.append("— ");
        }
        return leveled.append(getTitle(lang)).toString();
    }

    /**
     * Every entry below this one, as DirectoryProvider.selectAllFromCategory lists them. Filled by
     * DirectoryProvider.select and selectCategory; empty otherwise.
     */
    public ArrayList<Directory> getChildItems() {
        return mChildItems;
    }

    void setChildItems(ArrayList<Directory> childItems) {
        mChildItems = childItems;
    }

    /**
     * The value chosen under this category, or null for none.
     */
    public void setSelectedChildItem(Directory selectedChildItem) {
        mSelectedChildItem = selectedChildItem;
    }

    public Directory getSelectedChildItem() {
        return mSelectedChildItem;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getParentId() {
        return mParentId;
    }

    public void setParentId(long parentId) {
        mParentId = parentId;
    }

    public String getAlias() {
        return mAlias;
    }

    public void setAlias(String alias) {
        mAlias = alias;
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

    void setLevel(int level) {
        mLevel = level;
    }
}
