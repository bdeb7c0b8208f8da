package com.dranomex.leader.biot.communicator;

/**
 * Answer of get_manager_meet_ext: the entries of one meeting (notes, photos, files, survey
 * summaries); filepath is the full address of the entry's file; trash 1 marks a deleted one.
 */
public class RawGetManagerMeetExt extends RawList<RawGetManagerMeetExt.ManagerMeetExtRecordItem> {

    public static class ManagerMeetExtRecordItem {
        public long id;
        public long trash;
        public long type;
        public String created;
        public String datecheck;
        public String msg;
        public String filepath;
        public long author_id;
    }
}
