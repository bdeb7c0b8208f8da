/*
 * Robolectric tests for two table providers, each test on a database opened through
 * DranomexDatabaseOpenHelper under its own name. The broadcast test stores two rows for exposition
 * 10. It checks lookup by page link, by id and by exposition, the localized name and link, and
 * deletion. The rubricator test stores five company-to-directory rows and checks that one
 * company's rubrics come back grouped under the parent ids asked for.
 */
package com.dranomex.leader.biot.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.biot.helpers.DranomexDatabaseOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;

@RunWith(RobolectricTestRunner.class)
public class BroadcastAndRubricatorProvidersTest {

    /**
     * Opens a writable database under the given name; the helper is not kept, so it is never
     * closed.
     */
    private SQLiteDatabase openDb(String name) {
        return new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), name).getWritableDatabase();
    }

    @Test
    public void broadcastIsFoundByProgramLinkAndById() {
        // Built with "EN", so localized getters prefer the English fields: the name comes back as
        // "Stream".
        BroadcastProvider provider = new BroadcastProvider(openDb("broadcasts"), "EN");
        Broadcast hall = new Broadcast("RU", 5);
        hall.setExpositionId(10);
        hall.setName("Трансляция");
        hall.setNameEn("Stream");
        hall.setLink("https://video.example/ru");
        hall.setPageLink("https://expo.example/program/7");
        provider.insertOrReplace(hall);
        Broadcast other = new Broadcast("RU", 6);
        other.setExpositionId(10);
        // The assertions below expect this row, with ordering -1, ahead of id 5, whose ordering is
        // left at its default.
        other.setOrdering(-1);
        provider.insertOrReplace(other);

        Broadcast found = provider.selectByPageLink("https://expo.example/program/7");
        assertEquals(5L, found.getId());
        assertEquals("Stream", found.getLocalizedName());
        // No English link: the base link is used.
        assertEquals("https://video.example/ru", provider.selectByInternal(found.getId()).getLinkLocalized());
        // Program items without a link match no broadcast, even one with an empty page link.
        assertNull(provider.selectByPageLink(""));
        // 7 appears only inside a page link, never as an id, so the lookup by id finds nothing.
        assertNull(provider.selectByInternal(7));

        assertEquals(6L, provider.selectByExpositionId(10).get(0).getId());
        // The check is per exposition: 10 has rows and 20 has none.
        assertTrue(provider.hasBroadcasts(10));
        assertFalse(provider.hasBroadcasts(20));
        provider.deleteAll();
        assertFalse(provider.hasBroadcasts(10));
    }

    @Test
    public void companyRubricsAreGroupedByTheExpositionsCategories() {
        RubricatorProvider provider = new RubricatorProvider(openDb("rubricators"), "RU");
        long id = 1;
        // Each row is {companyId, directoryPid, directoryId}. Company 7 has rubrics under parents
        // 100, 200 and 300, and company 8 has one under 100.
        long[][] rows = {{7, 100, 101}, {7, 100, 102}, {7, 200, 201}, {7, 300, 301}, {8, 100, 103}};
        for (long[] row : rows) {
            Rubricator rubricator = new Rubricator();
            rubricator.setId(id++);
            rubricator.setCompanyId(row[0]);
            rubricator.setDirectoryPid(row[1]);
            rubricator.setDirectoryId(row[2]);
            provider.insertOrReplace(rubricator);
        }

        // Parent 300 is not requested and rubric 103 belongs to company 8, so the map holds two
        // keys: 100 -> {101, 102} and 200 -> {201}.
        HashMap<Long, HashSet<Long>> rubrics = provider.selectByCompanyId(7, new LinkedHashSet<>(Arrays.asList(100L, 200L)));
        assertEquals(2, rubrics.size());
        assertEquals(new HashSet<>(Arrays.asList(101L, 102L)), rubrics.get(100L));
        assertEquals(new HashSet<>(Arrays.asList(201L)), rubrics.get(200L));
        // An empty parent set gives an empty map, not every rubric of the company.
        assertTrue(provider.selectByCompanyId(7, new LinkedHashSet<Long>()).isEmpty());
    }
}
