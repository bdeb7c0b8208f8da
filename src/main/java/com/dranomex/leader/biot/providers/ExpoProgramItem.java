/*
 * Holds one program item's data as plain fields. The localized getters pick between the Russian
 * and English copies using the language fixed at construction. Favourite state is a set of
 * exposition ids, so one item can be a favourite in several expositions at once. The search text
 * is built lazily from the text fields and speaker names, then cached. Only setSpeakers clears
 * that cache; the other text setters leave it as it is.
 */
package com.dranomex.leader.biot.providers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

/**
 * One lecture or event of an exposition's business program (a row of ExpoProgramItems). Dates are
 * in milliseconds. The localized getters follow the language given to the constructor: the
 * English text only for "en" (any case) and only when it is non-empty. The favourite state is
 * kept per exposition (FavPrograms rows) and the speakers come from speakersList, the
 * comma-separated ids of Speakers rows.
 */
public class ExpoProgramItem {
    private long mId = -1;
    /**
     * -1 marks an item that has not been given an exposition yet; setExpositionId replaces it.
     */
    private long mExpositionId = -1;
    private long mDateStart = 0;
    private long mDateEnd = 0;
    private String mPrename = "";
    private String mPrenameEn = "";
    private String mName = "";
    private String mNameEn = "";
    private String mLabels = "";
    private long mCompanyId = 0;
    private String mDescription = "";
    private String mDescriptionEn = "";
    private String mHallName = "";
    private String mHallNameEn = "";
    private String mChatAlias = "";
    /**
     * Starts at -1 (no event), the same value the provider uses when the cal_event_id column is
     * NULL.
     */
    private long mCalendarEventId = -1;
    private int mPublished = 0;
    private String mSpeakersList = "";
    private String mLink = "";
    private ArrayList<Speaker> mSpeakers = new ArrayList<>();
    /**
     * A set, so marking the same exposition twice keeps one entry and unmarking an absent one
     * changes nothing.
     */
    private HashSet<Long> mFavoriteExpositionIds = new HashSet<>();
    /**
     * An empty string means "not built yet"; getSearchString rebuilds whenever it finds this
     * empty.
     */
    private String mSearchString = "";
    /**
     * The constructor always overwrites this; lang must be non-null because localized calls
     * equalsIgnoreCase on it.
     */
    private String mLang = "RU";

    public ExpoProgramItem(String lang, long id) {
        mLang = lang;
        mId = id;
    }

    /**
     * Example: lang "EN" with textEn "Hall A" gives "Hall A"; lang "en" with textEn "" gives text;
     * lang "ru" always gives text, even when text is null.
     */
    private String localized(String text, String textEn) {
        return (mLang.equalsIgnoreCase("en") && textEn != null && textEn.length() > 0) ? textEn : text;
    }

    public String getNameLocalized() {
        return localized(mName, mNameEn);
    }

    public String getPrenameLocalized() {
        return localized(mPrename, mPrenameEn);
    }

    public String getDescriptionLocalized() {
        return localized(mDescription, mDescriptionEn);
    }

    /**
     * Never null: a missing hall name gives "".
     */
    public String getHallNameLocalized() {
        // localized can return null when the chosen field was set to null, for example from a NULL
        // database column.
        String hallName = localized(mHallName, mHallNameEn);
        return hallName == null ? "" : hallName;
    }

    public Date getLocalDateStart() {
        return new Date(mDateStart);
    }

    public Date getLocalDateEnd() {
        return new Date(mDateEnd);
    }

    public boolean isFavorite(long expositionId) {
        // The long argument is boxed to Long, so lookup compares by value against the stored ids.
        return mFavoriteExpositionIds.contains(expositionId);
    }

    public void setFavorite(long expositionId, boolean favorite) {
        if (favorite) {
            mFavoriteExpositionIds.add(expositionId);
        } else {
            mFavoriteExpositionIds.remove(expositionId);
        }
    }

