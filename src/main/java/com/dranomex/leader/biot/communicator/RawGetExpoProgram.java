/*
 * Holds programme records and maps each to an ExpoProgramItem. toExpoProgramItem creates one with
 * the "RU" tag and the record id and fills it through updateExpoProgramItem. That method also
 * refreshes an item that is already stored, so both paths write the same fields.
 */
package com.dranomex.leader.biot.communicator;

import com.dranomex.leader.biot.providers.ExpoProgramItem;
import com.dranomex.leader.biot.system.SystemUtils;

/**
 * Programme items: the PROGRAMS section and the answer of get_expo_program.
 */
public class RawGetExpoProgram extends RawList<RawGetExpoProgram.ExpoProgramItemRecordItem> {

    public static class ExpoProgramItemRecordItem {
        public long id;
        public long exposition_id;
        public String date_start;
        public String date_end;
        public String prename;
        public String prename_en;
        public String name;
        public String name_en;
        public String labels;
        public long company_id;
        public String description;
        public String description_en;
        public String hall_name;
        public String hall_en_name;
        public String chat_alias;
        public int published;
        public String speakersList;
        public String link;

        public ExpoProgramItem toExpoProgramItem() {
            ExpoProgramItem item = new ExpoProgramItem("RU", id);
            updateExpoProgramItem(item);
            return item;
        }

        /** Writes the server's fields over a stored item, keeping its calendar event and favourites. */
        public void updateExpoProgramItem(ExpoProgramItem item) {
            item.setExpositionId(exposition_id);
            // Start and end arrive as strings and become long values through
            // SystemUtils.StringToDateLong; all the other fields are copied as they come.
            item.setDateStart(SystemUtils.StringToDateLong(date_start));
            item.setDateEnd(SystemUtils.StringToDateLong(date_end));
            item.setPrename(prename);
            item.setPrenameEn(prename_en);
            item.setName(name);
            item.setNameEn(name_en);
            item.setLabels(labels);
            item.setCompanyId(company_id);
            item.setDescription(description);
            item.setDescriptionEn(description_en);
            item.setHallName(hall_name);
            // The English hall name comes from hall_en_name, whose name does not follow the _en
            // suffix pattern of the other fields.
            item.setHallNameEn(hall_en_name);
            item.setChatAlias(chat_alias);
            // published is passed on as an int rather than being folded to a boolean like the
            // integer flags of other records.
            item.setPublished(published);
            item.setSpeakersList(speakersList);
            item.setLink(link);
        }
    }
}
