/*
 * Carries one meeting status change between SetMeetStatusProvider and its callers. insert writes
 * every field but the id, and selectAll fills all five fields back from the row.
 */
package com.dranomex.leader.biot.providers;

/**
 * A meeting status change waiting to be sent (row of SetMeetStatuses).
 */
public class SetMeetStatus {

    /**
     * -1 until it is read back from _id; insert ignores it, and the database assigns the id.
     */
    private long mId = -1;
    private long mInternalMeetId = -1;
    /**
     * No default is given here, so a fresh change has status 0 and a dateCheck of 0.
     */
    private int mStatus;
    private String mMessage = "";
    private long mDateCheck;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getInternalMeetId() {
        return mInternalMeetId;
    }

    public void setInternalMeetId(long internalMeetId) {
        mInternalMeetId = internalMeetId;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * Time of the change in ms.
     */
    public long getDateCheck() {
        return mDateCheck;
    }

    public void setDateCheck(long dateCheck) {
        mDateCheck = dateCheck;
    }
}
