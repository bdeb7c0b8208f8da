/*
 * Holds one queued visitor card as plain fields with getters and setters, with no other logic.
 * ProfileProvider builds each instance from a Profiles row and sets every field, including the id
 * from _id. Its delete takes that id once the card has been sent.
 */
package com.dranomex.leader.biot.providers;

/**
 * A visitor card (badge profile) entered here and waiting to be sent to the server (row of
 * Profiles). The upload hands the whole object to the server call.
 */
public class Profile {

    /**
     * Stays -1 until ProfileProvider copies the row's _id in, so a Profile made here and never
     * read from the table carries -1.
     */
    private long mId = -1;
    /**
     * 0 until it is set from the exposition_id column.
     */
    private long mExpositionId = 0;
    /**
     * Every text field starts as "", so the getters of a fresh Profile return no null. The setters
     * store whatever they are given, so a NULL column read through Cursor.getString arrives here
     * as null.
     */
    private String mCardKey = "";
    /**
     * Kept as text, unlike SetMeetStatus, which holds its check time as milliseconds in a long.
     */
    private String mDateCheck = "";
    private String mFirstName = "";
    private String mSecondName = "";
    private String mLastName = "";
    private String mEmail = "";
    private String mMobilePhone = "";
    private String mCity = "";
    private String mCompany = "";
    private String mPhone = "";
    private String mPost = "";
    private String mEmailBiz = "";
    private String mWebsite = "";
    /**
     * The card's own language column, separate from the lang passed to ProfileProvider.
     */
    private String mLanguage = "";

    public long getId() {
        return mId;
    }

    /**
     * ProfileProvider sets this from _id, and delete uses it, so a wrong value here makes delete
     * remove another row or none.
     */
    public void setId(long id) {
        mId = id;
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long expositionId) {
        mExpositionId = expositionId;
    }

    public String getCardKey() {
        return mCardKey;
    }

    public void setCardKey(String cardKey) {
        mCardKey = cardKey;
    }

    /**
     * As stored (the column is text).
     */
    public String getDateCheck() {
        return mDateCheck;
    }

    public void setDateCheck(String dateCheck) {
        mDateCheck = dateCheck;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getSecondName() {
        return mSecondName;
    }

    public void setSecondName(String secondName) {
        mSecondName = secondName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getMobilePhone() {
        return mMobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        mMobilePhone = mobilePhone;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getCompany() {
        return mCompany;
    }

    public void setCompany(String company) {
        mCompany = company;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getPost() {
        return mPost;
    }

    public void setPost(String post) {
        mPost = post;
    }

    public String getEmailBiz() {
        return mEmailBiz;
    }

    public void setEmailBiz(String emailBiz) {
        mEmailBiz = emailBiz;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setWebsite(String website) {
        mWebsite = website;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }
}
