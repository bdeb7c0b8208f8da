/*
 * Tests ItemProvider.search and selectById over four items from setUp: three in exposition 10, one
 * of them trashed, and one in exposition 20, plus an attachment on item 1. In these calls the
 * first search argument switches between live and trashed items, the second is the search text,
 * and the last is 10, the exposition whose items come back. The other arguments narrow or reorder
 * the two live items.
 */
package com.dranomex.leader.biot.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.biot.helpers.DranomexDatabaseOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ItemProviderTest {

    private ItemProvider mProvider;

    @Before
    public void setUp() {
        SQLiteDatabase db = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "items").getWritableDatabase();
        mProvider = new ItemProvider(db, "RU");
        // Only item 1 has an English title and an image.
        mProvider.insertOrReplace(item(1, 10, 5, "Станок ЧПУ", "CNC machine", "/img/1.png", false));
        mProvider.insertOrReplace(item(2, 10, 6, "Бетономешалка", "", "", false));
        // Item 3 is trashed, so it appears only when trashed items are asked for.
        mProvider.insertOrReplace(item(3, 10, 5, "Архивный станок", "", "", true));
        mProvider.insertOrReplace(item(4, 20, 5, "Станок", "", "", false));
        Attach attach = new Attach();
        attach.setId(50);
        attach.setItemId(1);
        attach.setFilename("spec.pdf");
        new AttachProvider(db, "RU").insertOrReplace(attach);
    }

    private static Item item(long id, long expoId, long companyId, String title, String titleEn, String image, boolean trash) {
        Item item = new Item();
        item.setId(id);
        item.setExpositionId(expoId);
        item.setCompanyId(companyId);
        item.setTitle(title);
        item.setTitleEn(titleEn);
        item.setImage(image);
        item.setTrash(trash);
        return item;
    }

    @Test
    public void searchKeepsTheExpositionsLiveItemsWithTheirAttaches() {
        // As the favourites screen calls it.
        ArrayList<ItemCard> cards = mProvider.search(false, "", 0, 0, false, 0, 0, 10);
        assertEquals(2, cards.size());
        assertEquals(2L, cards.get(0).getId());
        assertEquals(1L, cards.get(1).getId());
        assertEquals("spec.pdf", cards.get(1).getAttaches().get(0).getFilename());
        assertTrue(cards.get(0).getAttaches().isEmpty());

        // Cyrillic text matches whatever its case, because the stored search text is lower case.
        cards = mProvider.search(false, "СТАНОК", 0, 0, false, 0, 0, 10);
        assertEquals(1, cards.size());
        assertEquals(1L, cards.get(0).getId());
        // English titles are searched too: "cnc" finds item 1.
        assertEquals(1, mProvider.search(false, "cnc", 0, 0, false, 0, 0, 10).size());
        // With the first argument true, the trashed item 3 is returned.
        assertEquals(3L, mProvider.search(true, "", 0, 0, false, 0, 0, 10).get(0).getId());

        assertEquals(1, mProvider.selectById(1).getAttaches().size());
        assertNull(mProvider.selectById(9));
    }

    @Test
    public void filtersAndSortOrder() {
        // From the two live items: the fifth argument true leaves one, the seventh argument 6
        // leaves one (item 2 is the only live item with company 6), and the sixth argument 1
        // leaves none. The fourth argument 1 puts item 1 first.
        assertEquals(1, mProvider.search(false, "", 0, 0, true, 0, 0, 10).size());
        assertEquals(1, mProvider.search(false, "", 0, 0, false, 0, 6, 10).size());
        assertEquals(0, mProvider.search(false, "", 0, 0, false, 1, 0, 10).size());
        assertEquals(1L, mProvider.search(false, "", 0, 1, false, 0, 0, 10).get(0).getId());
    }
}
