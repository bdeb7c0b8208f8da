/*
 * Holds one chat message together with the sender's details, all of which ChatMsgProvider writes
 * into the same ChatMsg row. Every field has a default and no setter validates its value. An
 * object stored without setters keeps -1 for its id and exposition, 0 for the users and the time,
 * and empty strings for text.
 */
package com.dranomex.leader.biot.providers;

/**
 * One chat message of an exposition, with the sender's name and company as the server sends them.
 */
public class ChatMsg {
    /**
     * ChatMsgProvider.insert stores this as _id even while it is still -1, so the server's id has
     * to be set before storing.
     */
    private long mId = -1;
    private long mExpositionId = -1;
    private long mFromUser = 0;
    private long mToUser = 0;
    private String mMessage = "";
    /**
     * ChatMsgProvider sorts larger values first; its unit is whatever the caller stores.
     */
    private long mSent = 0;
    /**
     * Kept as a boolean here but stored as integer 1 or 0; on reading back, only 1 counts as read.
     */
    private boolean mRead = false;
    private String mLastName = "";
    private String mFirstName = "";
    private String mSecondName = "";
    private String mCompany = "";
    private String mPost = "";
    private String mAvatar = "";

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

    public long getFromUser() {
        return mFromUser;
    }

    public void setFromUser(long fromUser) {
        mFromUser = fromUser;
    }

    public long getToUser() {
        return mToUser;
    }

    public void setToUser(long toUser) {
        mToUser = toUser;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public long getSent() {
        return mSent;
    }

    public void setSent(long sent) {
        mSent = sent;
    }

    public boolean isRead() {
        return mRead;
    }

    public void setRead(boolean read) {
        mRead = read;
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

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }
}
