/*
 * Holds the MOBAPPIMAGES section and maps each record to a MobAppImage, copying its type, order,
 * titles and both image files unchanged.
 */
package com.dranomex.leader.biot.communicator;

import android.content.Context;

import com.dranomex.leader.biot.providers.MobAppImage;

/**
 * Images of the app itself (MOBAPPIMAGES section): splash, education slides, directions, layout;
 * each with a Russian and an English file.
 */
public class RawMobAppImages extends RawList<RawMobAppImages.MobAppImagesItem> {

    public static class MobAppImagesItem {
        public long id;
        public long exposition_id;
        public long type_id;
        public int order_id;
        public String title;
        public String title_en;
        public String image;
        public String image_en;

        /**
         * A new MobAppImage is built on each call and filled through setters, the id included;
         * image and image_en are the two file references, each kept as the server sends it.
         */
        public MobAppImage toMobAppImage(Context context) {
            MobAppImage mobAppImage = new MobAppImage();
            mobAppImage.setId(id);
            mobAppImage.setExpositionId(exposition_id);
            mobAppImage.setTypeId(type_id);
            mobAppImage.setOrderId(order_id);
            mobAppImage.setTitle(title);
            mobAppImage.setTitleEn(title_en);
            mobAppImage.setImage(image);
            mobAppImage.setImageEn(image_en);
            return mobAppImage;
        }
    }
}
