/*
 * Holds the BROADCASTS section and maps each record to a Broadcast; only the start and end times
 * are converted, and the rest is copied as given.
 */
package com.dranomex.leader.biot.communicator;

import com.dranomex.leader.biot.providers.Broadcast;
import com.dranomex.leader.biot.system.SystemUtils;

/**
 * Live streams (BROADCASTS section).
 */
public class RawGetBroadcasts extends RawList<RawGetBroadcasts.BroadcastRecordItem> {

    public static class BroadcastRecordItem {
        public long id;
        public long exposition_id;
        public String name;
        public String name_en;
        public String link;
        public String link_en;
        public String dt_start;
        public String dt_end;
        public int ordering;
        public String page_link;

        /**
         * The Broadcast is created with the fixed language tag "RU" and the record id; dt_start
         * and dt_end are strings that become long values through SystemUtils.StringToDateLong, so
         * their text must suit that helper.
         */
        public Broadcast toBroadcast() {
            Broadcast broadcast = new Broadcast("RU", id);
            broadcast.setExpositionId(exposition_id);
            broadcast.setName(name);
            broadcast.setNameEn(name_en);
            broadcast.setLink(link);
            broadcast.setLinkEn(link_en);
            broadcast.setDtStart(SystemUtils.StringToDateLong(dt_start));
            broadcast.setDtEnd(SystemUtils.StringToDateLong(dt_end));
            broadcast.setOrdering(ordering);
            broadcast.setPageLink(page_link);
            return broadcast;
        }
    }
}