    /**
     * Never null. Filled by ExpoProgramItemProvider from speakersList.
     */
    public ArrayList<Speaker> getSpeakers() {
        return mSpeakers;
    }

    /**
     * Stores the given list itself. It also empties the cached search text, so the next
     * getSearchString call includes the new speakers' names.
     */
    void setSpeakers(ArrayList<Speaker> speakers) {
        mSpeakers = speakers;
        mSearchString = "";
    }

    /**
     * Lower-case text of the names, descriptions, hall names (both languages) and speaker names,
     * built on first read. Never null.
     */
    public String getSearchString() {
        // The cache stays empty only if all eight text parts are null and there are no speakers,
        // because each non-null part adds at least a space. Example: name "Opening" with the other
        // parts "" gives "opening" followed by eight spaces.
        if (mSearchString.length() == 0) {
            StringBuilder search = new StringBuilder();
            for (String part : new String[]{mPrename, mPrenameEn, mName, mNameEn, mDescription,
                    mDescriptionEn, mHallName, mHallNameEn}) {
                // Null parts are left out rather than added as the text "null".
                if (part != null) {
                    search.append(part).append(' ');
                }
            }
            // Each speaker adds both its name and its English name, so a search in either language
            // can match.
            for (Speaker speaker : mSpeakers) {
                search.append(speaker.getName()).append(' ').append(speaker.getNameEn()).append(' ');
            }
            // Lower-casing here lets callers match by lower-casing only their query.
            mSearchString = search.toString().toLowerCase();
        }
        return mSearchString;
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

    /**
     * Start time in epoch milliseconds, the same value getLocalDateStart wraps in a Date.
     */
    public long getDateStart() {
        return mDateStart;
    }

    public void setDateStart(long dateStart) {
        mDateStart = dateStart;
    }

    public long getDateEnd() {
        return mDateEnd;
    }

    public void setDateEnd(long dateEnd) {
        mDateEnd = dateEnd;
    }

    public String getPrename() {
        return mPrename;
    }

    /**
     * None of the text setters touch mSearchString, so changes made after the first
     * getSearchString call are not searched until setSpeakers runs.
     */
    public void setPrename(String prename) {
        mPrename = prename;
    }

    public String getPrenameEn() {
        return mPrenameEn;
    }

    public void setPrenameEn(String prenameEn) {
        mPrenameEn = prenameEn;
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

    public String getLabels() {
        return mLabels;
    }

    public void setLabels(String labels) {
        mLabels = labels;
    }

    public long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(long companyId) {
        mCompanyId = companyId;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDescriptionEn() {
        return mDescriptionEn;
    }

    public void setDescriptionEn(String descriptionEn) {
        mDescriptionEn = descriptionEn;
    }

    public String getHallName() {
        return mHallName;
    }

    public void setHallName(String hallName) {
        mHallName = hallName;
    }

    public String getHallNameEn() {
        return mHallNameEn;
    }

    public void setHallNameEn(String hallNameEn) {
        mHallNameEn = hallNameEn;
    }

    public String getChatAlias() {
        return mChatAlias;
    }

    public void setChatAlias(String chatAlias) {
        mChatAlias = chatAlias;
    }

    /**
     * The id of the calendar event added for this item; negative when there is none.
     */
    public long getCalendarEventId() {
        return mCalendarEventId;
    }

    /**
     * Stored as given; the provider writes -1 to the database as well.
     */
    public void setCalendarEventId(long calendarEventId) {
        mCalendarEventId = calendarEventId;
    }

    public int getPublished() {
        return mPublished;
    }

    public void setPublished(int published) {
        mPublished = published;
    }

    public String getSpeakersList() {
        return mSpeakersList;
    }

    /**
     * Changing this does not update getSpeakers; ExpoProgramItemProvider resolves the ids into
     * Speaker objects only when it reads a row.
     */
    public void setSpeakersList(String speakersList) {
        mSpeakersList = speakersList;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }
}
