/*
 * Exercises four providers over queued rows in a Robolectric SQLite database that is opened before
 * each test and closed after it. The message queue is filled through its provider. Meeting
 * statuses, visits and profiles are inserted as raw ContentValues under the column names the
 * providers read, so each test also pins the mapping from columns to getters. Each test reads its
 * rows back, checks the fields, deletes by the row id the provider reported and checks what is
 * left.
 */
package com.dranomex.leader.biot.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.biot.helpers.DranomexDatabaseOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The upload queues: what is queued is read back in order and leaves the queue once deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueProvidersTest {

    /**
     * Kept so that tearDown can close the database the tests opened.
     */
    private DranomexDatabaseOpenHelper mHelper;
    private SQLiteDatabase mDb;

    @Before
    public void setUp() {
        mHelper = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "queues_user");
        mDb = mHelper.getWritableDatabase();
    }

    @After
    public void tearDown() {
        mHelper.close();
    }

    @Test
    public void supportMessagesAreQueuedAndRemoved() {
        // Both inserts carry only a message text, and selectAll must return them in insertion
        // order, first before second.
        AddMessageProvider provider = new AddMessageProvider(mDb, "ru");
        AddMessage first = new AddMessage();
        first.setMessage("first");
        provider.insert(first);
        AddMessage second = new AddMessage();
        second.setMessage("second");
        provider.insert(second);

        ArrayList<AddMessage> queued = provider.selectAll();
        assertEquals(2, queued.size());
        assertEquals("first", queued.get(0).getMessage());

        // The id is taken from the selected row, so the delete uses whatever id the database
        // assigned at insert.
        provider.deleteById(queued.get(0).getId());
        queued = provider.selectAll();
        assertEquals(1, queued.size());
        assertEquals("second", queued.get(0).getMessage());
    }

    @Test
    public void meetStatusesAreReadAndRemoved() {
        ContentValues values = new ContentValues();
        values.put("internal_meet_id", 3);
        values.put("status_id", 2);
        values.put("message", "done");
        // Here datecheck is stored as a long and must come back unchanged from getDateCheck.
        values.put("datecheck", 1700000000000L);
        mDb.insert("SetMeetStatuses", null, values);

        SetMeetStatusProvider provider = new SetMeetStatusProvider(mDb, "ru");
        ArrayList<SetMeetStatus> queued = provider.selectAll();
        assertEquals(1, queued.size());
        SetMeetStatus status = queued.get(0);
        assertEquals(3, status.getInternalMeetId());
        assertEquals(2, status.getStatus());
        assertEquals("done", status.getMessage());
        assertEquals(1700000000000L, status.getDateCheck());

        provider.delete(status.getId());
        assertTrue(provider.selectAll().isEmpty());
    }

    @Test
    public void visitsAreReadAndRemoved() {
        ContentValues values = new ContentValues();
        values.put("cardkey", "4600000000017-7");
        // For visits, datecheck is a text value and getDateCheck returns it verbatim.
        values.put("datecheck", "2026-12-18 10:00:00");
        values.put("expoId", 7);
        values.put("compId", 9);
        // items holds several ids as one comma-separated string, and getItems returns that same
        // string.
        values.put("items", "1,2");
        mDb.insert("AddVisits", null, values);

        AddVisitProvider provider = new AddVisitProvider(mDb);
        ArrayList<AddVisit> queued = provider.selectAll();
        assertEquals(1, queued.size());
        AddVisit visit = queued.get(0);
        assertEquals("4600000000017-7", visit.getCardKey());
        assertEquals("2026-12-18 10:00:00", visit.getDateCheck());
        assertEquals(7, visit.getExpositionId());
        assertEquals(9, visit.getCompId());
        assertEquals("1,2", visit.getItems());

        provider.deleteById(visit.getId());
        assertTrue(provider.selectAll().isEmpty());
    }

    @Test
    public void profilesAreReadAndRemoved() {
        ContentValues values = new ContentValues();
        // Each of these profile text columns gets an empty string so the row has a value in all of
        // them. Only the card key, last name and exposition id are checked.
        for (String column : new String[]{"datecheck", "firstname", "secondname", "email",
                "mobile_phone", "city", "company", "phone", "post", "email_biz", "website"}) {
            values.put(column, "");
        }
        values.put("card_key", "4600000000017-7");
        values.put("lastname", "Петрова");
        values.put("language", "ru");
        values.put("exposition_id", 7);
        mDb.insert("Profiles", null, values);

        ProfileProvider provider = new ProfileProvider(mDb, "ru");
        // Profiles are read with selectAllProfiles, and delete takes the row id that it reports.
        ArrayList<Profile> queued = provider.selectAllProfiles();
        assertEquals(1, queued.size());
        Profile profile = queued.get(0);
        assertEquals("4600000000017-7", profile.getCardKey());
        assertEquals("Петрова", profile.getLastName());
        assertEquals(7, profile.getExpositionId());

        provider.delete(profile.getId());
        assertTrue(provider.selectAllProfiles().isEmpty());
    }
}
