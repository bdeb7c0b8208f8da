/*
 * Checks where the splash screen sends the user. splash builds StartActivity and advances the main
 * looper one second so its delayed routing runs; each test then reads the next started activity.
 * With no sync, the user goes to login and the splash finishes. After a manager sync with two
 * expositions, the splash opens the exposition list and starts the SYNC_DATA service.
 */
package com.dranomex.leader.biot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dranomex.leader.biot.login.LoginActivity;
import com.dranomex.leader.biot.service.ServiceDranomexApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Rule
    public BackendFixture backend = new BackendFixture();

    private StartActivity splash() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // idleFor moves the looper clock forward one second, running tasks due now and tasks
        // posted with delays of up to that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return activity;
    }

    @Test
    public void splashRoutesNewUserToLogin() {
        StartActivity activity = splash();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void syncedUserWithTwoExpositionsGoesToTheListAndStartsSync() throws Exception {
        backend.syncAsManager();

        StartActivity activity = splash();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpositionsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ServiceDranomexApi.SYNC_DATA,
                shadowOf(activity).getNextStartedService().getStringExtra(ServiceDranomexApi.COMMAND_NAME));
    }
}
