/*
 * Tests RegistrationActivity and PasswordResetActivity against the fixture server. Submitted forms
 * must reach the server, and missing fields must be refused before any request is sent. One test
 * holds AsyncTask's serial queue so that the screen can be recreated while the registration
 * request is pending, then checks that the progress dialog closes once the request runs.
 */
package com.dranomex.leader.biot.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

/** Registration and password reset, both against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    @Rule
    public BackendFixture backend = new BackendFixture();

    /**
     * Sets the field's text directly, as typing would leave it.
     */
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

        // The confirmation dialog must appear and the server must now hold the user with the typed
        // last name.
        Screens.assertDialogShows(activity.getString(R.string.add_user_ok));
        assertNotNull(backend.server().user("new.visitor@expo.example"));
        assertEquals("Petrov", backend.server().user("new.visitor@expo.example").get("lastname").getAsString());
    }

    @Test
    public void turningTheScreenWhileRegisteringDoesNotLeaveTheProgressShowing() throws Exception {
        // Holds AsyncTask's queue so the request is still running when the screen is recreated.
        CountDownLatch hold = new CountDownLatch(1);
        // A blocking task is queued first on SERIAL_EXECUTOR, so the registration task waits
        // behind it until the latch is released; an interrupt only restores the thread's flag.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ActivityController<RegistrationActivity> controller = Robolectric.buildActivity(RegistrationActivity.class).setup();
        type(controller.get(), R.id.editEmail, "new.visitor@expo.example");
        type(controller.get(), R.id.editFirstName, "Ivan");
        type(controller.get(), R.id.editLastName, "Petrov");
        controller.get().findViewById(R.id.view_submit).performClick();
        // recreate destroys and rebuilds the activity while the request is still waiting.
        controller.recreate();
        // The latest dialog is the progress dialog, which must still show after the recreate.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        hold.countDown();
        // Once released, the request runs, and waitUntil polls until that dialog is dismissed; a
        // dialog left showing would keep the wait going.
        Screens.waitUntil(() -> !progress.isShowing());
        assertNotNull(backend.server().user("new.visitor@expo.example"));
    }

    @Test
    public void missingLastNameIsRefusedWithoutAsking() {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(activity, R.id.editEmail, "new.visitor@expo.example");
        type(activity, R.id.editFirstName, "Ivan");
        activity.findViewById(R.id.view_submit).performClick();

        Screens.assertDialogShows(activity.getString(R.string.error_reqfields));
        // A missing last name must stop any add_user request.
        assertTrue(backend.server().received("add_user").isEmpty());
    }

    @Test
    public void passwordResetReachesTheServer() {
        // The EMAIL extra pre-fills the reset form, so the user only taps submit.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordResetActivity.class)
                .putExtra("EMAIL", BackendFixture.VISITOR_LOGIN);
        PasswordResetActivity activity = Robolectric.buildActivity(PasswordResetActivity.class, intent).setup().get();
        activity.findViewById(R.id.view_submit).performClick();

        Screens.assertDialogShows(activity.getString(R.string.reset_password_ok));
        // Exactly one password reset is recorded by the server.
        assertEquals(1, backend.server().held("password_resets").size());
    }

    @Test
    public void passwordResetWithoutEmailIsRefusedWithoutAsking() {
        PasswordResetActivity activity = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        activity.findViewById(R.id.view_submit).performClick();

        Screens.assertDialogShows(activity.getString(R.string.error_reqfields));
        // Without an e-mail, no reset_password request may be sent.
        assertTrue(backend.server().received("reset_password").isEmpty());
    }
}
