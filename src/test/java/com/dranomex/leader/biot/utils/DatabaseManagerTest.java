/*
 * Checks that DatabaseManager.getInstance keeps one manager and one open SQLiteDatabase per user
 * name. It checks that different names get separate files, named as the name plus ".sqlite". It
 * also checks that closeDb closes the connection, so that a later getInstance reopens the same
 * file with its rows still in it.
 */
package com.dranomex.leader.biot.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void keepsOneDatabasePerUserAndReopensAfterClose() {
        Application app = RuntimeEnvironment.getApplication();

        DatabaseManager ivan = DatabaseManager.getInstance(app, "ivan_at_mail_dot_ru");
        SQLiteDatabase db = ivan.getDb();
        // A second call with the same name must return the same manager and the same connection,
        // not open the file again.
        assertSame(ivan, DatabaseManager.getInstance(app, "ivan_at_mail_dot_ru"));
        assertSame(db, DatabaseManager.getInstance(app, "ivan_at_mail_dot_ru").getDb());

        ContentValues values = new ContentValues();
        values.put("name", "SERVER_DT");
        values.put("value", "1");
        // One row in Params marks this user's file, so that the checks on separation and reopening
        // below can count it.
        db.insert("Params", null, values);

        // Another user gets another file, without the first user's rows.
        SQLiteDatabase other = DatabaseManager.getInstance(app, "anna_at_mail_dot_ru").getDb();
        assertNotSame(db, other);
        assertEquals(0, DatabaseUtils.queryNumEntries(other, "Params"));
        assertTrue(app.getDatabasePath("anna_at_mail_dot_ru.sqlite").exists());

        // Logout closes the database; the next getInstance opens the same file again.
        ivan.closeDb();
        assertFalse(db.isOpen());
        SQLiteDatabase reopened = DatabaseManager.getInstance(app, "ivan_at_mail_dot_ru").getDb();
        assertTrue(reopened.isOpen());
        // The single row inserted before the close is still there, so the reopen used the same
        // file and not a fresh one.
        assertEquals(1, DatabaseUtils.queryNumEntries(reopened, "Params"));
    }
}
