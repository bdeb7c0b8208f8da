/*
 * Holds the SPEAKERS section and maps each record to a Speaker, copying all of its fields
 * unchanged.
 */
package com.dranomex.leader.biot.communicator;

import com.dranomex.leader.biot.providers.Speaker;

/**
 * Speakers of the programmes (SPEAKERS section).
 */
public class RawGetSpeakers extends RawList<RawGetSpeakers.SpeakersRecordItem> {

    public static class SpeakersRecordItem {
        public int id;
        public int exposition_id;
        public String name;
        public String name_en;
        public String description;
        public String description_en;
        public String image;
        public int user_id;
        public int order_id;

        /**
         * The record id goes into the Speaker's constructor. The ids in this record, exposition_id
         * and user_id included, are ints rather than the longs used by most other records.
         */
        public Speaker toSpeaker() {
            Speaker speaker = new Speaker(id);
            speaker.setExpositionId(exposition_id);
            speaker.setName(name);
            speaker.setNameEn(name_en);
            speaker.setDescription(description);
            speaker.setDescriptionEn(description_en);
            speaker.setImage(image);
            speaker.setUserId(user_id);
            speaker.setOrderId(order_id);
            return speaker;
        }
    }
}
