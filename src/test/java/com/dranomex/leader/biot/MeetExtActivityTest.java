/*
 * Exercises MeetExtActivity for meeting 1 of a manager sync: adding a note and a file, opening an
 * image entry, clicking a file link no app can open, and changing the status. The @Before method
 * syncs, looks up the meeting's local row id and opens the activity with it. Actions meant for the
 * server only record an upload service start. runUpload checks that start and runs the upload
 * through the fixture, and the tests then read what the server received and the database rows.
 * shown lays the RecyclerView out at a fixed size so that its child views exist and can be read.
 */
package com.dranomex.leader.biot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.dialogs.ShowImageDialog;
import com.dranomex.leader.biot.service.ServiceDranomexApi;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The meeting card of a synced meeting: the visitor's card, notes and files added and uploaded,
 * a status change sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetExtActivityTest {

    @Rule
    public BackendFixture backend = new BackendFixture();

    private MeetExtActivity mActivity;
    private long mInternalMeetId;

    @Before
    public void openMeetingWithAnna() throws Exception {
        backend.syncAsManager();
        // The activity takes the local _id, not the server's meet_id 1, so the _id is read first.
        // The test fails here if the sync did not store meeting 1.
        try (Cursor cursor = backend.db().rawQuery("SELECT _id FROM ManagerMeets WHERE meet_id = 1", null)) {
            assertTrue(cursor.moveToFirst());
            mInternalMeetId = cursor.getLong(0);
        }
        mActivity = Robolectric.buildActivity(MeetExtActivity.class,
                new Intent(backend.context(), MeetExtActivity.class).putExtra(MeetExtActivity.INTERNAL_MEET_ID, mInternalMeetId))
                .setup().get();
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as dialog shows and adapter updates,
        // before the next step reads the UI.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the meeting shows: the visitor's name, then each entry's text. */
    private List<String> shown() {
        RecyclerView recyclerView = mActivity.findViewById(R.id.meetExtRecyclerView);
        // Measuring and laying out at an exact 1080 by 8000 makes the RecyclerView bind children
        // for the items that fit in that height. Items beyond that height would not be read.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 8000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View view = recyclerView.getChildAt(i);
            // Child 0 is the visitor header with its own text view id. Every later child is an
            // entry read from email_text_view, so the list comes out as the name followed by the
            // entries in the order shown.
            TextView text = view.findViewById(i == 0 ? R.id.visitorNameTextView : R.id.email_text_view);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    private void runUpload() {
        // getNextStartedService removes the recorded start. The assertion checks that the activity
        // asked for the upload-only command, and the fixture then runs that command synchronously.
        assertEquals(ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA,
                shadowOf(mActivity).getNextStartedService().getStringExtra(ServiceDranomexApi.COMMAND_NAME));
        backend.runCommand(ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA);
    }

    @Test
    public void noteAndFileAreUploadedAndListed() throws Exception {
        ((EditText) mActivity.findViewById(R.id.messageEditText)).setText("Прислать каталог");
        mActivity.findViewById(R.id.sendButton).performClick();
        // The note is uploaded before the file is attached, so the server receives the two entries
        // as separate requests in a known order.
        runUpload();

        mActivity.findViewById(R.id.attachButton).performClick();
        // The attach button starts a GET_CONTENT pick for a result. The test answers that request
        // with a small file it writes into the cache directory.
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(backend.context().getCacheDir(), "price.pdf");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write("%PDF price".getBytes(StandardCharsets.UTF_8));
        }
        // Delivers the pick result as if the chooser had returned the file's uri, which lets the
        // activity copy and queue the file.
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        runUpload();

        List<Map<String, String>> sent = backend.server().received("add_meet_ext");
        // Expects two add_meet_ext requests in order: the note with type "0", then the file, sent
        // with its name as msg and type "2".
        assertEquals(2, sent.size());
        assertEquals("Прислать каталог", sent.get(0).get("msg"));
        assertEquals("0", sent.get(0).get("type"));
        assertEquals("price.pdf", sent.get(1).get("msg"));
        assertEquals("2", sent.get(1).get("type"));
        // The stand-in keeps the file and the entry now points at it.
        try (Cursor cursor = backend.db().rawQuery("SELECT api_meet_ext_id, filepath FROM ManagerMeetsExt WHERE msg = ?",
                new String[]{"price.pdf"})) {
            assertTrue(cursor.moveToFirst());
            // After the upload the file entry holds a server id above 0, and its filepath points
            // to the server's /files/meet/ address instead of the local copy.
            assertTrue(cursor.getLong(0) > 0);
            assertTrue(cursor.getString(1), cursor.getString(1).startsWith(backend.server().baseUrl() + "/files/meet/"));
        }
        // The copy the upload sent is deleted.
        assertEquals(0, new File(backend.context().getFilesDir(), "meet").list().length);
        // Expected order: the visitor, the two entries from the sync, then the new note and file
        // appended after them.
        assertEquals(List.of("Анна Сергеевна Иванова", "Интересуется кардиомониторами", "Визитка",
                "Прислать каталог", "price.pdf"), shown());
        assertEquals("Клиника Здоровье", ((TextView) mActivity.findViewById(R.id.companyTextView)).getText().toString());
    }

    @Test
    public void imageEntryOpensInTheImageDialog() {
        // Called only to lay out the list so that child 2, the image entry, exists as a view.
        shown();
        RecyclerView recyclerView = mActivity.findViewById(R.id.meetExtRecyclerView);
        recyclerView.getChildAt(2).findViewById(R.id.imageView).performClick();
        idle();

        // The image dialog is looked up by the tag "addMessageDialog". If no fragment has that
        // tag, the lookup returns null and the next line fails.
        ShowImageDialog dialog = (ShowImageDialog) mActivity.getSupportFragmentManager().findFragmentByTag("addMessageDialog");
        assertTrue(dialog.getDialog().isShowing());
        assertTrue(dialog.getDialog().findViewById(R.id.shareImageButton) != null);
    }

    @Test
    public void aFileLinkNoAppCanOpenLeavesTheMeetingShown() {
        shown();
        // With checkActivities(true), startActivity throws when no activity resolves the intent.
        // The test then checks that the click handles this and the meeting list stays as it was.
        shadowOf(backend.context()).checkActivities(true);
        // "Интересуется кардиомониторами" is a file entry with no address.
        RecyclerView recyclerView = mActivity.findViewById(R.id.meetExtRecyclerView);
        recyclerView.getChildAt(1).findViewById(R.id.email_text_view).performClick();
        idle();

        assertEquals(List.of("Анна Сергеевна Иванова", "Интересуется кардиомониторами", "Визитка"), shown());
    }

    @Test
    public void statusChangeReachesTheServer() {
        shadowOf(mActivity).clickMenuItem(R.id.action_status);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView statuses = dialog.getListView();
        // Item 2 of the status list must be this label. Picking it must send the status value "2".
        assertEquals("Завершена", statuses.getAdapter().getItem(2).toString());
        shadowOf(statuses).performItemClick(2);
        idle();
        runUpload();

        List<Map<String, String>> sent = backend.server().received("set_meet_status");
        assertEquals(1, sent.size());
        assertEquals("1", sent.get(0).get("meet_id"));
        assertEquals("2", sent.get(0).get("status"));
        // A successful upload empties the SetMeetStatuses queue, and the local meeting row keeps
        // the new status.
        assertEquals(0, backend.count("SetMeetStatuses"));
        try (Cursor cursor = backend.db().rawQuery("SELECT status FROM ManagerMeets WHERE _id = ?",
                new String[]{String.valueOf(mInternalMeetId)})) {
            assertTrue(cursor.moveToFirst());
            assertEquals("2", cursor.getString(0));
        }
    }
}
