package com.dranomex.leader.biot.providers;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One contact person of a company: an element of the JSON array kept in Companies.persons_json.
 * The keys read are lastname, firstname, secondname, post, email, phone and mobilephone; a missing
 * key reads as "".
 */
public class CompanyPerson {
    private String mLastName;
    private String mFirstName;
    private String mSecondName;
    private String mPost;
    private String mEmail;
    private String mPhone;
    private String mMobilePhone;

    public CompanyPerson(JSONObject json) {
        mLastName = json.optString("lastname", "");
        mFirstName = json.optString("firstname", "");
        mSecondName = json.optString("secondname", "");
        mPost = json.optString("post", "");
        mEmail = json.optString("email", "");
        mPhone = json.optString("phone", "");
        mMobilePhone = json.optString("mobilephone", "");
    }

    /**
     * First, second and last name joined with single spaces, empty parts skipped.
     */
    public String getFullName() {
        StringBuilder fullName = new StringBuilder();
        for (String part : new String[]{mFirstName, mSecondName, mLastName}) {
            if (!TextUtils.isEmpty(part)) {
                if (fullName.length() > 0) {
                    fullName.append(" ");
                }
                fullName.append(part);
            }
        }
        return fullName.toString();
    }

    public String getPost() {
        return mPost;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getMobilePhone() {
        return mMobilePhone;
    }
}
