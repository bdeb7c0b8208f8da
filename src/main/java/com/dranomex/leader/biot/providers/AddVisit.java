/*
 * Holds one queued stand visit as plain fields, which AddVisitProvider.selectAll fills from a row
 * of AddVisits. No setter checks or converts its value, so each getter returns exactly what the
 * last setter stored.
 */
package com.dranomex.leader.biot.providers;

/**
 * A stand visit waiting to be sent (row of AddVisits).
 */
public class AddVisit {

    /**
     * -1 marks an object not yet read from a row; selectAll replaces it with the row's _id, which
     * deleteById then needs to remove that visit.
     */
    private long mId = -1;
    private String mCardKey = "";
    private String mDateCheck = "";
    private long mExpositionId = -1;
    private long mCompId = -1;
    private String mItems = "";

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getCardKey() {
        return mCardKey;
    }

    public void setCardKey(String cardKey) {
        mCardKey = cardKey;
    }

    /**
     * As stored (the column is text) and sent.
     */
    public String getDateCheck() {
        return mDateCheck;
    }

    public void setDateCheck(String dateCheck) {
        mDateCheck = dateCheck;
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long expositionId) {
        mExpositionId = expositionId;
    }

    public long getCompId() {
        return mCompId;
    }

    public void setCompId(long compId) {
        mCompId = compId;
    }

    public String getItems() {
        return mItems;
    }

    public void setItems(String items) {
        mItems = items;
    }
}
