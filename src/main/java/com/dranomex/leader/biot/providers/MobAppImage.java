package com.dranomex.leader.biot.providers;

import android.content.Context;

import java.io.File;

/**
 * An image the app shows outside the exposition data (a row of MobAppImages). Type ids: 1 splash
 * screen, 2 education slides, 3 driving directions, 4 layout scheme. Each image has a Russian and
 * an English variant, downloaded into local files.
 */
public class MobAppImage {
    private long mId = -1;
    private long mExpositionId = 0;
    private long mTypeId = 0;
    private int mOrderId = 0;
    private String mTitle = "";
    private String mTitleEn = "";
    private String mImage = "";
    private String mImageEn = "";

    /**
     * The local file of the image for the language: the English file for "en" (any case) when
     * there is an English image, the Russian file otherwise. Never null; the file exists only once
     * the sync has downloaded it.
     */
    public File getImageLocalFile(Context context, String lang) {
        boolean english = lang.equalsIgnoreCase("en") && mImageEn != null && mImageEn.length() > 0;
        return new File(getStorageDir(context), "mob_app_image_" + mId + (english ? "_en" : "_ru"));
    }

    /**
     * Deletes both language files.
     */
    public void deleteImageLocalFile(Context context) {
        File storageDir = getStorageDir(context);
        for (String suffix : new String[]{"_ru", "_en"}) {
            File localFile = new File(storageDir, "mob_app_image_" + mId + suffix);
            if (localFile.exists()) {
                localFile.delete();
            }
        }
    }

    /**
     * The same dir as Exposition's local files: the app's external files dir, or its external
     * cache dir when that is missing or not writable.
     */
    private File getStorageDir(Context context) {
        File cacheDir = context.getExternalFilesDir(null);
        if (cacheDir == null || !cacheDir.exists() || !cacheDir.canWrite()) {
            cacheDir = context.getExternalCacheDir();
        }
        return cacheDir;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long expositionId) {
        mExpositionId = expositionId;
    }

    public long getTypeId() {
        return mTypeId;
    }

    public void setTypeId(long typeId) {
        mTypeId = typeId;
    }

    public int getOrderId() {
        return mOrderId;
    }

    public void setOrderId(int orderId) {
        mOrderId = orderId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitleEn() {
        return mTitleEn;
    }

    public void setTitleEn(String titleEn) {
        mTitleEn = titleEn;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getImageEn() {
        return mImageEn;
    }

    public void setImageEn(String imageEn) {
        mImageEn = imageEn;
    }
}
