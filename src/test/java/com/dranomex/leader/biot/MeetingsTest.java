/*
 * Exercises the manager's meeting flows in MainActivity for exposition 1: creating a meeting from
 * a badge code through the SCAN dialog, the list and its search, and archiving or deleting a
 * meeting from its card. @Before syncs as manager, opens MainActivity and discards the service
 * start made on resume, so later getNextStartedService calls see only starts the test causes.
 * newMeeting drives the code dialog and runStartedSync runs the sync it started. cards reads the
 * visible list, and actOnMeeting opens a meeting card, picks a menu action and hands the card's
 * result back to MainActivity. The manager sync leaves two meetings, which the list and count
 * assertions rely on.
 */
package com.dranomex.leader.biot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.fragments.MeetsFragment;
import com.dranomex.leader.biot.service.ServiceDranomexApi;
import com.dranomex.leader.biot.utils.AuxManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The manager's meetings: a new one from a badge code (SCAN), the list with its search, archive
 * and delete handed back from the meeting card.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {

    /**
     * JUnit creates a new rule for each test, so meetings created or deleted in one test do not
     * reach another.
     */
    @Rule
    public BackendFixture backend = new BackendFixture();

    private MainActivity mActivity;

    @Before
    public void openMainScreenAsManager() throws Exception {
        backend.syncAsManager();
        // Marks the app as past its first run before building, so MainActivity opens its normal
        // screen rather than a first-run screen.
        AuxManager.getInstance(backend.context()).saveNotFirstRun();
        mActivity = Robolectric.buildActivity(MainActivity.class,
                new Intent(backend.context(), MainActivity.class).putExtra(MainActivity.EXPOSITION_ID, 1L)).setup().get();
        idle();
        // The sync the screen starts on resume.
        shadowOf(mActivity).getNextStartedService();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Name, company and date of each card the meetings list shows. */
    private List<String> cards() {
        RecyclerView recyclerView = mActivity.findViewById(R.id.meetsRecyclerView);
        // Measuring and laying out at an exact 1080 by 5000 makes the RecyclerView bind children
        // for the cards that fit in that height.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 5000);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View card = recyclerView.getChildAt(i);
            // Each card becomes "name / company". actOnMeeting finds a card by this same string,
            // so both places must use one format.
            cards.add(((TextView) card.findViewById(R.id.visitorName)).getText() + " / "
                    + ((TextView) card.findViewById(R.id.visitorCompany)).getText());
        }
        return cards;
    }

    /** Types a badge code into the dialog the SCAN item opens and creates the meeting. */
    private void newMeeting(String code) {
        BottomNavigationView bottomNavigationView = mActivity.findViewById(R.id.bottomNavigationView);
        // Clicking the scan item of the bottom navigation opens the badge-code dialog.
        bottomNavigationView.findViewById(R.id.navigation_scan).performClick();
        idle();
        // The latest dialog is cast to the androidx AlertDialog so the code field and the positive
        // button can be reached.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.codeEditText)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Runs the sync the dialog started, as the service would. */
    private void runStartedSync() {
        // Removes the recorded service start and checks that it asks for a full sync before the
        // fixture runs that sync.
        Intent service = shadowOf(mActivity).getNextStartedService();
        assertEquals(ServiceDranomexApi.SYNC_DATA, service.getStringExtra(ServiceDranomexApi.COMMAND_NAME));
        backend.runCommand(ServiceDranomexApi.SYNC_DATA);
        idle();
    }

    @Test
    public void knownBadgeCodeCreatesAnUploadedMeetingThatShowsTheVisitor() throws Exception {
        // The stand-in compares change times to the second, and the sync sends back only meetings
        // changed after the last sync began.
        Thread.sleep(1100);
        newMeeting("5000000000012");
        assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout) instanceof MeetsFragment);

        runStartedSync();

        List<Map<String, String>> added = backend.server().received("add_meet");
        assertEquals(1, added.size());
        // The request carries the badge code with "-1" appended as cart_guid, and company 11 as
        // the company the code belongs to.
        assertEquals("5000000000012-1", added.get(0).get("cart_guid"));
        assertEquals("11", added.get(0).get("company_id"));
        try (Cursor cursor = backend.db().rawQuery("SELECT meet_id, created_local FROM ManagerMeets WHERE cart_guid = ?",
                new String[]{"5000000000012-1"})) {
            assertTrue(cursor.moveToFirst());
            assertTrue(cursor.getLong(0) > 0);
            // After the sync the row holds a server meet_id above 0, and created_local is reset to
            // 0.
            assertEquals(0, cursor.getInt(1));
        }
        // cards() is evaluated twice: once for the failure message and once for the check itself.
        assertTrue(cards().toString(), cards().contains("Игорь Павлович Кузнецов / Медцентр Плюс"));
    }

    @Test
    public void unknownBadgeCodeShowsThatTheCodeIsNotRecognized() throws Exception {
        Thread.sleep(1100);
        newMeeting("9990000000001");
        runStartedSync();

        // The profile lookup sends the code with "-1" appended. Filtering on the "999" prefix
        // skips lookups for other codes the sync also requests.
        assertEquals("9990000000001-1", backend.server().received("get_code_user_profile").stream()
                .filter(p -> p.get("code").startsWith("999")).findFirst().get().get("code"));
        // An unrecognized code gives a card with this placeholder name and an empty company.
        assertTrue(cards().toString(), cards().contains("Код не распознан / "));
    }

    @Test
    public void companyCardsNewMeetingButtonOpensTheNewMeetingDialog() {
        mActivity.findViewById(R.id.bottomNavigationView).findViewById(R.id.navigation_exhibitors).performClick();
        idle();
        RecyclerView list = mActivity.findViewById(R.id.recyclerView);
        // Clicking the first exhibitor starts CompanyDetailsActivity for a result, and the test
        // builds that activity from the recorded request.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult cardRequest = shadowOf(mActivity).getNextStartedActivityForResult();
        CompanyDetailsActivity card = Robolectric.buildActivity(CompanyDetailsActivity.class, cardRequest.intent).setup().get();
        idle();

        card.findViewById(R.id.fabImageButton).performClick();
        // The card's own result code and intent are passed back to MainActivity, which reacts by
        // opening the code dialog.
        shadowOf(mActivity).receiveResult(cardRequest.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.codeEditText) != null);
    }

    @Test
    public void emptyBadgeCodeCreatesNothing() {
        // A code of a single space counts as empty: a toast appears, the meeting count stays at
        // the two from the sync, and no service start is recorded.
        newMeeting(" ");

        assertEquals("Заполните обязательные поля", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(2, backend.count("ManagerMeets"));
        assertEquals(null, shadowOf(mActivity).getNextStartedService());
    }

    @Test
    public void listShowsTheMeetingsAndTheSearchTextFiltersThem() {
        // Switches MainActivity to the meetings list. The expected order puts Orlova before
        // Ivanova.
        mActivity.showContacts();
        idle();
        assertEquals(List.of("Елена Викторовна Орлова / Городская больница", "Анна Сергеевна Иванова / Клиника Здоровье"), cards());

        MeetsFragment fragment = (MeetsFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout);
        // "КЛИНИКА" in capitals still matches the company "Клиника Здоровье", and an empty search
        // brings back both cards.
        fragment.onActionSearch("КЛИНИКА");
        assertEquals(List.of("Анна Сергеевна Иванова / Клиника Здоровье"), cards());
        fragment.onActionSearch("");
        assertEquals(2, cards().size());
    }

    /** Opens the card of the meeting with this visitor from the list and picks a menu action there. */
    private void actOnMeeting(String visitor, int menuItemId) {
        RecyclerView recyclerView = mActivity.findViewById(R.id.meetsRecyclerView);
        // indexOf gives -1 when the card is not shown. getChildAt then returns null and the click
        // fails.
        int position = cards().indexOf(visitor);
        recyclerView.getChildAt(position).performClick();
        Intent started = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(MeetExtActivity.class.getName(), started.getComponent().getClassName());

        MeetExtActivity meetExtActivity = Robolectric.buildActivity(MeetExtActivity.class, started).setup().get();
        shadowOf(meetExtActivity).clickMenuItem(menuItemId);
        // The menu action must finish the card. Its result intent is then delivered to
        // MainActivity as RESULT_OK.
        assertTrue(meetExtActivity.isFinishing());
        shadowOf(mActivity).receiveResult(started, Activity.RESULT_OK, shadowOf(meetExtActivity).getResultIntent());
        idle();
    }

    @Test
    public void archivedMeetingLeavesTheListAndStaysOnTheDevice() {
        mActivity.showContacts();
        idle();

        actOnMeeting("Анна Сергеевна Иванова / Клиника Здоровье", R.id.action_archive);

        assertEquals(List.of("Елена Викторовна Орлова / Городская больница"), cards());
        // The archived meeting stays in ManagerMeets with is_archived set to 1, even though the
        // list no longer shows it.
        try (Cursor cursor = backend.db().rawQuery("SELECT is_archived FROM ManagerMeets WHERE meet_id = 1", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getInt(0));
        }
        // Archiving is not sent: nothing is queued for the server.
        assertEquals(null, shadowOf(mActivity).getNextStartedService());
    }

    @Test
    public void deletedMeetingLeavesTheListAndItsEntriesAreDeletedOnTheServer() {
        mActivity.showContacts();
        idle();

        actOnMeeting("Анна Сергеевна Иванова / Клиника Здоровье", R.id.action_delete);

        assertEquals(List.of("Елена Викторовна Орлова / Городская больница"), cards());
        // Deleting records an upload-only service start, which the fixture then runs.
        assertEquals(ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA,
                shadowOf(mActivity).getNextStartedService().getStringExtra(ServiceDranomexApi.COMMAND_NAME));
        backend.runCommand(ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA);

        List<String> deleted = new ArrayList<>();
        for (Map<String, String> request : backend.server().received("del_meet_ext")) {
            deleted.add(request.get("meet_ext_id"));
        }
        // Both entries of meeting 1 are deleted on the server, ids 1 then 2, and no local entry of
        // that meeting remains.
        assertEquals(List.of("1", "2"), deleted);
        assertEquals(0, backend.count("ManagerMeetsExt WHERE internal_meet_id = (SELECT _id FROM ManagerMeets WHERE meet_id = 1)"));
    }
}
