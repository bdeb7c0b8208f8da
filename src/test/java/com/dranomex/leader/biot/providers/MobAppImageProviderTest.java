/*
 * Checks MobAppImageProvider against a Robolectric SQLite database that setUp fills with four
 * images. Three belong to exposition 10: one of type 1, and two of type 2 with orders 2 and 1. The
 * fourth is a type 1 image of exposition 20. One test reads the rows back by type, by exposition
 * and type, and in full. The other derives per-language local files from a stored image and checks
 * that one call deletes them all.
 */
package com.dranomex.leader.biot.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.biot.helpers.DranomexDatabaseOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MobAppImageProviderTest {

    private MobAppImageProvider mProvider;

    @Before
    public void setUp() {
        // The rows below are inserted before each test, so both tests read the same four images.
        SQLiteDatabase db = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "images").getWritableDatabase();
        mProvider = new MobAppImageProvider(db, "RU");
        // Image 1 has an empty English path, which the second test relies on for its shared
        // Russian and English file.
        mProvider.insertOrReplace(image(1, 10, 1, 0, "/splash.png", ""));
        // Ids 2 and 3 get orders 2 and 1, so an ordered read of exposition 10, type 2 must return
        // id 3 before id 2.
        mProvider.insertOrReplace(image(2, 10, 2, 2, "/slide2.png", "/slide2_en.png"));
        mProvider.insertOrReplace(image(3, 10, 2, 1, "/slide1.png", "/slide1_en.png"));
        mProvider.insertOrReplace(image(4, 20, 1, 0, "/splash20.png", ""));
    }

    /**
     * Builds an unsaved MobAppImage from positional values; the order argument becomes the order
     * id that the selects sort by.
     */
    private static MobAppImage image(long id, long expoId, long typeId, int order, String image, String imageEn) {
        MobAppImage mobAppImage = new MobAppImage();
        mobAppImage.setId(id);
        mobAppImage.setExpositionId(expoId);
        mobAppImage.setTypeId(typeId);
        mobAppImage.setOrderId(order);
        mobAppImage.setImage(image);
        mobAppImage.setImageEn(imageEn);
        return mobAppImage;
    }

    @Test
    public void imagesAreSelectedByTypeAndExpositionInOrder() {
        // Type 1 spans both expositions, so ids 1 and 4 come back, with id 1's path first.
        ArrayList<MobAppImage> splash = mProvider.selectByTypeId(1L);
        assertEquals(2, splash.size());
        assertEquals("/splash.png", splash.get(0).getImage());

        // Filters on exposition 10 and type 2, then sorts by order id: id 3 (order 1) comes before
        // id 2 (order 2).
        ArrayList<MobAppImage> slides = mProvider.selectByExpositionId(10, 2L);
        assertEquals(2, slides.size());
        assertEquals(3L, slides.get(0).getId());
        assertEquals("/slide2_en.png", slides.get(1).getImageEn());

        // Both keys must match: exposition 20 has only a type 1 image, and no image has type 4.
        assertTrue(mProvider.hasImages(10, 2L));
        assertFalse(mProvider.hasImages(20, 2L));
        assertFalse(mProvider.hasImages(10, 4L));
        assertEquals(4, mProvider.selectAll().size());
    }

    @Test
    public void localFilesArePerLanguageAndDeletedTogether() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first ordered slide is id 3, which has both a Russian and an English path, so its
        // two local files differ.
        MobAppImage slide = mProvider.selectByExpositionId(10, 2L).get(0);
        File ru = slide.getImageLocalFile(context, "RU");
        File en = slide.getImageLocalFile(context, "EN");
        assertNotEquals(ru, en);
        // Without an English image the Russian file is used for English too.
        MobAppImage splash = mProvider.selectByTypeId(1L).get(0);
        assertEquals(splash.getImageLocalFile(context, "ru"), splash.getImageLocalFile(context, "en"));

        // The shared parent directory is created first so that createNewFile can succeed. Each
        // createNewFile must return true, which shows the file did not exist before.
        ru.getParentFile().mkdirs();
        assertTrue(ru.createNewFile());
        assertTrue(en.createNewFile());
        // One call must remove the files for both languages.
        slide.deleteImageLocalFile(context);
        assertFalse(ru.exists());
        assertFalse(en.exists());
    }
}
