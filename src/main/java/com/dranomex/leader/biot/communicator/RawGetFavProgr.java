/*
 * Holds the FAV_PROGR section and maps each record to a FavProgr.
 */
package com.dranomex.leader.biot.communicator;

import com.dranomex.leader.biot.providers.FavProgr;

/**
 * The user's favourite programme items per exposition (FAV_PROGR section).
 */
public class RawGetFavProgr extends RawList<RawGetFavProgr.FavProgrRecordItem> {

    public static class FavProgrRecordItem {
        public long id;
        public long expo_id;
        public long program_id;
        public int trash;

        /**
         * The FavProgr is keyed by the local programme id passed in; program_id is not read here,
         * so the caller supplies the matching local id. trash 1 gives true and any other value
         * gives false.
         */
        public FavProgr toFavProgr(long localProgramId) {
            FavProgr favProgr = new FavProgr(expo_id, localProgramId);
            favProgr.setApiId(id);
            favProgr.setTrash(trash == 1);
            return favProgr;
        }
    }
}
