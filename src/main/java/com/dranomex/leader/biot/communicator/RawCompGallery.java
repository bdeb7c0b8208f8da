/*
 * Holds the COMP_GALLERY rows parsed from the server's JSON; toCompGallery copies each row into
 * the app's Gallery model.
 */
package com.dranomex.leader.biot.communicator;

import com.dranomex.leader.biot.providers.Gallery;

/**
 * Photo gallery of the companies (COMP_GALLERY section).
 */
public class RawCompGallery extends RawList<RawCompGallery.CompGalleryRecordItem> {

    /**
     * Public fields named exactly like the JSON keys, which is how Gson fills them.
     */
    public static class CompGalleryRecordItem {
        public long id;
        public long comp_id;
        public String url;
        public String status;
        public String title;
        public String title_en;
        public String modified;

        /**
         * Sets the company id and leaves the exposition id and group name of the new Gallery
         * untouched, unlike the exposition rows.
         */
        public Gallery toCompGallery() {
            Gallery gallery = new Gallery();
            gallery.setId(id);
            gallery.setCompanyId(comp_id);
            gallery.setUrl(url);
            gallery.setStatus(status);
            gallery.setTitle(title);
            gallery.setTitleEn(title_en);
            gallery.setModified(modified);
            return gallery;
        }
    }
}
