/*
 * Tests that CodeUserProfile parses the JSON reply held as its message into full name, company,
 * post and lower-case search text. It also tests that CodeUserProfileProvider keeps one row per
 * code and exposition. The second test covers a reply with only FIO and no visitor status, then a
 * message that is not JSON at all.
 */
package com.dranomex.leader.biot.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.biot.helpers.DranomexDatabaseOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CodeUserProfileTest {

    /**
     * RECORDITEMS holds the values read by calcValues. Secondname is empty, so the full name is
     * first and last name joined by one space.
     */
    private static final String PROFILE_JSON = "{\"RES\":\"OK\","
            + "\"FIELDNAMES\":{\"firstname\":\"Имя\",\"lastname\":\"Фамилия\",\"company\":\"Компания\",\"post\":\"Должность\"},"
            + "\"RECORDITEMS\":{\"firstname\":\"Анна\",\"secondname\":\"\",\"lastname\":\"Петрова\","
            + "\"company\":\"ООО Ромашка\",\"post\":\"Директор\",\"email\":\"a@example.org\",\"visitor_status_id\":\"2\"}}";

    @Test
    public void calcValuesFillsNameCompanyPostAndSearchTextAndIsStoredPerCode() {
        CodeUserProfile profile = new CodeUserProfile();
        profile.setVisitorStatusId(CodeUserProfile.EXHIBITOR_STATUS_ID);
        profile.setMessage(PROFILE_JSON);
        // Parsing reads only the message set above; the exposition id and code set after it are
        // the key the provider stores and selects by.
        profile.calcValues();
        profile.setExpositionId(7);
        profile.setCode("4600000000017-7");

        assertEquals("Анна Петрова", profile.getFullName());
        assertEquals("ООО Ромашка", profile.getCompany());
        assertEquals("Директор", profile.getPost());
        // The search text is lower case, so it contains "петрова" although the record has
        // "Петрова".
        assertTrue(profile.getSearchText().contains("петрова"));
        assertTrue(profile.getSearchText().contains("ромашка"));

        DranomexDatabaseOpenHelper helper = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "codes_user");
        SQLiteDatabase db = helper.getWritableDatabase();
        CodeUserProfileProvider provider = new CodeUserProfileProvider(db, "ru");
        provider.insertOrReplace(profile);
        // A second reply for the same code replaces the row.
        provider.insertOrReplace(profile);

        // The lookup needs both code and exposition: the same code under exposition 8 gives null.
        CodeUserProfile stored = provider.select("4600000000017-7", 7);
        assertEquals("Анна Петрова", stored.getFullName());
        assertEquals(PROFILE_JSON, stored.getMessage());
        // The visitor status set before storing survives the round trip, so the stored profile is
        // still an exhibitor.
        assertTrue(stored.isExhibitor());
        assertEquals(null, provider.select("4600000000017-7", 8));
        helper.close();
    }

    @Test
    public void calcValuesFallsBackToFioAndIgnoresBrokenMessage() {
        CodeUserProfile profile = new CodeUserProfile();
        // With no firstname or lastname keys, the full name falls back to FIO. The missing company
        // reads as an empty string, and since no visitor status was set the status is unknown.
        profile.setMessage("{\"FIELDNAMES\":{},\"RECORDITEMS\":{\"FIO\":\"Иванов И. И.\"}}");
        profile.calcValues();
        assertEquals("Иванов И. И.", profile.getFullName());
        assertEquals("", profile.getCompany());
        assertTrue(profile.isUnknownStatus());
        assertFalse(profile.isExhibitor());

        // A message that cannot be parsed resets the full name to empty instead of keeping "Иванов
        // И. И.".
        profile.setMessage("not json");
        profile.calcValues();
        assertEquals("", profile.getFullName());
    }
}
