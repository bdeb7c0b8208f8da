/*
 * Tests LoginActivity against the fixture server. A successful sign-in starts the
 * GET_NEXT_EXPOSITIONS service, and the test runs that command through the fixture. The activity
 * then finishes and opens MainActivity for a visitor or ExpositionsActivity for a manager, the two
 * accounts covered here. Refused sign-ins show a dialog and start nothing, a forced-logout intent
 * shows its message, and the two links open registration and password reset.
 */
package com.dranomex.leader.biot.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dranomex.leader.biot.BackendFixture;
import com.dranomex.leader.biot.ExpositionsActivity;
import com.dranomex.leader.biot.MainActivity;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.Screens;
import com.dranomex.leader.biot.service.ServiceDranomexApi;
import com.dranomex.leader.biot.userProfile.UserProfile;
import com.dranomex.leader.biot.userProfile.UserProfileManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public BackendFixture backend = new BackendFixture();

    /**
     * Fills in both fields and taps submit without waiting, so each caller checks the outcome
     * itself.
     */
    private LoginActivity signIn(String login, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editLogin)).setText(login);
        ((EditText) activity.findViewById(R.id.editPassword)).setText(password);
        activity.findViewById(R.id.view_submit).performClick();
        return activity;
    }

    /** Signs in, runs the exposition sync the screen starts and returns the screen it opens next. */
    private Intent signInAndSync(String login, String password) {
        LoginActivity activity = signIn(login, password);
        // The service start follows the login reply, so this waits until a start request has been
        // queued.
        Screens.waitUntil(() -> shadowOf(activity).peekNextStartedService() != null);
        assertEquals(ServiceDranomexApi.GET_NEXT_EXPOSITIONS,
                shadowOf(activity).getNextStartedService().getStringExtra(ServiceDranomexApi.COMMAND_NAME));

        // Robolectric only records started services without running them, so the fixture runs the
        // command itself, and its reply drives the activity's navigation.
        backend.runCommand(ServiceDranomexApi.GET_NEXT_EXPOSITIONS);

        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void visitorWithOneExpositionLandsInMainActivityWithSavedProfile() {
        Intent next = signInAndSync(BackendFixture.VISITOR_LOGIN, BackendFixture.VISITOR_PASSWORD);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The -1 default makes a missing exposition_id extra fail the assertion.
        assertEquals(1L, next.getLongExtra("exposition_id", -1));
        // The profile singleton is cleared and then loaded from storage, so the checks read what
        // was saved rather than what stayed in memory.
        UserProfile.getInstance().clear();
        new UserProfileManager(RuntimeEnvironment.getApplication()).load();
        assertEquals(BackendFixture.VISITOR_LOGIN, UserProfile.getInstance().getLogin());
        assertEquals(BackendFixture.VISITOR_PASSWORD, UserProfile.getInstance().getPassword());
        // The expected last name comes from the server's own user record.
        assertEquals(backend.server().user(BackendFixture.VISITOR_LOGIN).get("lastname").getAsString(),
                UserProfile.getInstance().getLastName());
    }

    @Test
    public void managerWithTwoExpositionsLandsOnTheList() {
        Intent next = signInAndSync(BackendFixture.MANAGER_LOGIN, BackendFixture.MANAGER_PASSWORD);

        assertEquals(ExpositionsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        LoginActivity activity = signIn(BackendFixture.VISITOR_LOGIN, "wrong-password");

        // The server's message is shown word for word.
        Screens.assertDialogShows("Wrong login or password");
        assertFalse(activity.isFinishing());
        // After a refusal, no service and no activity may be started.
        assertNull(shadowOf(activity).getNextStartedService());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyPasswordIsRefusedWithoutAsking() {
        LoginActivity activity = signIn(BackendFixture.VISITOR_LOGIN, "");

        Screens.assertDialogShows(activity.getString(R.string.error_reqfields));
        // An empty password must be rejected before any login request is sent.
        assertTrue(backend.server().received("login").isEmpty());
    }

    @Test
    public void forcedLogoutShowsTheServerMessage() {
        // These two extras make the screen show the given message as a forced logout.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("LOGOUT_FLAG", true)
                .putExtra("LOGOUT_MESSAGE", "Session expired");
        Robolectric.buildActivity(LoginActivity.class, intent).setup();

        Screens.assertDialogShows("Session expired");
    }

    @Test
    public void linksOpenRegistrationAndPasswordResetWithTypedLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editLogin)).setText("someone@expo.example");

        activity.findViewById(R.id.registrationButton).performClick();
        assertEquals(RegistrationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.passwordResetButton).performClick();
        Intent reset = shadowOf(activity).getNextStartedActivity();
        assertEquals(PasswordResetActivity.class.getName(), reset.getComponent().getClassName());
        // The typed login is passed to the reset screen as the EMAIL extra.
        assertEquals("someone@expo.example", reset.getStringExtra("EMAIL"));
    }
}
