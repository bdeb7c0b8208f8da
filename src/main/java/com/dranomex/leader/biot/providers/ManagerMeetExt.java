package com.dranomex.leader.biot.providers;

import java.io.File;

/**
 * One entry of a meeting (row of ManagerMeetsExt): a message, an image or file, or a survey
 * summary. Types as the screens read them: 1 image, 2 file link, 5 survey summary, others are
 * shown as messages. The internal ids are local _ids; the api id is -1 until the server has the
 * entry.
 */
public class ManagerMeetExt {

    private long mInternalMeetExtId;
    private long mApiMeetExtId;
    private long mInternalMeetId;
    private long mType;
    private long mDateCreated;
    private long mDateCheck;
    private String mMsg;
    private String mFilePath;
    private long mTrash;
    private long mAuthorId;

    public ManagerMeetExt() {
        Clear();
    }

    public ManagerMeetExt(long apiId) {
        Clear();
        mApiMeetExtId = apiId;
    }

    public void Clear() {
        mInternalMeetExtId = -1;
        mApiMeetExtId = -1;
        mInternalMeetId = -1;
        mType = 0;
        mDateCreated = 0;
        mDateCheck = 0;
        mMsg = "";
        mFilePath = "";
        mTrash = 0;
        mAuthorId = -1;
    }

    /**
     * Removes the local copy at the file path, if there is one.
     */
    public void deleteFile() {
        if (mFilePath != null && mFilePath.length() > 0) {
            File file = new File(mFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * The server sends the full address of an uploaded file in filepath, so the address is the
     * stored path; before the upload that is the local file.
     */
    public String getFileUrl() {
        return mFilePath;
    }

    public long getInternalMeetExtId() {
        return mInternalMeetExtId;
    }

    public void setInternalMeetExtId(long internalMeetExtId) {
        mInternalMeetExtId = internalMeetExtId;
    }

    public long getApiMeetExtId() {
        return mApiMeetExtId;
    }

    public void setApiMeetExtId(long apiMeetExtId) {
        mApiMeetExtId = apiMeetExtId;
    }

    public long getInternalMeetId() {
        return mInternalMeetId;
    }

    public void setInternalMeetId(long internalMeetId) {
        mInternalMeetId = internalMeetId;
    }

    public long getType() {
        return mType;
    }

    public void setType(long type) {
        mType = type;
    }

    public long getDateCreated() {
        return mDateCreated;
    }

    public void setDateCreated(long dateCreated) {
        mDateCreated = dateCreated;
    }

    public long getDateCheck() {
        return mDateCheck;
    }

    public void setDateCheck(long dateCheck) {
        mDateCheck = dateCheck;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    /**
     * 1 marks an entry deleted here and waiting to be deleted on the server.
     */
    public long getTrash() {
        return mTrash;
    }

    public void setTrash(long trash) {
        mTrash = trash;
    }

    public long getAuthorId() {
        return mAuthorId;
    }

    public void setAuthorId(long authorId) {
        mAuthorId = authorId;
    }
}
