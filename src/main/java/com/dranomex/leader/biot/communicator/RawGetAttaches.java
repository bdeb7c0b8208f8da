/*
 * Holds the ATTACHES section as a list of records and turns each record into an Attach for the
 * providers layer, copying every field one to one with no conversion.
 */
package com.dranomex.leader.biot.communicator;

import com.dranomex.leader.biot.providers.Attach;

/**
 * Files attached to products (ATTACHES section).
 */
public class RawGetAttaches extends RawList<RawGetAttaches.AttachRecordItem> {

    public static class AttachRecordItem {
        public long id;
        public long item_id;
        public String filename;
        public String link;
        public String title;
        public String title_en;
        public int hits;
        public int size_kb;

        /**
         * Builds a new Attach on each call and sets the id through setId; item_id becomes the item
         * id, which links the file to its product record.
         */
        public Attach toAttach() {
            Attach attach = new Attach();
            attach.setId(id);
            attach.setItemId(item_id);
            attach.setFilename(filename);
            attach.setLink(link);
            attach.setTitle(title);
            attach.setTitleEn(title_en);
            attach.setHits(hits);
            attach.setSizeKb(size_kb);
            return attach;
        }
    }
}
