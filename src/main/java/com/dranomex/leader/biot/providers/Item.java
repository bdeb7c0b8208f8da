/*
 * Holds one Items row's fields. The search text, when not set, is built from the titles and full
 * texts of both languages and then cached. ItemProvider lower-cases this text again when writing
 * it to search_string.
 */
package com.dranomex.leader.biot.providers;

/**
 * One product or publication of a company at an exposition (a row of Items).
 */
public class Item {
    private long mId = -1;
    private long mExpositionId = -1;
    private long mCompanyId = -1;
    private String mTitle = "";
    private String mTitleEn = "";
    private String mFulltext = "";
    private String mFulltextEn = "";
    private String mImage = "";
    /**
     * Stored as text; ItemProvider sorts on this column as text too.
     */
    private String mDateCheck = "";
    private boolean mTrash = false;
    private boolean mArchive = false;
    private String mRating = "";
    /**
     * Null or empty means the search text is built on the next getSearchString call.
     */
    private String mSearchString = "";

    /**
     * When no search text was set, it is built from the titles and texts of both languages, in
     * lower case.
     */
    public String getSearchString() {
        // Example: title "Pump", titleEn "Pump", both full texts "" gives "pump pump" followed by
        // two spaces. Later title changes are not reflected once this is set.
        if (mSearchString == null || mSearchString.length() == 0) {
            mSearchString = (mTitle + " " + mTitleEn + " " + mFulltext + " " + mFulltextEn).toLowerCase();
        }
        return mSearchString;
    }

    public void setSearchString(String searchString) {
        // Passing null or "" makes the next getSearchString rebuild the search text from the
        // fields.
        mSearchString = searchString;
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

    public long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(long companyId) {
        mCompanyId = companyId;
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

    public String getFulltext() {
        return mFulltext;
    }

    public void setFulltext(String fulltext) {
        mFulltext = fulltext;
    }

    public String getFulltextEn() {
        return mFulltextEn;
    }

    public void setFulltextEn(String fulltextEn) {
        mFulltextEn = fulltextEn;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getDateCheck() {
        return mDateCheck;
    }

    public void setDateCheck(String dateCheck) {
        mDateCheck = dateCheck;
    }

    public boolean isTrash() {
        return mTrash;
    }

    public void setTrash(boolean trash) {
        mTrash = trash;
    }

    public boolean isArchive() {
        return mArchive;
    }

    public void setArchive(boolean archive) {
        mArchive = archive;
    }

    public String getRating() {
        return mRating;
    }

    public void setRating(String rating) {
        mRating = rating;
    }
}
