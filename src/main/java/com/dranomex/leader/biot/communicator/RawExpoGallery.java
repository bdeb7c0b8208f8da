/*
 * Holds the EXPO_GALLERY rows parsed from the server's JSON; toExpoGallery copies each row into
 * the same Gallery model that company photos use.
 */
package com.dranomex.leader.biot.communicator;

import com.dranomex.leader.biot.providers.Gallery;

/**
 * Photo gallery of the expositions (EXPO_GALLERY section).
 */
public class RawExpoGallery extends RawList<RawExpoGallery.ExpoGalleryRecordItem> {

    /**
     * Public fields named exactly like the JSON keys, which is how Gson fills them; group_name
     * exists only for exposition photos.
     */
    public static class ExpoGalleryRecordItem {
        public long id;
        public long expo_id;
        public String url;
        public String status;
        public String title;
        public String title_en;
        public String group_name;
        public String modified;

        /**
         * Sets the exposition id and group name and leaves the company id of the new Gallery
         * untouched.
         */
        public Gallery toExpoGallery() {
            Gallery gallery = new Gallery();
            gallery.setId(id);
            gallery.setExpositionId(expo_id);
            gallery.setUrl(url);
            gallery.setStatus(status);
            gallery.setTitle(title);
            gallery.setTitleEn(title_en);
            gallery.setGroupName(group_name);
            gallery.setModified(modified);
            return gallery;
        }
    }
}
