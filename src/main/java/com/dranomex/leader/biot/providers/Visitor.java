/*
 * A mutable record for one visitor: ids, name parts, contact strings, a language code and a cached
 * lowercase search string. Both constructors reset every field through Clear before applying their
 * arguments. getFullName joins the name parts, activate folds the name and several contact fields
 * into the search string, and getSearchString builds that string lazily when it is empty. Setters
 * never touch the cached string, so activate has to run again after fields change, or the old
 * search text is kept.
 */
package com.dranomex.leader.biot.providers;

import android.text.TextUtils;

public class Visitor {

    /**
     * The three ids use -1 for "not set"; Clear restores the same values.
     */
    private long mId = -1;
    private long mUserId = -1;
    private long mExpositionId = -1;
    private int mOrderId = 0;
    private String mLastName = "";
    private String mFirstName = "";
    private String mSecondName = "";
    private String mCompany = "";
    private String mPost = "";
    private String mEmail = "";
    private String mMobilePhone = "";
    private String mCountry = "";
    private String mCity = "";
    private String mAvatar = "";
    private String mPhone = "";
    private String mWhatsApp = "";
    private String mTelegram = "";
    private String mViewContacts = "";
    private String mSearchString = "";
    private String mLang = "RU";

    /**
     * Resets every field to the same defaults as the field declarations, so the two lists must be
     * kept in step when a field is added.
     */
    public void Clear(){
        mId = -1;
        mUserId = -1;
        mExpositionId = -1;
        mOrderId = 0;
        mLastName = "";
        mFirstName = "";
        mSecondName = "";
        mCompany = "";
        mPost = "";
        mEmail = "";
        mMobilePhone = "";
        mCountry = "";
        mCity = "";
        mAvatar = "";
        mPhone = "";
        mWhatsApp = "";
        mTelegram = "";
        mViewContacts = "";
        mSearchString = "";
        mLang = "RU";
    }

    /**
     * Joins first, second and last name in that order with single spaces, skipping any part that
     * TextUtils.isEmpty treats as empty, null included. For example, first "Anna", second "" and
     * last "Ivanova" give "Anna Ivanova", with no double space.
     */
    public String getFullName(){
        StringBuilder fullName = new StringBuilder();
        if (!TextUtils.isEmpty(mFirstName)){
            // A space goes in only when some text is already present, so the result never starts
            // or ends with a space.
            if (fullName.length() > 0){
                fullName.append(" ");
            }
            fullName.append(mFirstName);
        }
        if (!TextUtils.isEmpty(mSecondName)){
            if (fullName.length() > 0){
                fullName.append(" ");
            }
            fullName.append(mSecondName);
        }
        if (!TextUtils.isEmpty(mLastName)){
            if (fullName.length() > 0){
                fullName.append(" ");
            }
            fullName.append(mLastName);
        }
        return fullName.toString();
    }

    public void activate(){
        // The fields are concatenated with no separator, so a LIKE pattern can match across a
        // field boundary; city "Oslo" followed by email "a@b" gives "osloa@b". Avatar, WhatsApp
        // and view contacts are not included. toLowerCase() uses the default locale.
        mSearchString = (getFullName() + mCompany + mCountry + mCity + mEmail + mPost
                + mMobilePhone + mPhone + mTelegram).toLowerCase();
    }

    /**
     * Clear runs first, so fields not set here keep their defaults.
     */
    public Visitor(String lang, long id){
        Clear();
        mId = id;
        mLang = lang;
    }

    public Visitor(String lang){
        Clear();
        mLang = lang;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long expositionId) {
        mExpositionId = expositionId;
    }

    public int getOrderId(){
        return mOrderId;
    }

    public void setOrderId(int orderId){
        mOrderId = orderId;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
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

    public String getCompany() {
        return mCompany;
    }

    public void setCompany(String company) {
        mCompany = company;
    }

    public String getPost() {
        return mPost;
    }

    public void setPost(String post) {
        mPost = post;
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

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public String getWhatsApp() {
        return mWhatsApp;
    }

    public void setWhatsApp(String whatsApp) {
        mWhatsApp = whatsApp;
    }

    public String getTelegram() {
        return mTelegram;
    }

    public void setTelegram(String telegram) {
        mTelegram = telegram;
    }

    public String getViewContacts() {
        return mViewContacts;
    }

    public void setViewContacts(String viewContacts) {
        mViewContacts = viewContacts;
    }

    public String getLang() {
        return mLang;
    }

    public void setLang(String lang) {
        mLang = lang;
    }

    /**
     * An empty or null cached value triggers activate. If every field is empty, activate yields ""
     * again, so the string is rebuilt on each call.
     */
    public String getSearchString() {
        if (TextUtils.isEmpty(mSearchString)){
            activate();
        }
        return mSearchString;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    /**
     * The value is stored as given and is not lowercased. Passing "" makes the next
     * getSearchString rebuild it.
     */
    public void setSearchString(String searchString) {
        mSearchString = searchString;
    }
}
