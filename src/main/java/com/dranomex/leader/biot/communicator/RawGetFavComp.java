/*
 * Holds the FAV_COMP section and maps each record to a FavComp keyed by exposition and company.
 */
package com.dranomex.leader.biot.communicator;

import com.dranomex.leader.biot.providers.FavComp;

/**
 * The user's favourite companies per exposition (FAV_COMP section).
 */
public class RawGetFavComp extends RawList<RawGetFavComp.FavCompRecordItem> {

    public static class FavCompRecordItem {
        public long id;
        public long expo_id;
        public long company_id;
        public int trash;

        public FavComp toFavComp() {
            FavComp favComp = new FavComp(expo_id, company_id);
            // The server's own record id is kept separately as the API id; trash 1 gives true and
            // any other value gives false.
            favComp.setApiId(id);
            favComp.setTrash(trash == 1);
            return favComp;
        }
    }
}
