package com.dranomex.leader.biot.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dranomex.leader.biot.BackendFixture;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Registration and password reset, both against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    @Rule
    public BackendFixture backend = new BackendFixture();

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void newEmailIsRegisteredAtTheServer() {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(activity, R.id.editEmail, "new.visitor@expo.example");
        type(activity, R.id.editFirstName, "Ivan");
        type(activity, R.id.editLastName, "Petrov");
        activity.findViewById(R.id.view_submit).performClick();

        Screens.assertDialogShows(activity.getString(R.string.add_user_ok));
        assertNotNull(backend.server().user("new.visitor@expo.example"));
        assertEquals("Petrov", backend.server().user("new.visitor@expo.example").get("lastname").getAsString());
    }

    @Test
    public void missingLastNameIsRefusedWithoutAsking() {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(activity, R.id.editEmail, "new.visitor@expo.example");
        type(activity, R.id.editFirstName, "Ivan");
        activity.findViewById(R.id.view_submit).performClick();

        Screens.assertDialogShows(activity.getString(R.string.error_reqfields));
        assertTrue(backend.server().received("add_user").isEmpty());
    }

    @Test
    public void passwordResetReachesTheServer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordResetActivity.class)
                .putExtra("EMAIL", BackendFixture.VISITOR_LOGIN);
        PasswordResetActivity activity = Robolectric.buildActivity(PasswordResetActivity.class, intent).setup().get();
        activity.findViewById(R.id.view_submit).performClick();

        Screens.assertDialogShows(activity.getString(R.string.reset_password_ok));
        assertEquals(1, backend.server().held("password_resets").size());
    }

    @Test
    public void passwordResetWithoutEmailIsRefusedWithoutAsking() {
        PasswordResetActivity activity = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        activity.findViewById(R.id.view_submit).performClick();

        Screens.assertDialogShows(activity.getString(R.string.error_reqfields));
        assertTrue(backend.server().received("reset_password").isEmpty());
    }
}
