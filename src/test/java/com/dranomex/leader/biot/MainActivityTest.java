/*
 * Robolectric tests of MainActivity. Each test syncs the fixture as a manager or a visitor, and
 * most mark the first run as done so the instruction slides do not open. Screens are opened
 * through open(), which builds, sets up and idles the activity. Helpers read the page in the
 * fragment container, the main menu's entries (section titles in the current language, item types)
 * and the bottom bar's titles. The tests cover which menu items an exposition's data enable,
 * switching exposition by the toolbar spinner or by a new intent, the bottom bar and the ticket
 * screen, the language change, profile editing, logout and forced logout, and the first-run
 * slides.
 */
package com.dranomex.leader.biot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.communicator.BackendCommunicatorApi;
import com.dranomex.leader.biot.dialogs.InstructionDialogFragment;
import com.dranomex.leader.biot.fragments.MainMenuFragment;
import com.dranomex.leader.biot.fragments.MainMenuItemsAdapter;
import com.dranomex.leader.biot.fragments.OrgContactsFragment;
import com.dranomex.leader.biot.login.LoginActivity;
import com.dranomex.leader.biot.menu.MainMenuItem;
import com.dranomex.leader.biot.menu.MainMenuItemType;
import com.dranomex.leader.biot.menu.MainMenuSection;
import com.dranomex.leader.biot.service.ServiceDranomexApi;
import com.dranomex.leader.biot.userProfile.UserProfile;
import com.dranomex.leader.biot.userProfile.UserProfileEditorActivity;
import com.dranomex.leader.biot.utils.AuxManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public BackendFixture backend = new BackendFixture();

    /**
     * Only EXPOSITION_ID is set; one test passes 99, an id the synced data lack.
     */
    private ActivityController<MainActivity> open(long expositionId) {
        return open(new Intent(backend.context(), MainActivity.class).putExtra(MainActivity.EXPOSITION_ID, expositionId));
    }

    private ActivityController<MainActivity> open(Intent intent) {
        // setup takes the activity through create, start and resume. The idle lets posted fragment
        // transactions commit, so page() finds the fragment.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Null if no fragment has been committed to the container yet.
     */
    private static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout);
    }

    private static MainMenuFragment menu(MainActivity activity) {
        return (MainMenuFragment) page(activity);
    }

    /** What the main menu shows, in order: section titles and item types. */
    private static List<Object> menuEntries(MainActivity activity) {
        // The adapter mixes MainMenuSection and MainMenuItem. A section is mapped to its title in
        // the language InterfaceLanguage.initFromContext reports, and an item to its type, so
        // entries can be compared with strings and enum values alike.
        MainMenuItemsAdapter adapter = (MainMenuItemsAdapter) ((RecyclerView) activity.findViewById(R.id.menuRecyclerView)).getAdapter();
        List<Object> entries = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            entries.add(item instanceof MainMenuSection
                    ? ((MainMenuSection) item).getTitle().get(com.dranomex.leader.biot.menu.InterfaceLanguage.initFromContext(activity), activity)
                    : ((MainMenuItem) item).getMainMenuItemType());
        }
        return entries;
    }

    private static List<String> bottomTitles(BottomNavigationView bottomNavigationView) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
            titles.add(bottomNavigationView.getMenu().getItem(i).getTitle().toString());
        }
        return titles;
    }

    @Test
    public void opensOnTheMainMenuWithTheSectionsAndItemsTheDataEnables() throws Exception {
        backend.syncAsManager();
        // Marks the first run as done so the instruction dialog does not open; the slides test
        // does the opposite.
        AuxManager.getInstance(backend.context()).saveNotFirstRun();

        MainActivity activity = open(1).get();

        assertTrue(page(activity) instanceof MainMenuFragment);
        assertEquals("Меню", activity.getSupportActionBar().getTitle());
        List<Object> entries = menuEntries(activity);
        assertEquals("Мероприятие", entries.get(0));
        assertTrue(entries.contains("Настройки"));
        assertTrue(entries.contains("Помощь"));
        for (MainMenuItemType type : new MainMenuItemType[]{MainMenuItemType.NEWS, MainMenuItemType.BROADCASTS,
                MainMenuItemType.EXPO_GALLERY, MainMenuItemType.EDUCATION, MainMenuItemType.VISITORS,
                MainMenuItemType.PAGECONTACTS, MainMenuItemType.PROFILE, MainMenuItemType.EXIT}) {
            assertTrue(type + " shown", entries.contains(type));
        }
        // The manager's company takes part in exposition 1, so no activation code is offered.
        assertFalse(entries.contains(MainMenuItemType.ACTIVATION));
        assertEquals(List.of("Участники", "Деловая программа", "Сканировать QR-код", "Избранное", "Меню"),
                bottomTitles(activity.findViewById(R.id.bottomNavigationView)));
        // The page is rebuilt when the sync the screen starts has finished.
        assertEquals(ServiceDranomexApi.SYNC_DATA,
                shadowOf(activity).getNextStartedService().getStringExtra(ServiceDranomexApi.COMMAND_NAME));
        // The adapter is kept from before the sync. Getting a different adapter instance after
        // runCommand shows the page was rebuilt and not only refreshed.
        Object adapter = ((RecyclerView) activity.findViewById(R.id.menuRecyclerView)).getAdapter();
        backend.runCommand(ServiceDranomexApi.SYNC_DATA);
        assertTrue(adapter != ((RecyclerView) activity.findViewById(R.id.menuRecyclerView)).getAdapter());

        // Exposition 2 has no news, broadcasts, gallery or slides: those items are left out.
        List<Object> other = menuEntries(open(2).get());
        for (MainMenuItemType type : new MainMenuItemType[]{MainMenuItemType.NEWS, MainMenuItemType.BROADCASTS,
                MainMenuItemType.EXPO_GALLERY, MainMenuItemType.EDUCATION}) {
            assertFalse(type + " hidden", other.contains(type));
        }
        assertTrue(other.contains(MainMenuItemType.VISITORS));
        assertTrue(other.contains(MainMenuItemType.ACTIVATION));
    }

    @Test
    public void switchingExpositionInTheToolbarReopensOnTheOther() throws Exception {
        backend.syncAsManager();
        AuxManager.getInstance(backend.context()).saveNotFirstRun();
        MainActivity activity = open(1).get();

        // The action bar's custom view is the exposition spinner, showing the current exposition.
        Spinner switcher = (Spinner) activity.getSupportActionBar().getCustomView();
        assertEquals(2, switcher.getCount());
        assertEquals("МедЭкспо", ((TextView) switcher.getSelectedView().findViewById(R.id.email_text_view)).getText().toString());

        // Picking another exposition finishes this screen and starts a new MainActivity with
        // EXPOSITION_ID 2, rather than changing this one in place.
        switcher.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2L, next.getLongExtra(MainActivity.EXPOSITION_ID, -1));
        MainActivity other = open(next).get();
        assertEquals(2L, other.mExposition.getId());
        assertEquals("ФармФорум", ((TextView) ((Spinner) other.getSupportActionBar().getCustomView())
                .getSelectedView().findViewById(R.id.email_text_view)).getText().toString());
    }

    @Test
    public void aPushForAnotherExpositionSwitchesTheOpenScreenAndAnUnknownOneClosesIt() throws Exception {
        backend.syncAsManager();
        AuxManager.getInstance(backend.context()).saveNotFirstRun();
        ActivityController<MainActivity> controller = open(1);

        // newIntent delivers the intent to the running activity. With exposition 2 and a
        // CLICK_ACTION, the same activity switches exposition and shows the main menu.
        controller.newIntent(new Intent(backend.context(), MainActivity.class)
                .putExtra(MainActivity.EXPOSITION_ID, 2L).putExtra(MainActivity.CLICK_ACTION, "OPEN_NEWS"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2L, controller.get().mExposition.getId());
        assertTrue(page(controller.get()) instanceof MainMenuFragment);
        // Exposition 2 has no menu settings: the default bottom bar.
        android.view.Menu bar = ((BottomNavigationView) controller.get().findViewById(R.id.bottomNavigationView)).getMenu();
        // Without menu settings the bar uses these five ids in order; only the first two titles
        // are checked.
        assertEquals(List.of(R.id.navigation_contacts, R.id.navigation_exhibitors, R.id.navigation_scan,
                        R.id.navigation_favorites, R.id.navigation_about),
                List.of(bar.getItem(0).getItemId(), bar.getItem(1).getItemId(), bar.getItem(2).getItemId(),
                        bar.getItem(3).getItemId(), bar.getItem(4).getItemId()));
        assertEquals(List.of("Встречи", "Участники"),
                List.of(bar.getItem(0).getTitle().toString(), bar.getItem(1).getTitle().toString()));

        // For an unknown exposition the screen finishes at once.
        assertTrue(open(99).get().isFinishing());
    }

    @Test
    public void aBottomTabShowsItsScreenAlsoFromTheTicket() throws Exception {
        backend.syncAsVisitor();
        AuxManager.getInstance(backend.context()).saveNotFirstRun();
        ActivityController<MainActivity> controller = open(1);
        MainActivity activity = controller.get();
        BottomNavigationView bottomNavigationView = activity.findViewById(R.id.bottomNavigationView);

        // processMenuItemClick acts as a tap on that menu item.
        menu(activity).processMenuItemClick(MainMenuItemType.PAGECONTACTS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(activity) instanceof OrgContactsFragment);

        // The about tab, titled Меню, brings back the main menu from a page and stays selected.
        bottomNavigationView.findViewById(R.id.navigation_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(activity) instanceof MainMenuFragment);
        assertEquals(R.id.navigation_about, bottomNavigationView.getSelectedItemId());

        // Up on a page goes back to the main menu as well.
        menu(activity).processMenuItemClick(MainMenuItemType.PAGECONTACTS);
        shadowOf(Looper.getMainLooper()).idle();
        // A RoboMenuItem with android.R.id.home is delivered as the Up press.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(activity) instanceof MainMenuFragment);

        // The ticket shows the same bar; its MENU tab goes back to MainActivity on the main menu.
        menu(activity).processMenuItemClick(MainMenuItemType.PAGECONTACTS);
        // The ticket is opened from the contacts page; its bar must show the same titles, with the
        // about tab selected.
        menu(activity).processMenuItemClick(MainMenuItemType.TICKET);
        shadowOf(Looper.getMainLooper()).idle();
        Intent ticketIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TicketActivity.class.getName(), ticketIntent.getComponent().getClassName());
        TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class, ticketIntent).setup().get();
        BottomNavigationView ticketBar = ticket.findViewById(R.id.bottomNavigationView);
        assertEquals(bottomTitles(bottomNavigationView), bottomTitles(ticketBar));
        assertEquals(R.id.navigation_about, ticketBar.getSelectedItemId());

        // This tab finishes the ticket and starts MainActivity for exposition 1 with CLEAR_TOP.
        // Delivering that intent to the existing controller lands on the main menu.
        ticketBar.findViewById(R.id.navigation_about).performClick();

        assertTrue(ticket.isFinishing());
        Intent back = shadowOf(ticket).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1L, back.getLongExtra(MainActivity.EXPOSITION_ID, -1));
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        controller.newIntent(back);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(activity) instanceof MainMenuFragment);
    }

    @Test
    public void changingTheLanguageToEnglishShowsEnglishTitles() throws Exception {
        backend.syncAsVisitor();
        AuxManager.getInstance(backend.context()).saveNotFirstRun();
        ActivityController<MainActivity> controller = open(1);

        // CHANGELANG opens a list dialog with two languages; clicking position 1 picks English.
        menu(controller.get()).processMenuItemClick(MainMenuItemType.CHANGELANG);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView languages = dialog.getListView();
        assertEquals(2, languages.getAdapter().getCount());
        assertEquals("Русский", languages.getAdapter().getItem(0));
        assertEquals("English", languages.getAdapter().getItem(1));
        languages.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // The choice is stored in AuxManager, and the activity the controller holds then shows
        // English titles.
        assertEquals("en", AuxManager.getInstance(backend.context()).getDesiredLanguage());
        MainActivity activity = controller.get();
        assertEquals("Menu", activity.getSupportActionBar().getTitle());
        List<Object> entries = menuEntries(activity);
        assertEquals("Event", entries.get(0));
        assertTrue(entries.contains("Settings"));
        assertEquals(List.of("Exhibitors", "Business programme", "Scan QR code", "Favourites", "Menu"),
                bottomTitles(activity.findViewById(R.id.bottomNavigationView)));
    }

    @Test
    public void theProfileEditorSavesAChangedNameToTheServerAndRefusesAnEmptyRequiredField() throws Exception {
        backend.syncAsVisitor();
        AuxManager.getInstance(backend.context()).saveNotFirstRun();
        MainActivity main = open(1).get();

        menu(main).processMenuItemClick(MainMenuItemType.PROFILE);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileEditorActivity.class.getName(), intent.getComponent().getClassName());
        // For a visitor the editor is started with IS_MANAGER false.
        assertFalse(intent.getBooleanExtra(UserProfileEditorActivity.IS_MANAGER, true));
        UserProfileEditorActivity editor = Robolectric.buildActivity(UserProfileEditorActivity.class, intent).setup().get();
        TextView firstName = editor.findViewById(R.id.editFirstName);
        assertEquals("Анна", firstName.getText().toString());

        firstName.setText("Мария");
        // Submitting sends update_user_profile, and the server's stored firstname becomes Мария.
        editor.findViewById(R.id.view_submit).performClick();

        Screens.assertDialogShows("Профиль сохранён");
        assertEquals("Мария", backend.server().user(BackendFixture.VISITOR_LOGIN).get("firstname").getAsString());
        // Counts the requests so far, so the blank-field check can show nothing more was sent.
        int sent = backend.server().received("update_user_profile").size();

        ((TextView) editor.findViewById(R.id.editLastName)).setText("  ");
        editor.findViewById(R.id.view_submit).performClick();

        Screens.assertDialogShows("Заполните обязательные поля");
        assertEquals(sent, backend.server().received("update_user_profile").size());
        assertEquals("Иванова", backend.server().user(BackendFixture.VISITOR_LOGIN).get("lastname").getAsString());
    }

    @Test
    public void logoutFromTheMenuEndsOnTheLoginScreen() throws Exception {
        backend.syncAsVisitor();
        AuxManager.getInstance(backend.context()).saveNotFirstRun();
        MainActivity activity = open(1).get();

        menu(activity).processMenuItemClick(MainMenuItemType.EXIT);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", UserProfile.getInstance().getLogin());

        // Signing in again loads everything anew; the downloads of images still on disk are closed too.
        int connectionsInUse = connectionsInUse();
        backend.signIn(BackendFixture.VISITOR_LOGIN, BackendFixture.VISITOR_PASSWORD);
        backend.runCommand(ServiceDranomexApi.SYNC_DATA_NO_TIMEOUT);
        assertEquals(connectionsInUse, connectionsInUse());
    }

    /** Connections of the app's HTTP client held by a response not yet closed. */
    private static int connectionsInUse() throws Exception {
        // Reads the private static sClient by reflection; get(null) works because the field is
        // static.
        Field client = BackendCommunicatorApi.class.getDeclaredField("sClient");
        client.setAccessible(true);
        ConnectionPool pool = ((OkHttpClient) client.get(null)).connectionPool();
        // Total minus idle gives the connections a response still holds; for example, 3
        // connections with 2 idle gives 1.
        return pool.connectionCount() - pool.idleConnectionCount();
    }

    @Test
    public void aRefusedPasswordDuringSyncOpensOneLoginScreenWithTheServersMessage() throws Exception {
        backend.syncAsVisitor();
        AuxManager.getInstance(backend.context()).saveNotFirstRun();
        MainActivity activity = open(1).get();
        // The local password no longer matches the server's, so the server refuses the sync.
        UserProfile.getInstance().setPassword("changed-elsewhere");

        backend.runCommand(ServiceDranomexApi.SYNC_DATA);

        assertTrue(activity.isFinishing());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Wrong login or password", login.getStringExtra("LOGOUT_MESSAGE"));
        // Null here means only one LoginActivity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", UserProfile.getInstance().getLogin());
    }

    @Test
    public void theInstructionSlidesShowOnceOnFirstRun() throws Exception {
        backend.syncAsVisitor();
        // setFirstRun makes the instruction slides open with the screen.
        AuxManager.getInstance(backend.context()).setFirstRun();

        MainActivity activity = open(1).get();
        InstructionDialogFragment slides = (InstructionDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("instructionDialogFragment");
        Dialog dialog = slides.getDialog();
        assertTrue(dialog.isShowing());

        // Exposition 1 has two slides: Next on the last one ends the instruction.
        slides.moveToNextSlide();
        slides.moveToNextSlide();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AuxManager.getInstance(backend.context()).isFirstRun());
        // A second screen no longer adds the instruction fragment.
        assertNull(open(1).get().getSupportFragmentManager().findFragmentByTag("instructionDialogFragment"));
    }
}
