/*
 * Tests DirectoryProvider on a small tree stored in setUp: category 1 "country" with entries 11
 * and 12, entry 111 under 11, and a separate category 2 "gender". The tests cover lookup by alias
 * and listing a category's entries depth first in a given sort, with level-prefixed titles. They
 * also cover limiting the listing to a set of ids.
 */
package com.dranomex.leader.biot.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.biot.helpers.DranomexDatabaseOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class DirectoryProviderTest {

    private SQLiteDatabase mDb;

    @Before
    public void setUp() {
        mDb = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "directories").getWritableDatabase();
        DirectoryProvider provider = new DirectoryProvider(mDb, "RU");
        // Categories have parent 0 and an alias; entries have an empty alias and point at their
        // parent's id.
        provider.insertOrReplace(entry(1, 0, "country", "Страна", "Country"));
        provider.insertOrReplace(entry(11, 1, "", "Россия", "Russia"));
        provider.insertOrReplace(entry(12, 1, "", "Армения", "Armenia"));
        // No English title, so even the English leveled title shows the Russian text.
        provider.insertOrReplace(entry(111, 11, "", "Московская область", ""));
        provider.insertOrReplace(entry(2, 0, "gender", "Пол", "Gender"));
    }

    /**
     * Builds a Directory with "RU" as its language and the given tree and title fields.
     */
    private static Directory entry(long id, long parentId, String alias, String title, String titleEn) {
        Directory directory = new Directory("RU", id);
        directory.setParentId(parentId);
        directory.setAlias(alias);
        directory.setTitle(title);
        directory.setTitleEn(titleEn);
        return directory;
    }

    /**
     * Keeps the order of the list, so results can be compared by order.
     */
    private static ArrayList<Long> ids(ArrayList<Directory> directories) {
        ArrayList<Long> ids = new ArrayList<>();
        for (Directory directory : directories) {
            ids.add(directory.getId());
        }
        return ids;
    }

    @Test
    public void categoryByAliasListsItsEntriesDepthFirstWithLevels() {
        DirectoryProvider provider = new DirectoryProvider(mDb, "EN");

        Directory country = provider.selectCategory("country");
        assertEquals(1L, country.getId());
        // With an "EN" provider getTitle returns the English title, while getTitle("RU") picks the
        // Russian one.
        assertEquals("Country", country.getTitle());
        assertEquals("Страна", country.getTitle("RU"));
        assertNull(provider.selectCategory("region"));

        // Sorted by title, the top level reads Armenia (12), then Russia (11). Entry 111 follows
        // its parent 11 rather than taking its own alphabetical place, which gives 12, 11, 111.
        ArrayList<Directory> byTitle = provider.selectAllFromCategory(country.getId(), "title");
        assertEquals(Arrays.asList(12L, 11L, 111L), ids(byTitle));
        // Second-level titles get one "— " prefix; top-level entries get none.
        assertEquals("— Московская область", byTitle.get(2).getLeveledTitle("en"));
        assertEquals("Armenia", byTitle.get(0).getLeveledTitle("en"));
        // The category's child items hold the same ids in the same order, and category 2 has no
        // entries.
        assertEquals(ids(byTitle), ids(country.getChildItems()));
        assertEquals(0, provider.select(2).getChildItems().size());
    }

    @Test
    public void onlyTheGivenIdsAreKeptButNestedOnesAreStillFound() {
        DirectoryProvider provider = new DirectoryProvider(mDb, "RU");

        // Filter set {111, 2}. Entry 111 is nested under 11 and is still found although 11 is not
        // kept. Id 2 is another category, not inside category 1, so it is not returned.
        ArrayList<Directory> kept = provider.selectAllFromCategory(1, "_id", new HashSet<>(Arrays.asList(111L, 2L)));
        assertEquals(Arrays.asList(111L), ids(kept));
        // The kept entry keeps its depth in the full tree, so it still carries the prefix.
        assertEquals("— Московская область", kept.get(0).getLeveledTitle("RU"));
        assertEquals("Россия", provider.select(11).getTitle());
        assertNull(provider.select(5));
    }
}
