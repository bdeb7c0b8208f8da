package com.dranomex.leader.biot.providers;

/**
 * A company taking part in an exposition (one row of Exhibitors), with its Company when read
 * through ExhibitorProvider.
 */
public class Exhibitor {
    private long mId = -1;
    private long mCompanyId = -1;
    private long mExpositionId = -1;
    private String mSpaceNumber = "";
    private String mSchemePos = "";
    private int mOrderLevel = 0;
    private Company mCompany = null;

    public Exhibitor() {
    }

    /**
     * Null when the Companies table has no row for this company.
     */
    public Company getCompany() {
        return mCompany;
    }

    public void setCompany(Company company) {
        mCompany = company;
    }

    /**
     * The local row id; 0 or less until the row is stored, and then SQLite assigns it.
     */
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(long companyId) {
        mCompanyId = companyId;
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long expositionId) {
        mExpositionId = expositionId;
    }

    public String getSpaceNumber() {
        return mSpaceNumber;
    }

    public void setSpaceNumber(String spaceNumber) {
        mSpaceNumber = spaceNumber;
    }

    public String getSchemePos() {
        return mSchemePos;
    }

    public void setSchemePos(String schemePos) {
        mSchemePos = schemePos;
    }

    public int getOrderLevel() {
        return mOrderLevel;
    }

    public void setOrderLevel(int orderLevel) {
        mOrderLevel = orderLevel;
    }
}
