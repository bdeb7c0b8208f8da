/*
 * Holds one favourite company within one exposition, with a local row id, a server id, a trash
 * flag and a creation time in epoch milliseconds. The constructors leave unset ids at 0, while
 * Clear sets them to -1.
 */
package com.dranomex.leader.biot.providers;

import java.util.Date;

public class FavComp {
	private Date mCreatedDate;

    /**
     * Builds the Date from mCreated on first call and caches it; a later setCreated does not
     * change the cached Date.
     */
    public Date getCreatedDate()
    {
        if(mCreatedDate == null) {
            mCreatedDate = new Date(mCreated);
        }

        return mCreatedDate;
    }

	public long mLocalId;
	public long mApiId;
	public long mUserId;
	public long mExpositionId;
	public long mCompanyId;
	public long mCreated;
	public boolean mTrash;

	public FavComp() { }
	
	/**
	 * Sets only the exposition and company; the local id stays 0, which the provider treats as
	 * having no local id.
	 */
	public FavComp(long exposition_id, long company_id) {
		this.mExpositionId = exposition_id;
		this.mCompanyId = company_id;
	}
	
	public void Clear() {
		mLocalId = -1;
		mApiId = -1;
		mUserId = -1;
		mCompanyId = -1;
		mExpositionId = -1;
		mCreated = -1;
		mTrash = false;		
	}
	
	public long getLocalId() {
		return mLocalId;
	}
	public void setLocalId(long id) {
		mLocalId = id;
	}
	public long getApiId() {
		return mApiId;
	}
	public void setApiId(long id) {
		mApiId = id;
	}
	public long getUserId() {
		return mUserId;
	}
	public void setUserId(long id) {
		mUserId = id;
	}
	public long getCompanyId() {
		return mCompanyId;
	}
	public void setCompanyId(long id) {
		mCompanyId = id;
	}
	public long getExpositionId() {
		return mExpositionId;
	}
	public void setExpositionId(long id) {
		mExpositionId = id;
	}
	
	public long getCreated() {
		return mCreated;
	}
	public void setCreated(long created) {
		mCreated = created;
	}
	public boolean isTrash() {
		return mTrash;
	}
	public void setTrash(boolean trash) {
		mTrash = trash;
	}
}
