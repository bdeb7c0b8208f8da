/*
 * Checks that ExpositionProvider.select on an id missing from the Expositions table returns null
 * and closes the cursor it opened. The in-memory database is created with a cursor factory that
 * records every cursor it makes, so the test can inspect the first one after the call.
 */
package com.dranomex.leader.biot.providers;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpositionProviderTest {

    @Test
    public void selectOfAnUnknownIdReturnsNullAndClosesItsCursor() {
        List<Cursor> cursors = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.create((database, driver, table, query) -> {
            Cursor cursor = new SQLiteCursor(driver, table, query);
            cursors.add(cursor);
            return cursor;
        });
        db.execSQL("CREATE TABLE Expositions (_id INTEGER PRIMARY KEY)");

        assertNull(new ExpositionProvider(db, "ru").select(5));
        assertTrue(cursors.get(0).isClosed());
    }
}
