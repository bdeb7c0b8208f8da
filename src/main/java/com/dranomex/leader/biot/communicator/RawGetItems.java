/*
 * Holds the ITEMS section and maps each product record to an Item, turning its two integer flags
 * into booleans and copying the rest as given.
 */
package com.dranomex.leader.biot.communicator;

import com.dranomex.leader.biot.providers.Item;

/**
 * The exhibitors' products (ITEMS section).
 */
public class RawGetItems extends RawList<RawGetItems.ItemRecordItem> {

    public static class ItemRecordItem {
        public long id;
        public long expo_id;
        public long company_id;
        public String title;
        public String title_en;
        public String fulltext;
        public String fulltext_en;
        public String image;
        public String datecheck;
        public int trash;
        public int archive;
        public String rating;

        public Item toItem() {
            Item item = new Item();
            item.setId(id);
            item.setExpositionId(expo_id);
            item.setCompanyId(company_id);
            item.setTitle(title);
            item.setTitleEn(title_en);
            item.setFulltext(fulltext);
            item.setFulltextEn(fulltext_en);
            item.setImage(image);
            // datecheck stays a string, unlike the date fields of other records, which go through
            // SystemUtils.StringToDateLong.
            item.setDateCheck(datecheck);
            // trash and archive count as set only when they are exactly 1; 0 and 2 both give
            // false.
            item.setTrash(trash == 1);
            item.setArchive(archive == 1);
            item.setRating(rating);
            return item;
        }
    }
}
