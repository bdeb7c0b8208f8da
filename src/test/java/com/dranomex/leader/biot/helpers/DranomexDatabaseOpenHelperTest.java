/*
 * Checks DranomexDatabaseOpenHelper on separate named database files, so the two tests share no
 * state. A fresh file must be created at version 85 and store a row. A file forced back to version
 * 80 must be upgraded to 85 on the next open, gaining the new tables and columns while keeping its
 * Params row.
 */
package com.dranomex.leader.biot.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DranomexDatabaseOpenHelperTest {

    @Test
    public void createsSchemaOnFreshFileAndRowReadsBack() {
        DranomexDatabaseOpenHelper helper =
                new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "fresh_user");
        SQLiteDatabase db = helper.getWritableDatabase();
        // After the helper creates the file, its version must be 85.
        assertEquals(85, db.getVersion());

        ContentValues values = new ContentValues();
        values.put("name", "SERVER_DT");
        values.put("value", "12345");
        // insert returns the new row id, or -1 if it fails.
        assertTrue(db.insert("Params", null, values) > 0);

        try (Cursor cursor = db.rawQuery("SELECT value FROM Params WHERE name = ?", new String[]{"SERVER_DT"})) {
            assertTrue(cursor.moveToFirst());
            assertEquals("12345", cursor.getString(0));
        }
        helper.close();
    }

    @Test
    public void upgradeFromVersion80AddsTheNewTablesAndColumnsAndKeepsTheRows() {
        DranomexDatabaseOpenHelper helper =
                new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "version_80_user");
        SQLiteDatabase db = helper.getWritableDatabase();
        // Back to version 80: no Visitors or AddVisits, Speakers without search_text and user_id.
        db.execSQL("DROP TABLE Visitors");
        db.execSQL("DROP TABLE AddVisits");
        db.execSQL("DROP TABLE Speakers");
        db.execSQL("CREATE TABLE Speakers (id INTEGER PRIMARY KEY, exposition_id INTEGER DEFAULT 0, name text, order_id integer default 0)");
        db.execSQL("INSERT INTO Params (name, value) VALUES ('SERVER_DT', '12345')");
        // With the version set to 80, the next open sees an old file and runs the upgrade from 80
        // to 85.
        db.setVersion(80);
        // The helper is closed so that a new helper opens the file from scratch.
        helper.close();

        db = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "version_80_user").getWritableDatabase();
        assertEquals(85, db.getVersion());
        // The row inserted before the upgrade is still there.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "Params"));
        // rawQuery throws an SQLiteException if any named table or column is missing, so preparing
        // this query is the assertion itself; the cursor is only closed.
        db.rawQuery("SELECT v.phone, s.search_text, s.user_id, a.cardkey FROM Visitors v, Speakers s, AddVisits a", null).close();
    }
}
