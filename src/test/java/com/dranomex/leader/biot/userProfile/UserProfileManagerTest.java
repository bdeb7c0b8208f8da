/*
 * Tests UserProfileManager's load, save and clear against the UserProfile singleton, with storage
 * from the Robolectric application. Each test first sets or clears fields on the shared instance,
 * then runs a manager and reads the same instance back. The tests therefore rely on resetting that
 * shared state at their start rather than on a fresh object.
 */
package com.dranomex.leader.biot.userProfile;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserProfileManagerTest {

    @Test
    public void loadWithNothingStoredGivesEmptyLoginAndPassword() {
        UserProfile profile = UserProfile.getInstance();
        // Nulls here mean a profile with nothing in it; load must replace absent stored values
        // with empty strings rather than keep the nulls.
        profile.setLogin(null);
        profile.setPassword(null);

        new UserProfileManager(RuntimeEnvironment.getApplication()).load();

        // StartActivity calls isEmpty() on both and every screen builds the database name from the login.
        assertEquals("", profile.getLogin());
        assertEquals("", profile.getPassword());
        // The GUID follows the login ('@' becomes _at_ and '.' becomes _dot_, as the second test
        // shows), so it is empty here too.
        assertEquals("", profile.getUserGuid());
    }

    @Test
    public void savedProfileLoadsBackInBothLanguagesAndClearEmptiesIt() {
        Application app = RuntimeEnvironment.getApplication();
        UserProfile profile = UserProfile.getInstance();
        profile.clear();
        // The last name is set once while the language is RU and once while it is en, so the
        // profile holds one value per language and a save must keep both.
        profile.setLang("RU");
        profile.setLogin("ivan@mail.ru");
        profile.setPassword("secret");
        profile.setId(42);
        profile.setLastName("Иванов");
        profile.setCountryId(7);
        profile.setLang("en");
        profile.setLastName("Ivanov");
        new UserProfileManager(app).save();

        profile.clear();
        new UserProfileManager(app).load();

        assertEquals("ivan_at_mail_dot_ru", profile.getUserGuid());
        assertEquals("secret", profile.getPassword());
        assertEquals(42, profile.getId());
        assertEquals(7, profile.getCountryId());
        assertEquals("Ivanov", profile.getLastName());
        assertEquals("en", profile.getLang());
        // Switching back to RU must bring back the Russian last name, which shows that the value
        // for the other language also survived the save and load.
        profile.setLang("RU");
        assertEquals("Иванов", profile.getLastName());

        // clear empties the in-memory profile at once and also the stored copy, since the load
        // that follows finds nothing.
        new UserProfileManager(app).clear();
        assertEquals("", profile.getLogin());
        new UserProfileManager(app).load();
        assertEquals("", profile.getLogin());
        assertEquals("", profile.getPassword());
        assertEquals(0, profile.getId());
    }
}
