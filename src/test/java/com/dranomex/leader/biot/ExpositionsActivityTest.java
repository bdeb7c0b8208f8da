/*
 * Robolectric tests of ExpositionsActivity on visitor data. The @Before syncs, opens the activity,
 * lets 100 ms of main-looper time pass and keeps the list for each test. The tests drive the
 * toolbar search and the dialog for an exposition the visitor is not registered for. In that
 * dialog both the refresh path and the promo-code path start a service command that the test then
 * runs against the fixture's server with runCommand. The last test logs out through the toolbar
 * menu.
 */
package com.dranomex.leader.biot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.login.LoginActivity;
import com.dranomex.leader.biot.service.ServiceDranomexApi;
import com.dranomex.leader.biot.userProfile.UserProfile;
import com.dranomex.leader.biot.userProfile.UserProfileManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The visitor's list: the seed holds two expositions, the visitor is registered for the first. */
@RunWith(RobolectricTestRunner.class)
public class ExpositionsActivityTest {

    @Rule
    public BackendFixture backend = new BackendFixture();

    private ExpositionsActivity mActivity;
    private RecyclerView mList;

    @Before
    public void openList() throws Exception {
        backend.syncAsVisitor();
        mActivity = Robolectric.buildActivity(ExpositionsActivity.class).setup().get();
        // idleFor advances the looper clock by 100 ms, so tasks due within that time run as well,
        // not only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        mList = mActivity.findViewById(R.id.expositionsRecyclerView);
    }

    private Toolbar toolbar() {
        return mActivity.findViewById(R.id.toolbar);
    }

    /** Taps the list row showing this exposition name. */
    private void tapExposition(String name) {
        // Measuring and laying out at 720x1280 makes the list create its row views; without this,
        // getChildCount can be 0 and no row would match.
        mList.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 720, 1280);
        // Only rows that were laid out are searched; a name that is not among them ends in the
        // AssertionError.
        for (int i = 0; i < mList.getChildCount(); i++) {
            TextView nameView = mList.getChildAt(i).findViewById(R.id.nameTextView);
            if (nameView.getText().toString().equals(name)) {
                mList.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("No row " + name);
    }

    @Test
    public void searchTextFiltersTheList() {
        assertEquals(2, mList.getAdapter().getItemCount());
        SearchView searchView = (SearchView) toolbar().getMenu().findItem(R.id.action_search).getActionView();

        // With submit false the query still filters the list; "pharm" leaves one of the two
        // expositions.
        searchView.setQuery("pharm", false);
        assertEquals(1, mList.getAdapter().getItemCount());

        // A query with no match empties the adapter and shows the empty-search text.
        searchView.setQuery("no such event", false);
        assertEquals(0, mList.getAdapter().getItemCount());
        assertEquals(mActivity.getString(R.string.text_empty_search),
                ((TextView) mActivity.findViewById(R.id.emptyText)).getText().toString());
    }

    @Test
    public void tapOnUnregisteredExpositionOffersRegisterRefreshAndPromoCode() {
        tapExposition("ФармФорум 2030");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // For an unregistered exposition all four buttons must be visible.
        for (int id : new int[]{R.id.registerButton, R.id.refreshRegistrationButton, R.id.promocodeButton, R.id.cancelButton}) {
            assertTrue(dialog.findViewById(id).isShown());
        }

        // Refresh asks the server again; still not registered, so support is offered.
        dialog.findViewById(R.id.refreshRegistrationButton).performClick();
        // The refresh only queues a service command. No server answer arrives until runCommand
        // executes it.
        assertEquals(ServiceDranomexApi.REFRESH_NEXT_EXPOSITIONS_ONLY,
                shadowOf(mActivity).getNextStartedService().getStringExtra(ServiceDranomexApi.COMMAND_NAME));
        backend.runCommand(ServiceDranomexApi.REFRESH_NEXT_EXPOSITIONS_ONLY);
        // The visitor is still not registered after the refresh, so the failure dialog is shown.
        Screens.assertDialogShows(mActivity.getString(R.string.registration_refresh_failure));
    }

    @Test
    public void acceptedPromoCodeOpensTheExposition() {
        tapExposition("ФармФорум 2030");
        ShadowDialog.getLatestDialog().findViewById(R.id.promocodeButton).performClick();

        AlertDialog promo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) promo.findViewById(R.id.promocodeEditText)).setText("PHARM2030");
        promo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The service is started only after a delay, so the test waits until one is queued before
        // reading its command.
        Screens.waitUntil(() -> shadowOf(mActivity).peekNextStartedService() != null);
        assertEquals(ServiceDranomexApi.GET_NEXT_EXPOSITIONS,
                shadowOf(mActivity).getNextStartedService().getStringExtra(ServiceDranomexApi.COMMAND_NAME));
        // After the code is accepted, this refresh runs; the second tap then opens MainActivity
        // for exposition 2 instead of the dialog.
        backend.runCommand(ServiceDranomexApi.GET_NEXT_EXPOSITIONS);

        tapExposition("ФармФорум 2030");
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2L, next.getLongExtra("exposition_id", -1));
    }

    @Test
    public void exitLogsOutToLoginAndClearsTheProfile() {
        // Triggers the exit item; the positive button of the confirmation dialog then logs out.
        toolbar().getMenu().performIdentifierAction(R.id.nav_exit, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
        // The profile is loaded again before its login is read, and the login is expected to be
        // empty.
        new UserProfileManager(RuntimeEnvironment.getApplication()).load();
        assertEquals("", UserProfile.getInstance().getLogin());
    }
}
