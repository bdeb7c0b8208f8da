package com.dranomex.leader.biot.providers;

/**
 * One meeting of the manager with a visitor card (row of ManagerMeets). The internal id is the
 * local _id; the id is the server's meet_id, -1 until the server has assigned one.
 */
public class ManagerMeet {

    private long mInternalId;
    private long mId;
    private long mExpositionId;
    private long mDate;
    private String mStatus;
    private String mCartGuid;
    private long mCompanyId;
    private String mMeetNum;
    private int mOtherManager;
    private boolean mIsArchived;
    private boolean mCreatedLocal;
    private boolean mTrash;

    /**
     * apiId is the server's meet id; -1 for a meeting not yet sent.
     */
    public ManagerMeet(long apiId) {
        Clear();
        mId = apiId;
    }

    /**
     * -1 ids mean unset; a cleared meeting is not created locally, archived or trashed.
     */
    public void Clear() {
        mInternalId = -1;
        mId = -1;
        mExpositionId = -1;
        mDate = 0;
        mStatus = "";
        mCartGuid = null;
        mCompanyId = -1;
        mMeetNum = "";
        mOtherManager = 0;
        mIsArchived = false;
        mCreatedLocal = false;
        mTrash = false;
    }

    public long getInternalId() {
        return mInternalId;
    }

    public void setInternalId(long internalId) {
        mInternalId = internalId;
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

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getCartGuid() {
        return mCartGuid;
    }

    public void setCartGuid(String cartGuid) {
        mCartGuid = cartGuid;
    }

    public long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(long companyId) {
        mCompanyId = companyId;
    }

    public String getMeetNum() {
        return mMeetNum;
    }

    public void setMeetNum(String meetNum) {
        mMeetNum = meetNum;
    }

    public int getOtherManager() {
        return mOtherManager;
    }

    public void setOtherManager(int otherManager) {
        mOtherManager = otherManager;
    }

    public boolean isArchived() {
        return mIsArchived;
    }

    public void setIsArchived(boolean isArchived) {
        mIsArchived = isArchived;
    }

    public boolean isCreatedLocal() {
        return mCreatedLocal;
    }

    public void setCreatedLocal(boolean createdLocal) {
        mCreatedLocal = createdLocal;
    }

    public boolean isTrash() {
        return mTrash;
    }

    public void setTrash(boolean trash) {
        mTrash = trash;
    }
}
