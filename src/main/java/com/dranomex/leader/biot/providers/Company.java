/*
 * Holds one company row and chooses texts for the language given at construction. Favourite flags
 * are kept per exposition in memory, and contact persons are parsed from stored JSON on demand.
 * Name, description and contacts go through one localized helper, while short name and short
 * description have only raw getters. The favourite set starts empty on each new object, so
 * isFavorite is false for every exposition until setFavorite is called.
 */
package com.dranomex.leader.biot.providers;

import android.text.TextUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * One row of Companies. The localized getters follow the language given to the constructor: the
 * English text only for "en" (any case) and only when it is non-empty. Favourites are kept per
 * exposition (FavCompanies rows), not in the table's single is_favorite column.
 */
public class Company {
    private long mId = -1;
    private String mName = "";
    private String mNameEn = "";
    private String mShortName = "";
    private String mShortNameEn = "";
    private String mDescription = "";
    private String mDescriptionEn = "";
    private String mShortDesc = "";
    private String mShortDescEn = "";
    private String mImage = "";
    private String mLogo = "";
    private String mWebsite = "";
    private String mEmail = "";
    private String mContacts = "";
    private String mContactsEn = "";
    private String mLinkPres = "";
    private String mLinkVideo = "";
    private String mPersonsJSON = "";
    /**
     * Holds the exposition ids of favourites. Being a HashSet, marking the same exposition twice
     * keeps one entry, and removing an absent id does nothing.
     */
    private HashSet<Long> mFavoriteExpositionIds = new HashSet<>();
    /**
     * The constructor replaces this default. The value passed there must not be null, because
     * localized calls equalsIgnoreCase on it.
     */
    private String mLang = "RU";

    public Company(String lang, long id) {
        mLang = lang;
        mId = id;
    }

    private String localized(String text, String textEn) {
        // With lang "en", text "A" and textEn "", the result is "A", because an empty English text
        // falls back. With textEn "B" the result is "B". With lang "ru" the result is always the
        // first argument.
        return (mLang.equalsIgnoreCase("en") && textEn != null && textEn.length() > 0) ? textEn : text;
    }

    public String getNameLocalized() {
        return localized(mName, mNameEn);
    }

    public String getDescriptionLocalized() {
        return localized(mDescription, mDescriptionEn);
    }

    public String getContactsLocalized() {
        return localized(mContacts, mContactsEn);
    }

    public boolean isFavorite(long expositionId) {
        // The long is boxed to Long for the lookup, and Long equality compares values, so equal
        // ids match.
        return mFavoriteExpositionIds.contains(expositionId);
    }

    public void setFavorite(long expositionId, boolean favorite) {
        if (favorite) {
            mFavoriteExpositionIds.add(expositionId);
        } else {
            mFavoriteExpositionIds.remove(expositionId);
        }
    }

    public void toggleFavorite(long expositionId) {
        // Reads the current flag and stores its opposite: a false flag adds the id, and a true
        // flag removes it.
        setFavorite(expositionId, !isFavorite(expositionId));
    }

    /**
     * Parsed from persons_json on every call. Empty or unparsable JSON gives an empty list.
     */
    public ArrayList<CompanyPerson> getCompanyPersons() {
        ArrayList<CompanyPerson> persons = new ArrayList<>();
        // TextUtils.isEmpty is true for both null and "", so either returns the empty list without
        // parsing.
        if (TextUtils.isEmpty(mPersonsJSON)) {
            return persons;
        }
        try {
            JSONArray array = new JSONArray(mPersonsJSON);
            for (int i = 0; i < array.length(); i++) {
                // Each element must be a JSON object; getJSONObject throws on anything else, which
                // ends the loop.
                persons.add(new CompanyPerson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return persons;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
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

    public String getShortName() {
        return mShortName;
    }

    public void setShortName(String shortName) {
        mShortName = shortName;
    }

    public String getShortNameEn() {
        return mShortNameEn;
    }

    public void setShortNameEn(String shortNameEn) {
        mShortNameEn = shortNameEn;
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

    public String getShortDesc() {
        return mShortDesc;
    }

    public void setShortDesc(String shortDesc) {
        mShortDesc = shortDesc;
    }

    public String getShortDescEn() {
        return mShortDescEn;
    }

    public void setShortDescEn(String shortDescEn) {
        mShortDescEn = shortDescEn;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getLogo() {
        return mLogo;
    }

    public void setLogo(String logo) {
        mLogo = logo;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setWebsite(String website) {
        mWebsite = website;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getContacts() {
        return mContacts;
    }

    public void setContacts(String contacts) {
        mContacts = contacts;
    }

    public String getContactsEn() {
        return mContactsEn;
    }

    public void setContactsEn(String contactsEn) {
        mContactsEn = contactsEn;
    }

    public String getLinkPres() {
        return mLinkPres;
    }

    public void setLinkPres(String linkPres) {
        mLinkPres = linkPres;
    }

    public String getLinkVideo() {
        return mLinkVideo;
    }

    public void setLinkVideo(String linkVideo) {
        mLinkVideo = linkVideo;
    }

    public String getPersonsJSON() {
        return mPersonsJSON;
    }

    public void setPersonsJSON(String personsJSON) {
        mPersonsJSON = personsJSON;
    }
}
