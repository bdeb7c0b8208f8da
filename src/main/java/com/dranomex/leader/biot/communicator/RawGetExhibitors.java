/*
 * Holds exhibitor records and maps each one to an Exhibitor, copying the links to company and
 * exposition together with the stand data unchanged.
 */
package com.dranomex.leader.biot.communicator;

import com.dranomex.leader.biot.providers.Exhibitor;

/**
 * Exhibitors (a company's stand at an exposition): the EXHIBITORS section and the answer of
 * get_exhibitors.
 */
public class RawGetExhibitors extends RawList<RawGetExhibitors.GetExhibitorsRecordItem> {

    public static class GetExhibitorsRecordItem {
        public long id;
        public long company_id;
        public long exposition_id;
        public String space_number;
        public String scheme_pos;
        public int order_level;

        /**
         * A new Exhibitor is filled through setters, the id included; space_number and scheme_pos
         * stay strings and order_level is copied as an int.
         */
        public Exhibitor toExhibitor() {
            Exhibitor exhibitor = new Exhibitor();
            exhibitor.setId(id);
            exhibitor.setCompanyId(company_id);
            exhibitor.setExpositionId(exposition_id);
            exhibitor.setSpaceNumber(space_number);
            exhibitor.setSchemePos(scheme_pos);
            exhibitor.setOrderLevel(order_level);
            return exhibitor;
        }
    }
}
