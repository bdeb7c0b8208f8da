/*
 * Robolectric tests of the speaker and visitor pages in MainActivity, each run on exposition 1
 * over data the fixture synced for a visitor. open() must run first, because it sets mActivity,
 * which every helper reads. list() measures and lays out the RecyclerView at a fixed size before
 * rows are read, because view holders exist only for laid-out positions. The detail tests check
 * which contact containers are visible and what the add-to-contacts button writes through the
 * shadow content resolver, with WRITE_CONTACTS either granted or refused. Sync and reload commands
 * run through the fixture to check that the pages refresh and that a search stays applied.
 */
package com.dranomex.leader.biot.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.R.id;
import com.dranomex.leader.biot.BackendFixture;
import com.dranomex.leader.biot.MainActivity;
import com.dranomex.leader.biot.MenuPagesTest;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.menu.MainMenuItemType;
import com.dranomex.leader.biot.service.ServiceDranomexApi;
import com.dranomex.leader.biot.utils.AuxManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Speakers and visitors of exposition 1 as synced from the stand-in. Speaker Ольга Петрова is the
 * user of visitor Елена Орлова, who shows her e-mail, mobile and WhatsApp but not Telegram;
 * visitor Дмитрий Соколов shows no contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakersAndVisitorsTest {

    @Rule
    public BackendFixture backend = new BackendFixture();

    /**
     * The activity under test; it stays null until open() sets it.
     */
    private MainActivity mActivity;

    private void open() throws Exception {
        backend.syncAsVisitor();
        // The exposition id is passed as a long extra, 1L.
        Intent intent = new Intent(backend.context(), MainActivity.class).putExtra(MainActivity.EXPOSITION_ID, 1L);
        mActivity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Running the looper after setup lets work posted during creation finish before a test
        // inspects the page.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the fragment currently in the container; tests check it by type after each
     * navigation.
     */
    private Fragment page() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout);
    }

    /** Types into the toolbar's search field, as a user does. */
    private void search(String text) {
        Toolbar toolbar = mActivity.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // false only changes the text and does not submit the query.
        searchView.setQuery(text, false);
        idle();
    }

    private RecyclerView list() {
        RecyclerView list = mActivity.findViewById(R.id.recyclerView);
        // A Robolectric view has no window to size it, and findViewHolderForAdapterPosition
        // returns null for a position with no laid-out row, so the list is measured and laid out
        // at 480 by 2000 before rows are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private List<String> rowNames() {
        RecyclerView list = list();
        List<String> names = new ArrayList<>();
        // Reads one name per adapter item from that row's holder; an item without a laid-out
        // holder would fail here with a NullPointerException.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.fullnameTextView)).getText().toString());
        }
        return names;
    }

    private void tapRow(int position) {
        // The list is laid out before the click, and running the looper afterwards lets the
        // fragment transaction that the tap starts commit.
        list().findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Taps the first row after its list changed and before the relayout, so the row has no adapter position. */
    private void tapFirstRowAwaitingRelayout() {
        RecyclerView list = list();
        View row = list.getChildAt(0);
        // The row is captured while laid out, and notifyDataSetChanged then invalidates every
        // adapter position, so the click below happens while the row has no position; callers
        // expect the list page to stay on screen.
        list.getAdapter().notifyDataSetChanged();
        row.performClick();
        idle();
    }

    private String text(int viewId) {
        return ((TextView) mActivity.findViewById(viewId)).getText().toString();
    }

    private boolean shown(int viewId) {
        return mActivity.findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    private List<ContentProviderOperation> contactsWritten() {
        // The shadow returns the batches applied to the contacts authority, or null when none were
        // applied, which is mapped to an empty list so tests can assert isEmpty.
        List<ContentProviderOperation> operations =
                shadowOf(mActivity.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        return operations == null ? new ArrayList<>() : operations;
    }

    private static Object value(ContentProviderOperation operation, String key) {
        // Data rows refer back to the raw contact insert for their raw contact id; supplying one
        // fake earlier result whose URI ends in id 7, with a count of 1, fills that reference so
        // the row's values can be read.
        return operation.resolveValueBackReferences(new android.content.ContentProviderResult[]{
                new android.content.ContentProviderResult(android.net.Uri.parse("content://x/7"))}, 1).get(key);
    }

    @Test
    public void speakersListShowsTheExpositionsSpeakersAndTheSearchFilters() throws Exception {
        // The not-first-run flag is saved before open(), so MainActivity starts with it already
        // set.
        AuxManager.getInstance(backend.context()).saveNotFirstRun();
        open();
        // The speakers page is reached through the main menu, as a user would open it.
        MenuPagesTest.tap(mActivity, MainMenuItemType.SPEAKERS);

        assertTrue(page() instanceof SpeakersFragment);
        assertEquals(List.of("Ольга Петрова", "Игорь Кузнецов"), rowNames());

        search("хирург");
        assertEquals(List.of("Игорь Кузнецов"), rowNames());
        // A sync rebuilds the list with the search still applied.
        backend.runCommand(ServiceDranomexApi.SYNC_DATA);
        // The sync must rebuild the list with the search still applied.
        assertEquals(List.of("Игорь Кузнецов"), rowNames());
        search("");
        assertEquals(2, rowNames().size());

        // A tap on a row that has lost its adapter position must leave the speakers list on
        // screen.
        tapFirstRowAwaitingRelayout();
        assertTrue(page() instanceof SpeakersFragment);
    }

    @Test
    public void speakerDetailsShowTheSpeakerAndOnlyTheContactsAllowedAndUpReturnsToTheList() throws Exception {
        open();
        // showSpeakersFragment opens the list directly, without the menu.
        mActivity.showSpeakersFragment();
        idle();

        // Row 0 is the first speaker, and tapping it must replace the list with the details page.
        tapRow(0);

        assertTrue(page() instanceof SpeakerDetailsFragment);
        assertEquals("Ольга Петрова", text(R.id.fullnameTextView));
        assertEquals("Кардиолог", text(R.id.descriptionTextView));
        assertEquals("Городская больница", text(R.id.companyNameTextView));
        assertEquals("Главврач", text(R.id.postTextView));
        // Glide stores its request on the view under glide_custom_view_target_tag; the request's
        // string form contains "model=" and the URL, so this proves the photo is requested from
        // the API host's files path.
        Object photo = ((ImageView) mActivity.findViewById(R.id.avatarImageView)).getTag(id.glide_custom_view_target_tag);
        String host = AuxManager.getInstance(mActivity).getApiHost();
        assertTrue(String.valueOf(photo), String.valueOf(photo).contains("model=" + host + "/files/speaker_1.png"));
        // The three containers the visitor allows are visible, while the assertions below check
        // that the messenger and phone containers stay GONE.
        assertTrue(shown(R.id.emailContainer) && shown(R.id.mobileContainer) && shown(R.id.whatsappContainer));
        assertEquals("79000000001", text(R.id.whatsappTextView));
        assertEquals(View.GONE, mActivity.findViewById(R.id.telegramContainer).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.phoneContainer).getVisibility());

        // clickMenuItem with android.R.id.home acts as the toolbar's Up button, which must return
        // to the list.
        shadowOf(mActivity).clickMenuItem(android.R.id.home);
        idle();
        assertTrue(page() instanceof SpeakersFragment);
    }

    @Test
    public void addToAddressBookFromTheSpeakerWritesTheAllowedContactsOnceThePermissionIsGranted() throws Exception {
        open();
        // The details page for speaker id 1 is opened directly.
        mActivity.showSpeakerDetailsFragment(1);
        idle();

        mActivity.findViewById(R.id.addToContactsButton).performClick();
        idle();
        // Without the permission, the first tap writes nothing and requests WRITE_CONTACTS
        // instead.
        assertTrue(contactsWritten().isEmpty());
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_CONTACTS, request.requestedPermissions[0]);

        shadowOf(backend.context()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        // Robolectric does not answer a permission request by itself, so the grant is recorded and
        // the result callback is invoked by hand.
        mActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();

        List<ContentProviderOperation> operations = contactsWritten();
        // The first operation inserts the raw contact, and every later one is a data row attached
        // to it.
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, operations.get(0).getUri());
        List<Object> data = new ArrayList<>();
        // Each data row becomes a "mimetype=data1" string, so a single assertion checks their
        // order and values: name, mobile, e-mail, then organization.
        for (ContentProviderOperation operation : operations.subList(1, operations.size())) {
            data.add(value(operation, ContactsContract.Data.MIMETYPE) + "=" + value(operation, ContactsContract.Data.DATA1));
        }
        assertEquals(List.of(
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "=Елена Викторовна Орлова",
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "=+79000000001",
                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "=visitor1@mail.example",
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "=Городская больница"), data);
        // A toast confirms that the write completed.
        assertEquals(mActivity.getString(R.string.visitor_details_add_to_contacts_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void visitorsListShowsTheVisitorsAndTheSearchFilters() throws Exception {
        open();
        mActivity.showVisitorsFragment();
        idle();

        assertTrue(page() instanceof VisitorsFragment);
        // Visitor rows show the full name.
        assertEquals(List.of("Елена Викторовна Орлова", "Дмитрий Андреевич Соколов"), rowNames());
        // This query matches neither full name, yet it keeps the second visitor, so the search
        // also covers fields that are not shown in the row.
        search("лаборатория");
        assertEquals(List.of("Дмитрий Андреевич Соколов"), rowNames());
        backend.runCommand(ServiceDranomexApi.SYNC_DATA);
        // The filtered result survives a sync.
        assertEquals(List.of("Дмитрий Андреевич Соколов"), rowNames());

        // The same lost-position tap check, run on the visitors list.
        tapFirstRowAwaitingRelayout();
        assertTrue(page() instanceof VisitorsFragment);
    }

    @Test
    public void visitorDetailsShowOnlyTheContactsTheVisitorAllowsAndUpReturnsToTheList() throws Exception {
        open();
        mActivity.showVisitorsFragment();
        idle();

        tapRow(0);
        assertTrue(page() instanceof VisitorDetailsFragment);
        assertEquals("Елена Викторовна Орлова", text(R.id.fullnameTextView));
        assertEquals("Москва", text(R.id.cityTextView));
        assertEquals("visitor1@mail.example", text(R.id.emailTextView));
        // The mobile number is shown with a leading plus, while the messenger field above shows
        // the same digits without one.
        assertEquals("+79000000001", text(R.id.mobilephoneTextView));
        assertTrue(shown(R.id.emailContainer) && shown(R.id.mobileContainer) && shown(R.id.whatsappContainer));
        assertEquals(View.GONE, mActivity.findViewById(R.id.telegramContainer).getVisibility());

        // Tapping the messenger number must start an intent whose data is the messenger's send
        // address with that number as the phone parameter.
        mActivity.findViewById(R.id.whatsappTextView).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=79000000001",
                shadowOf(mActivity).getNextStartedActivity().getDataString());

        shadowOf(mActivity).clickMenuItem(android.R.id.home);
        idle();
        // Up returns to the visitors list.
        assertTrue(page() instanceof VisitorsFragment);

        // The second visitor allows no contacts, so all five containers must be GONE.
        tapRow(1);
        assertEquals("Дмитрий Андреевич Соколов", text(R.id.fullnameTextView));
        for (int container : new int[]{R.id.emailContainer, R.id.whatsappContainer, R.id.telegramContainer,
                R.id.mobileContainer, R.id.phoneContainer}) {
            assertEquals(View.GONE, mActivity.findViewById(container).getVisibility());
        }
    }

    @Test
    public void detailsPagesHideWhatsAppAndTelegramWithoutAnyNumberAndStillAddToContacts() throws Exception {
        open();
        // Орлова allows WhatsApp and Telegram but has no number for them, no mobile and no post.
        backend.db().execSQL("UPDATE Visitors SET whatsapp = NULL, telegram = NULL, mobilephone = NULL, post = NULL,"
                + " view_contacts = 'EMAIL,WHATSAPP,TELEGRAM' WHERE id = 1");
        // The permission is granted up front, so each tap writes at once without a request.
        shadowOf(backend.context()).grantPermissions(Manifest.permission.WRITE_CONTACTS);

        mActivity.showSpeakerDetailsFragment(1);
        idle();
        // Even though view_contacts lists both messengers, their containers are hidden because
        // there is no number for either.
        assertTrue(shown(R.id.emailContainer) && !shown(R.id.whatsappContainer) && !shown(R.id.telegramContainer));
        mActivity.findViewById(R.id.addToContactsButton).performClick();
        // The raw contact, the name and the e-mail; no organization row without a post.
        assertEquals(3, contactsWritten().size());

        mActivity.showVisitorDetailsFragment(1);
        idle();
        assertTrue(shown(R.id.emailContainer) && !shown(R.id.whatsappContainer) && !shown(R.id.telegramContainer));
        // The visitor page's button must also complete with the same stripped-down data.
        mActivity.findViewById(R.id.addToContactsButton).performClick();
        // A count of 2 means both pages finished the write, with one toast each.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void detailsPagesShowTheVisitorAsASyncReloadsIt() throws Exception {
        open();
        // Both detail pages run the same check in turn, and each starts from the out-of-date city.
        for (Runnable showDetails : new Runnable[]{() -> mActivity.showVisitorDetailsFragment(1),
                () -> mActivity.showSpeakerDetailsFragment(1)}) {
            // The local copy is out of date; the server's has Москва.
            backend.db().execSQL("UPDATE Visitors SET city = 'Тверь' WHERE id = 1");
            showDetails.run();
            idle();
            assertEquals("Тверь", text(R.id.cityTextView));
            // RELOAD_DATA replaces the local row with the server's, and the page already on screen
            // must show the new city without being reopened.
            backend.runCommand(ServiceDranomexApi.RELOAD_DATA);
            assertEquals("Москва", text(R.id.cityTextView));
        }
    }

    @Test
    public void addToAddressBookWritesNothingWhenThePermissionIsRefused() throws Exception {
        open();
        mActivity.showVisitorDetailsFragment(1);
        idle();

        mActivity.findViewById(R.id.addToContactsButton).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_CONTACTS, request.requestedPermissions[0]);
        // A denied result must leave the contacts untouched.
        mActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();

        assertTrue(contactsWritten().isEmpty());
    }
}
