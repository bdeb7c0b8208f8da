package com.dranomex.leader.biot.providers;

/**
 * A support message waiting to be sent (row of support_request).
 */
public class AddMessage {

    private long mId = -1;
    private String mMessage = "";

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}
