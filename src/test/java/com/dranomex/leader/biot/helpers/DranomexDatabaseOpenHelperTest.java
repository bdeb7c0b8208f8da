package com.dranomex.leader.biot.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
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
        assertEquals(85, db.getVersion());

        ContentValues values = new ContentValues();
        values.put("name", "SERVER_DT");
        values.put("value", "12345");
        assertTrue(db.insert("Params", null, values) > 0);

        try (Cursor cursor = db.rawQuery("SELECT value FROM Params WHERE name = ?", new String[]{"SERVER_DT"})) {
            assertTrue(cursor.moveToFirst());
            assertEquals("12345", cursor.getString(0));
        }
        helper.close();
    }
}
