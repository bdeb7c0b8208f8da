package com.dranomex.leader.biot.providers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile the server returns for a visitor badge code (row of CodeUserProfiles). The message
 * is the server's JSON: a FIELDNAMES object (labels by key) and a RECORDITEMS object (values by
 * key: firstname, secondname, lastname or FIO, company, post, email, mobilephone,
 * visitor_status_id). calcValues copies name, company and post out of it.
 */
public class CodeUserProfile {

    /**
     * visitor_status_id of an exhibitor badge (a Directories id of the organiser's server).
     */
    public static final int EXHIBITOR_STATUS_ID = 2;
    /**
     * visitor_status_id when the server gave none.
     */
    public static final int UNKNOWN_STATUS_ID = 0;

    private long mId;
    private int mExpositionId;
    private String mCode;
    private String mMessage;
    private String mFullName;
    private String mPost;
    private String mCompany;
    private String mSearchText;
    private int mVisitorStatusId;

    public CodeUserProfile() {
        Clear();
    }

    public void Clear() {
        mId = -1;
        mExpositionId = -1;
        mCode = "";
        mMessage = null;
        mFullName = "";
        mPost = "";
        mCompany = "";
        mSearchText = "";
        mVisitorStatusId = UNKNOWN_STATUS_ID;
    }

    public boolean isExhibitor() {
        return mVisitorStatusId == EXHIBITOR_STATUS_ID;
    }

    public boolean isUnknownStatus() {
        return mVisitorStatusId <= UNKNOWN_STATUS_ID;
    }

    /**
     * Fills full name, company, post and search text from RECORDITEMS of the message. The name
     * joins firstname, secondname and lastname with single spaces, or is FIO when those are all
     * empty. A message that is not such JSON leaves the fields empty.
     */
    public void calcValues() {
        mFullName = "";
        mCompany = "";
        mPost = "";
        mSearchText = "";

        if (mMessage == null) {
            return;
        }

        try {
            JSONObject recordItems = new JSONObject(mMessage).getJSONObject("RECORDITEMS");

            StringBuilder fullName = new StringBuilder();
            for (String key : new String[]{"firstname", "secondname", "lastname"}) {
                String part = recordItems.optString(key, "").trim();
                if (part.length() > 0) {
                    if (fullName.length() > 0) {
                        fullName.append(" ");
                    }
                    fullName.append(part);
                }
            }
            if (fullName.length() == 0) {
                fullName.append(recordItems.optString("FIO", "").trim());
            }

            mFullName = fullName.toString();
            mCompany = recordItems.optString("company", "");
            mPost = recordItems.optString("post", "");
            mSearchText = (mFullName + " " + mCompany + " " + mPost).toLowerCase();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public int getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(int expositionId) {
        mExpositionId = expositionId;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getFullName() {
        return mFullName;
    }

    public void setFullName(String fullName) {
        mFullName = fullName;
    }

    public String getPost() {
        return mPost;
    }

    public void setPost(String post) {
        mPost = post;
    }

    public String getCompany() {
        return mCompany;
    }

    public void setCompany(String company) {
        mCompany = company;
    }

    public String getSearchText() {
        return mSearchText;
    }

    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    public int getVisitorStatusId() {
        return mVisitorStatusId;
    }

    public void setVisitorStatusId(int visitorStatusId) {
        mVisitorStatusId = visitorStatusId;
    }
}
