/*
 * Holds one FavPrograms row, linking an exposition to a program item, with a local id, a server id
 * and a trash flag.
 */
package com.dranomex.leader.biot.providers;

/**
 * A favourite program item of an exposition (one row of FavPrograms). The program id is the local
 * ExpoProgramItems id.
 */
public class FavProgr {
    /**
     * -1 means no local row yet. FavProgramProvider writes _id only when this is positive.
     */
    private long mLocalId = -1;
    /**
     * -1 until a server id is set; it is stored as given.
     */
    private long mApiId = -1;
    private long mExpositionId = -1;
    private long mProgramId = -1;
    /**
     * Stored as 1 or 0 in the trash column.
     */
    private boolean mTrash = false;

    public FavProgr(long expositionId, long programId) {
        mExpositionId = expositionId;
        mProgramId = programId;
    }

    public long getLocalId() {
        return mLocalId;
    }

    public void setLocalId(long localId) {
        mLocalId = localId;
    }

    public long getApiId() {
        return mApiId;
    }

    public void setApiId(long apiId) {
        mApiId = apiId;
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long expositionId) {
        mExpositionId = expositionId;
    }

    public long getProgramId() {
        return mProgramId;
    }

    public void setProgramId(long programId) {
        mProgramId = programId;
    }

    public boolean isTrash() {
        return mTrash;
    }

    public void setTrash(boolean trash) {
        mTrash = trash;
    }
}
