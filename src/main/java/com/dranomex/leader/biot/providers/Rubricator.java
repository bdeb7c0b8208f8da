/*
 * Plain holder for one Rubricators row. RubricatorProvider writes all seven fields to the matching
 * columns, _id included, so the id set here decides which row insertOrReplace replaces.
 */
package com.dranomex.leader.biot.providers;

/**
 * One rubric of a company at an exposition (a row of Rubricators): the Directories entry
 * directory_id, found under the category directory_pid.
 */
public class Rubricator {
    /**
     * Written as _id; if it is never set, the -1 is written as is.
     */
    private long mId = -1;
    private long mExpositionId = -1;
    private long mCompanyId = -1;
    /**
     * 0 until set. selectCompanyIds matches directory_id, and selectByCompanyId groups its results
     * by directory_pid.
     */
    private long mDirectoryId = 0;
    private long mDirectoryPid = 0;
    /**
     * Written to value and value_en; neither lookup in the provider reads them back.
     */
    private String mValue = "";
    private String mValueEn = "";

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

    public long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(long companyId) {
        mCompanyId = companyId;
    }

    public long getDirectoryId() {
        return mDirectoryId;
    }

    public void setDirectoryId(long directoryId) {
        mDirectoryId = directoryId;
    }

    public long getDirectoryPid() {
        return mDirectoryPid;
    }

    public void setDirectoryPid(long directoryPid) {
        mDirectoryPid = directoryPid;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public String getValueEn() {
        return mValueEn;
    }

    public void setValueEn(String valueEn) {
        mValueEn = valueEn;
    }
}
