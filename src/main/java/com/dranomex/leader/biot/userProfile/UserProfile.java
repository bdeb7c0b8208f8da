/*
 * Keeps a single user profile in memory, reached through getInstance(), with plain getters and
 * setters for contact, login and directory-id fields. Name, company and post each exist in two
 * copies: a Russian one and a suffixed _en one. mLang decides which copy each of those getters and
 * setters reads or writes, so the language must be set before a form is filled or saved. clear()
 * blanks every field to an empty string or zero, and getUserGuid() derives a text key from the
 * login.
 */
package com.dranomex.leader.biot.userProfile;

public class UserProfile {

    /**
     * Created eagerly when the class loads. With the private constructor this is the only
     * instance, so every caller shares the same field values.
     */
    private static UserProfile ourInstance = new UserProfile();
    private long mId;
    private long mUserId;
    private String mFirstName;
    private String mFirstName_en;
    private String mSecondName;
    private String mSecondName_en;
    private String mLastName;
    private String mLastName_en;
    private String mCompany;
    private String mCompany_en;
    private String mWebsite;
    private String mPost;
    private String mPost_en;
    private String mEmail;
    private String mMobilePhone;
    private String mPhone;
    private String mPhoneExt;
    private String mAvatar;
    private long mGenderId;
    private String mCity;
    private long mCountryId;
    private long mRegionId;
    private long mStaffCountId;
    private long mInfluenceId;

    private String mLogin;
    private String mPassword;
    private String mCartGuid;
    /**
     * Any value other than "RU", compared ignoring case, selects the _en fields. For example "ru"
     * still picks the Russian copies, while "EN" or "DE" pick the _en ones.
     */
    private String mLang = "RU";

    public static UserProfile getInstance() {return ourInstance;}
    private UserProfile()
    {}

    public String getLang()
    {
        return mLang;
    }
    public void setLang(String lang)
    {
        mLang = lang;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    /**
     * Always joins the Russian fields, whatever mLang is, in last-first-second order with single
     * spaces. For last "A", first "B" and second "C" it returns "A B C".
     */
    public String getFullName() {return mLastName + " " + mFirstName + " " + mSecondName;}

    public String getFirstName() {
        // Reads the Russian or the _en copy according to mLang at call time, so switching the
        // language changes what this returns without touching either copy.
        return mLang.equalsIgnoreCase("RU") ? mFirstName : mFirstName_en;
    }
    public void setFirstName(String firstName) {
        // Writes only the copy chosen by mLang, and the other language's copy is left as it was.
        if (mLang.equalsIgnoreCase("RU"))
            this.mFirstName = firstName;
        else
            mFirstName_en = firstName;
    }

    public String getSecondName() {
        return mLang.equalsIgnoreCase("RU") ? mSecondName : mSecondName_en;
    }

    public void setSecondName(String secondName) {
        if (mLang.equalsIgnoreCase("RU"))
            mSecondName = secondName;
        else
            mSecondName_en = secondName;
    }

    public String getLastName() {
        return mLang.equalsIgnoreCase("RU") ? mLastName : mLastName_en;
    }
    public void setLastName(String lastName)
    {
        if (mLang.equalsIgnoreCase("RU"))
            mLastName = lastName;
        else
            mLastName_en = lastName;
    }

    public String getCompany() {
        return mLang.equalsIgnoreCase("RU") ? mCompany : mCompany_en;
    }

    public void setCompany(String company) {
        if (mLang.equalsIgnoreCase("RU"))
            mCompany = company;
        else
            mCompany_en = company;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setWebsite(String website) {
        mWebsite = website;
    }

    public String getPost() {
        return mLang.equalsIgnoreCase("RU") ? mPost : mPost_en;
    }

    public void setPost(String post) {
        if (mLang.equalsIgnoreCase("RU"))
            mPost = post;
        else
            mPost_en = post;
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

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getPhoneExt() {
        return mPhoneExt;
    }

    public void setPhoneExt(String phoneExt) {
        mPhoneExt = phoneExt;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public String getLogin() {
        return mLogin;
    }

    public void setLogin(String login) {
        mLogin = login;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getUserGuid()
    {
        String login = mLogin.replace("@", "_at_");
        login = login.replace(".", "_dot_");
        return login;
    }
    public long getGenderId() {return mGenderId;}
    public void setGenderId(long id) {mGenderId = id;}
    public long getCountryId() {return mCountryId;}
    public void setCountryId(long id) {this.mCountryId = id;}
    public long getRegionId() {return mRegionId;}
    public void setRegionId(long id) {this.mRegionId = id;}
    public long getStaffCountId() {return mStaffCountId;}
    public void setStaffCountId(long id) {this.mStaffCountId = id;}
    public long getInfluenceId() {return mInfluenceId;}
    public void setInfluenceId(long id) {this.mInfluenceId = id;}

    public String getCartGuid() {return mCartGuid;}
    public void setCartGuid(String guid) {mCartGuid = guid;}

    public long getUserId() {return mUserId;}
    public void setUserId(long userId) {mUserId = userId;}

    public String getCity() {return mCity;}
    public void setCity(String city)
    {
        mCity = city;
    }

    /**
     * Resets both language copies of each name field, and every other value, to an empty string or
     * zero. It leaves mLang as it is, so the language choice survives a reset.
     */
    public void clear()
    {
        mId = 0;
        mUserId = 0;
        mFirstName = "";
        mFirstName_en = "";
        mSecondName = "";
        mSecondName_en = "";
        mLastName = "";
        mLastName_en = "";
        mCompany = "";
        mCompany_en = "";
        mWebsite = "";
        mPost = "";
        mPost_en = "";
        mEmail = "";
        mMobilePhone = "";
        mPhone = "";
        mPhoneExt = "";
        mAvatar = "";
        mLogin = "";
        mPassword = "";
        mCartGuid = "";
        mCity = "";
        mGenderId = 0;
        mCountryId = 0;
        mRegionId = 0;
        mStaffCountId = 0;
        mInfluenceId = 0;
    }

}
