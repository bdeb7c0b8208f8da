package com.dranomex.leader.biot.providers;

/**
 * A meeting as the meetings list shows it: the ManagerMeets row joined with the CodeUserProfiles
 * row of its visitor (profile code = cart_guid, same exposition). The visitor fields are null when
 * no profile is stored for the card.
 */
public class MeetCard {

    private long mInternalId;
    private String mMeetNum;
    private long mDate;
    private String mVisitorFullName;
    private String mVisitorCompany;
    private String mVisitorPost;

    /**
     * The meeting's local _id (ManagerMeets).
     */
    public long getInternalId() {
        return mInternalId;
    }

    public void setInternalId(long internalId) {
        mInternalId = internalId;
    }

    public String getMeetNum() {
        return mMeetNum;
    }

    public void setMeetNum(String meetNum) {
        mMeetNum = meetNum;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public String getVisitorFullName() {
        return mVisitorFullName;
    }

    public void setVisitorFullName(String visitorFullName) {
        mVisitorFullName = visitorFullName;
    }

    public String getVisitorCompany() {
        return mVisitorCompany;
    }

    public void setVisitorCompany(String visitorCompany) {
        mVisitorCompany = visitorCompany;
    }

    public String getVisitorPost() {
        return mVisitorPost;
    }

    public void setVisitorPost(String visitorPost) {
        mVisitorPost = visitorPost;
    }
}
