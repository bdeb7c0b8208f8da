package com.dranomex.leader.biot.communicator;

/**
 * Answer of get_manager_meets: the manager's meetings changed since the date given; trash 1
 * marks a deleted one.
 */
public class RawGetManagerMeets extends RawList<RawGetManagerMeets.ManagerMeetRecordItem> {

    public static class ManagerMeetRecordItem {
        public long id;
        public long trash;
        public String cart_guid;
        public long exposition_id;
        public String date;
        public String status;
        public int other_manager;
        public long company_id;
        public String meet_num;
    }
}
