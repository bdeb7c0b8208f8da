/*
 * Tests ExpoProgramItemProvider with program items stored in setUp, one speaker from
 * SpeakerProvider and favourites from FavProgramProvider, all on one database. Items 101 and 102
 * belong to exposition 10 and item 201 to exposition 20. Queries by exposition return items by
 * start time, with speakers joined from a comma-separated id list, lower-case search text and
 * favourite marks per exposition. The third test covers the calendar event id kept through update,
 * and deletion per exposition.
 */
package com.dranomex.leader.biot.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.biot.helpers.DranomexDatabaseOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ExpoProgramItemProviderTest {

    private SQLiteDatabase mDb;
    /**
     * Built with "EN" and shared by every test, so localized getters prefer English fields.
     */
    private ExpoProgramItemProvider mProvider;

    @Before
    public void setUp() {
        mDb = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "program").getWritableDatabase();
        Speaker speaker = new Speaker(1);
        speaker.setName("Сергей Орлов");
        speaker.setNameEn("Sergey Orlov");
        // Speaker 1 is the only stored speaker.
        new SpeakerProvider(mDb, "RU").insertOrReplace(speaker);

        mProvider = new ExpoProgramItemProvider(mDb, "EN");
        // Item 101 starts at 2000, later than item 102 at 1000, so it comes second by start time.
        // Its speakers list mixes a stored id, an unknown id and a non-number.
        mProvider.insertOrReplace(item(101, 10, 2_000L, "Открытие", "Opening", "Зал А", "1,99,x"));
        // Empty English name and null hall: the localized name falls back to Russian and the hall
        // reads as empty.
        mProvider.insertOrReplace(item(102, 10, 1_000L, "Регистрация", "", null, ""));
        mProvider.insertOrReplace(item(201, 20, 1_000L, "Семинар", "Seminar", "Зал Б", null));
    }

    /**
     * The end is the start plus one hour in milliseconds.
     */
    private static ExpoProgramItem item(long id, long expoId, long start, String name, String nameEn,
                                        String hall, String speakers) {
        ExpoProgramItem item = new ExpoProgramItem("RU", id);
        item.setExpositionId(expoId);
        item.setDateStart(start);
        item.setDateEnd(start + 3_600_000L);
        item.setName(name);
        item.setNameEn(nameEn);
        item.setHallName(hall);
        item.setSpeakersList(speakers);
        return item;
    }

    @Test
    public void favouritesFollowFavProgramsPerExposition() {
        FavProgramProvider favourites = new FavProgramProvider(mDb, "EN");
        // FavProgr(exposition, program item).
        favourites.replace(new FavProgr(10, 101));
        favourites.replace(new FavProgr(20, 201));
        // A second row for the same pair replaces the first.
        favourites.replace(new FavProgr(10, 101));
        assertEquals(2, favourites.selectAll().size());

        ArrayList<ExpoProgramItem> expo10 = mProvider.selectFavoritesByExpoId(10);
        assertEquals(1, expo10.size());
        assertEquals(101L, expo10.get(0).getId());
        assertTrue(expo10.get(0).isFavorite(10));
        assertFalse(expo10.get(0).isFavorite(20));

        // Favourites of every exposition, keyed by item id.
        HashMap<Long, ExpoProgramItem> all = mProvider.selectFavorite();
        assertEquals(2, all.size());
        assertEquals(20L, all.get(201L).getExpositionId());

        favourites.deleteByExpoProgramId(10, 101);
        assertTrue(mProvider.selectFavoritesByExpoId(10).isEmpty());
        // Index 1 is item 101 by start time; after the delete it is no longer a favourite in
        // exposition 10.
        assertFalse(mProvider.selectByExpoId(10).get(1).isFavorite(10));
    }

    @Test
    public void itemsComeByStartTimeWithSpeakersAndSearchText() {
        ArrayList<ExpoProgramItem> items = mProvider.selectByExpoId(10);
        assertEquals(2, items.size());
        assertEquals(102L, items.get(0).getId());
        assertEquals("Регистрация", items.get(0).getNameLocalized());
        assertEquals("", items.get(0).getHallNameLocalized());

        ExpoProgramItem opening = items.get(1);
        assertEquals("Opening", opening.getNameLocalized());
        // The local start date keeps the stored milliseconds as its time value.
        assertEquals(2_000L, opening.getLocalDateStart().getTime());
        // Unknown (99) and malformed (x) speaker ids are skipped.
        assertEquals(1, opening.getSpeakers().size());
        // The search text is lower case and includes the English speaker name and the hall name.
        assertTrue(opening.getSearchString().contains("sergey orlov"));
        assertTrue(opening.getSearchString().contains("зал а"));
        assertFalse(items.get(0).getSearchString().contains("sergey"));
    }

    @Test
    public void calendarEventIdIsKeptByUpdateAndMissingReadsNegative() {
        // selectAll is keyed by item id.
        ExpoProgramItem item = mProvider.selectAll().get(201L);
        // An item whose calendar event id was never set reads -1.
        assertEquals(-1L, item.getCalendarEventId());

        // 0 is a real stored value, distinct from the missing -1, and update keeps it; update
        // returns one changed row.
        item.setCalendarEventId(0);
        assertEquals(1, mProvider.update(item));
        assertEquals(0L, mProvider.selectAll().get(201L).getCalendarEventId());

        // Maps each item id to its exposition id.
        assertEquals(Long.valueOf(201L), mProvider.selectExpoIdMap().get(201L));
        mProvider.deleteByExpoId(20);
        assertFalse(mProvider.hasExpoProgramItems(20));
        assertTrue(mProvider.hasExpoProgramItems(10));
    }
}
