/*
 * Tests DranomexParams, a name-to-value store over the Params table of the database from
 * DatabaseManager. getParam returns the caller's default for names never saved, and setParam
 * changes only this instance. saveParams writes the values so a new instance reads them back, with
 * one row per name.
 */
package com.dranomex.leader.biot.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.biot.utils.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DranomexParamsTest {

    @Test
    public void defaultUntilSavedThenSavedValueOneRowPerName() {
        SQLiteDatabase db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication(), "params_user").getDb();

        DranomexParams params = new DranomexParams(db);
        // StartActivity sends the user to login while this is null (never synced).
        assertNull(params.getParam("GET_EXPOSITIONS_LAST_UPDATE", null));
        assertEquals("0", params.getParam("DATE_LAST_UPDATE", "0"));

        params.setParam("SERVER_DT", "100");
        assertEquals("100", params.getParam("SERVER_DT", "0"));
        // Not stored until saveParams.
        assertEquals("0", new DranomexParams(db).getParam("SERVER_DT", "0"));

        params.saveParams();
        params.setParam("SERVER_DT", "200");
        params.saveParams();

        assertEquals("200", new DranomexParams(db).getParam("SERVER_DT", "0"));
        // Saving the same name twice updates its row instead of adding one, so exactly one
        // SERVER_DT row exists.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "Params", "name = ?", new String[]{"SERVER_DT"}));
    }
}
