/*
 * Drives the main menu's pages end to end under Robolectric. Each test first fills the database
 * through the fixture's sync as a visitor or a manager, then opens MainActivity on an exposition
 * id. It taps a menu item by its type and checks the fragment, dialog or started activity that the
 * tap leads to. open sets the first-run flag, idles the main looper and empties the
 * started-service queue, so later service checks see only what the test's own steps start. The
 * language saved in AuxManager is shared state: some tests switch it and then set it back.
 */
package com.dranomex.leader.biot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.dialogs.BroadcastsListDialogFragment;
import com.dranomex.leader.biot.dialogs.ChatMsgListDialogFragment;
import com.dranomex.leader.biot.fragments.GalleryFragment;
import com.dranomex.leader.biot.fragments.InfoFragment;
import com.dranomex.leader.biot.fragments.MainMenuFragment;
import com.dranomex.leader.biot.fragments.MainMenuItemsAdapter;
import com.dranomex.leader.biot.fragments.OrgContactsFragment;
import com.dranomex.leader.biot.menu.MainMenuItem;
import com.dranomex.leader.biot.menu.MainMenuItemType;
import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.providers.ExpositionProvider;
import com.dranomex.leader.biot.service.ServiceDranomexApi;
import com.dranomex.leader.biot.utils.AuxManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The main menu's pages, each opened through MainActivity's menu on data synced from the
 * organiser's server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own fixture. Its sync
     * methods fill the app database, and its server records the uploads that tests read back
     * through received.
     */
    @Rule
    public BackendFixture backend = new BackendFixture();

    /**
     * The id goes in as a long extra, so an int literal such as 1 is widened to a long before it
     * reaches MainActivity.
     */
    private MainActivity open(long expositionId) {
        return open(new Intent(backend.context(), MainActivity.class).putExtra(MainActivity.EXPOSITION_ID, expositionId));
    }

    /**
     * The not-first-run flag is saved before the activity is built, so MainActivity is created
     * with it already stored. setup() takes the activity through create, start and resume.
     */
    private MainActivity open(Intent intent) {
        AuxManager.getInstance(backend.context()).saveNotFirstRun();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling runs the work those lifecycle steps posted. The loop below then empties the
        // started-service queue: getNextStartedService removes and returns the oldest entry, and
        // returns null once the queue is empty, so later getNextStartedService checks see only
        // services the test itself starts.
        idle();
        // The sync MainActivity starts on resume is not run here.
        while (shadowOf(activity).getNextStartedService() != null) {
            // drained
        }
        return activity;
    }

    /**
     * Runs every task already due on the main looper, such as fragment transactions and posted UI
     * updates, without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fragment now in the main container, or null before any fragment is added.
     */
    private static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout);
    }

    /** Up, as the toolbar's arrow does: back to the main menu. */
    private static void backToMenu(MainActivity activity) {
        // A RoboMenuItem with android.R.id.home plays the arrow press. The idle lets the fragment
        // change finish before the next tap reads page().
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
    }

    /** Taps the menu item of this type; fails when the menu does not show it. */
    public static void tap(MainActivity activity, MainMenuItemType type) {
        // The cast throws ClassCastException when the current page is not the main menu, so
        // callers must be back on the menu first, as backToMenu ensures.
        MainMenuFragment menu = (MainMenuFragment) page(activity);
        MainMenuItemsAdapter adapter = (MainMenuItemsAdapter) ((RecyclerView) activity.findViewById(R.id.menuRecyclerView)).getAdapter();
        boolean shown = false;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            // The |= keeps scanning every position rather than stopping at the first match.
            // Positions whose item is not a MainMenuItem are skipped by the instanceof check.
            shown |= item instanceof MainMenuItem && ((MainMenuItem) item).getMainMenuItemType() == type;
        }
        assertTrue(type + " shown in the menu", shown);
        // The click goes straight to the fragment's handler rather than through a bound row view,
        // so the list needs no layout. The idle then runs whatever the click posted.
        menu.processMenuItemClick(type);
        idle();
    }

    /**
     * Reads what the page last passed to loadData and decodes it from Base64 as UTF-8, so the
     * assertions compare plain text. Data that is not Base64 makes Base64.decode throw
     * IllegalArgumentException.
     */
    private static String webText(WebView webView) {
        String data = shadowOf(webView).getLastLoadData().data;
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * Zero specs measure as UNSPECIFIED, and a 1000 by 10000 layout makes the RecyclerView bind
     * its rows; only rows that are laid out become children, so rows past that height would be
     * missed. Each row must contain a TextView with textViewId, or findViewById returns null and
     * this line throws.
     */
    private static List<String> texts(RecyclerView recyclerView, int textViewId) {
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 1000, 10000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            texts.add(((TextView) recyclerView.getChildAt(i).findViewById(textViewId)).getText().toString());
        }
        return texts;
    }

    /**
     * Looks the dialog up in the current page's child fragment manager, so it finds only dialogs
     * that page showed. It returns null when no fragment has that tag.
     */
    private static <T extends DialogFragment> T dialogFragment(MainActivity activity, String tag) {
        @SuppressWarnings("unchecked")
        T fragment = (T) page(activity).getChildFragmentManager().findFragmentByTag(tag);
        return fragment;
    }

    /**
     * Exposition 1 stores plain text, which the page loads as text/plain. Each page is reached
     * after backToMenu, because tap needs the main menu to be the current page.
     */
    @Test
    public void descriptionAdditionalInfoAndContactsShowTheExpositionsTexts() throws Exception {
        backend.syncAsVisitor();
        MainActivity activity = open(1);

        tap(activity, MainMenuItemType.PAGEEXPO);
        assertTrue(page(activity) instanceof InfoFragment);
        assertEquals("О выставке", activity.getSupportActionBar().getTitle());
        assertEquals("Ежегодная выставка МедЭкспо 2030", webText(activity.findViewById(R.id.webView)));
        assertEquals("text/plain; charset=utf-8", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadData().mimeType);

        backToMenu(activity);
        tap(activity, MainMenuItemType.PAGEINFO);
        assertEquals("Вход по бейджу", webText(activity.findViewById(R.id.webView)));

        backToMenu(activity);
        tap(activity, MainMenuItemType.PAGECONTACTS);
        assertTrue(page(activity) instanceof OrgContactsFragment);
        assertEquals("Дирекция выставки: info@expo1.example", webText(activity.findViewById(R.id.webView)));
    }

    /**
     * The language is saved before MainActivity opens, so the English description and title are
     * picked. This exposition's description is HTML, hence the text/html MIME type.
     */
    @Test
    public void anHtmlDescriptionIsShownInTheUsersLanguage() throws Exception {
        backend.syncAsManager();
        AuxManager.getInstance(backend.context()).saveDesiredLanguage("en");
        MainActivity activity = open(2);

        tap(activity, MainMenuItemType.PAGEEXPO);
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("<p>Annual exhibition <b>PharmForum</b></p>", webText(webView));
        assertEquals("text/html; charset=utf-8", shadowOf(webView).getLastLoadData().mimeType);
        assertEquals("About the exhibition", activity.getSupportActionBar().getTitle());
    }

    /**
     * Only the gallery replaces the menu page, so backToMenu comes once. NEWS, BROADCASTS and
     * CHATMSG start activities or show dialogs that leave the menu current, so tap still finds it.
     */
    @Test
    public void galleryNewsBroadcastsAndMessagesListTheExpositionsEntries() throws Exception {
        backend.syncAsVisitor();
        MainActivity activity = open(1);

        tap(activity, MainMenuItemType.EXPO_GALLERY);
        assertTrue(page(activity) instanceof GalleryFragment);
        RecyclerView gallery = activity.findViewById(R.id.recyclerView);
        // The 1000 by 1000 layout binds both photo rows. getChildAt(1) is the second photo, and
        // its click shows an AlertDialog titled with that photo's caption.
        gallery.measure(0, 0);
        gallery.layout(0, 0, 1000, 1000);
        assertEquals(2, gallery.getAdapter().getItemCount());
        gallery.getChildAt(1).performClick();
        idle();
        AlertDialog photo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(photo.isShowing());
        assertEquals("Зал 1", ((TextView) photo.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(photo.findViewById(R.id.imageView) != null);
        photo.dismiss();

        backToMenu(activity);
        tap(activity, MainMenuItemType.NEWS);
        // NEWS starts NewsActivity rather than swapping the fragment. Robolectric only records the
        // start, so the test builds the activity from the captured intent.
        Intent newsIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), newsIntent.getComponent().getClassName());
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, newsIntent).setup().get();
        assertEquals(List.of("Новые участники", "Открыта регистрация"),
                texts(news.findViewById(R.id.recyclerView), R.id.titleTextView));
        AuxManager.getInstance(backend.context()).saveDesiredLanguage("en");
        // A second NewsActivity, built after switching to English, lists one title where Russian
        // listed two. Russian is saved back afterwards so the remaining pages stay in Russian.
        news = Robolectric.buildActivity(NewsActivity.class, newsIntent).setup().get();
        assertEquals(List.of("Registration is open"), texts(news.findViewById(R.id.recyclerView), R.id.titleTextView));
        AuxManager.getInstance(backend.context()).saveDesiredLanguage("ru");

        tap(activity, MainMenuItemType.BROADCASTS);
        // The dialog fragment is found by the tag it was shown with.
        AlertDialog broadcasts = (AlertDialog) this.<BroadcastsListDialogFragment>dialogFragment(activity, "broadcastsListDialogFragment").getDialog();
        ListView broadcastList = broadcasts.getListView();
        assertEquals(2, broadcastList.getAdapter().getCount());
        assertEquals("Трансляция Зала 1", broadcastList.getAdapter().getItem(0));
        // Position 1 is the second broadcast, and the started StreamingActivity carries id 2 as a
        // long extra, so for this data ids follow list order.
        broadcastList.performItemClick(null, 1, 1);
        idle();
        Intent streaming = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamingActivity.class.getName(), streaming.getComponent().getClassName());
        assertEquals(2L, streaming.getLongExtra(StreamingActivity.BROADCAST_ID_BUNDLE_KEY, -1));
        // A broadcast stored as inline HTML reaches the page whole, '#' and '%' included.
        String html = "<p>Зал 2: лекция #1, скидка 10%</p>";
        // Every Broadcasts row gets the HTML in its link column before the player is built, so
        // StreamingActivity reads the HTML when it is created.
        backend.db().execSQL("UPDATE Broadcasts SET link = ?", new Object[]{html});
        StreamingActivity player = Robolectric.buildActivity(StreamingActivity.class, streaming).setup().get();
        // loadDataWithBaseURL keeps the text as it is. In a data URL, '#' would start a fragment
        // and '%' would start an escape.
        assertEquals(html, shadowOf((WebView) player.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);

        tap(activity, MainMenuItemType.CHATMSG);
        AlertDialog messages = (AlertDialog) this.<ChatMsgListDialogFragment>dialogFragment(activity, "chatMsgListDialogFragment").getDialog();
        ListView messageList = messages.findViewById(R.id.listView);
        assertEquals(2, messageList.getAdapter().getCount());
        // getView is called on the adapter directly, so the list needs no layout. Position 0 holds
        // the reply this test names newest.
        TextView newest = messageList.getAdapter().getView(0, null, messageList).findViewById(R.id.messageTextView);
        assertEquals("Спасибо, обязательно зайду.", newest.getText().toString());
    }

    @Test
    public void aPushWithNewsLandsOnTheNews() throws Exception {
        backend.syncAsVisitor();
        MainActivity activity = open(new Intent(backend.context(), MainActivity.class)
                .putExtra(MainActivity.EXPOSITION_ID, 1L).putExtra(MainActivity.NEWS_ID, 3L));

        Intent newsIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), newsIntent.getComponent().getClassName());
        assertEquals(1L, newsIntent.getLongExtra(NewsActivity.EXPOSITION_ID_BUNDLE_KEY, -1));
    }

    @Test
    public void helpShowsTheFaqOfTheUsersKind() throws Exception {
        // The manager's company takes part in exposition 1 only; in exposition 2 he is a visitor.
        backend.syncAsManager();
        // Exposition 2, where the manager is a visitor, sends FAQ type 1, and its list shows the
        // visitor questions.
        MainActivity asVisitor = open(2);
        tap(asVisitor, MainMenuItemType.FAQ);
        Intent intent = shadowOf(asVisitor).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra(HelpActivity.TYPE_ID_BUNDLE_KEY, -1));
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        assertEquals(List.of("Как получить бейдж?", "Где найти программу?"),
                texts(help.findViewById(R.id.recyclerView), R.id.titleTextView));

        // A second MainActivity opens on exposition 1, where the manager's company takes part. Its
        // FAQ intent is read from this activity's own shadow.
        MainActivity asManager = open(1);
        tap(asManager, MainMenuItemType.FAQ);
        help = Robolectric.buildActivity(HelpActivity.class, shadowOf(asManager).getNextStartedActivity()).setup().get();
        assertEquals(List.of("Как сканировать посетителя?", "Как выгрузить контакты?"),
                texts(help.findViewById(R.id.recyclerView), R.id.titleTextView));
    }

    @Test
    public void supportShowsTheChatsAndUploadsAMessageButNotAnEmptyOne() throws Exception {
        backend.syncAsVisitor();
        MainActivity activity = open(1);

        tap(activity, MainMenuItemType.SUPPORT);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra(SupportActivity.EXPOSITION_ID_BUNDLE_KEY, -1));

        // Submitting with an empty message finishes the screen, starts no upload service and
        // stores no support_request row.
        SupportActivity empty = Robolectric.buildActivity(SupportActivity.class, intent).setup().get();
        empty.findViewById(R.id.submitButton).performClick();
        assertTrue(empty.isFinishing());
        assertNull(shadowOf(empty).getNextStartedService());
        assertEquals(0, backend.count("support_request"));

        // A fresh SupportActivity for the same intent; its one chat row comes from the synced
        // data.
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, intent).setup().get();
        RecyclerView chats = support.findViewById(R.id.chatsRecyclerView);
        assertEquals(1, chats.getAdapter().getItemCount());
        ((EditText) support.findViewById(R.id.messageEditText)).setText("Не приходит билет");
        support.findViewById(R.id.submitButton).performClick();
        assertTrue(support.isFinishing());
        assertEquals(ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA,
                shadowOf(support).getNextStartedService().getStringExtra(ServiceDranomexApi.COMMAND_NAME));
        // runCommand carries out the upload the service was asked for. The server then holds one
        // add_message whose text is the typed message followed by a Name line, ending with a
        // Version line. The local support_request row is removed once it is sent.
        backend.runCommand(ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA);

        assertEquals(1, backend.server().received("add_message").size());
        assertTrue(backend.server().received("add_message").get(0).get("message").startsWith("Не приходит билет\nName: "));
        assertTrue(backend.server().received("add_message").get(0).get("message").endsWith("\nVersion: 1.0"));
        assertEquals(0, backend.count("support_request"));
    }

    @Test
    public void aKnownPromoCodeUnlocksItsExpositionAndAnUnknownOneShowsTheServersMessage() throws Exception {
        backend.syncAsVisitor();
        MainActivity activity = open(1);
        // The action bar's custom view is the exposition switcher, which has one entry before
        // activation.
        android.widget.Spinner switcher = (android.widget.Spinner) activity.getSupportActionBar().getCustomView();
        assertEquals(1, switcher.getCount());

        tap(activity, MainMenuItemType.ACTIVATION);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.promocodeEditText)).setText("NOSUCHCODE");
        // The unknown code gets the server's reply in a dialog. assertDialogShows waits past any
        // progress dialog shown first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.assertDialogShows("Unknown promo code");

        tap(activity, MainMenuItemType.ACTIVATION);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.promocodeEditText)).setText("PHARM2030");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Checking the code runs off the UI thread, so the looper is run until a
        // GET_NEXT_EXPOSITIONS service intent is queued. peekNextStartedService leaves that intent
        // in the queue.
        Screens.waitUntil(() -> {
            Intent service = shadowOf(backend.context()).peekNextStartedService();
            return service != null && ServiceDranomexApi.GET_NEXT_EXPOSITIONS.equals(
                    service.getStringExtra(ServiceDranomexApi.COMMAND_NAME));
        });
        // Running the command refreshes the expositions. Afterwards exposition 2 is available to
        // the user and the switcher lists two entries.
        backend.runCommand(ServiceDranomexApi.GET_NEXT_EXPOSITIONS);

        Exposition unlocked = new ExpositionProvider(backend.db(), "RU").select(2);
        assertTrue(unlocked.isAvailableAsForUser());
        assertEquals(2, ((android.widget.Spinner) activity.getSupportActionBar().getCustomView()).getCount());
    }
}
