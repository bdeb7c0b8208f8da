/*
 * Opens MainActivity on exposition 1 after a visitor sync, switches to the business programme and
 * checks ExpoProgramFragment. It covers the day and hall tabs, search, the rebuild after a sync
 * and the expandable description. It also covers favourites with their upload, alarm reminder and
 * calendar event, the reminder notification and its tap, reminders re-armed after boot, and the
 * broadcast player. Helpers read state back from several places: rows from the adapter's filtered
 * items, row views after a forced layout, stored items straight from the database, alarms and
 * started services from Robolectric shadows, and favourites from the fixture's server. Tests edit
 * stored items and call onSyncCompleted so the page reloads them.
 */
package com.dranomex.leader.biot.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.BackendFixture;
import com.dranomex.leader.biot.MainActivity;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.StreamingActivity;
import com.dranomex.leader.biot.broadcastReceivers.DailyReceiver;
import com.dranomex.leader.biot.providers.Broadcast;
import com.dranomex.leader.biot.providers.BroadcastProvider;
import com.dranomex.leader.biot.providers.ExpoProgramItem;
import com.dranomex.leader.biot.providers.ExpoProgramItemProvider;
import com.dranomex.leader.biot.service.ServiceDranomexApi;
import com.dranomex.leader.biot.utils.DranomexHelper;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * The business programme of exposition 1 as synced from the stand-in: 10 March has "Открытие
 * выставки" (hall 1, with a broadcast) and "Новое в кардиологии" (hall 2, a favourite of the
 * visitor, on hall 2's broadcast), 11 March "Хирургия будущего" (hall 2, favourite, with a broadcast).
 */
@RunWith(RobolectricTestRunner.class)
public class ExpoProgramFragmentTest {

    /**
     * Reminders are expected this many milliseconds before a lecture's start, so the trigger is
     * dateStart minus 600000.
     */
    private static final long TEN_MINUTES = 10 * 60 * 1000L;

    @Rule
    public BackendFixture backend = new BackendFixture();

    /**
     * Set by openProgramme and replaced in the test that relaunches from the reminder tap; page,
     * list and row all read from it.
     */
    private MainActivity mActivity;

    /**
     * The order matters. The sync runs before the activity is built so the programme has data.
     * Idle runs after start-up and again after showBusinessProgram so the fragment is in the
     * container before page() looks it up.
     */
    private ExpoProgramFragment openProgramme() throws Exception {
        backend.syncAsVisitor();
        Intent intent = new Intent(backend.context(), MainActivity.class).putExtra(MainActivity.EXPOSITION_ID, 1L);
        mActivity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        mActivity.showBusinessProgram();
        idle();
        return page();
    }

    private ExpoProgramFragment page() {
        return (ExpoProgramFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        return mActivity.findViewById(R.id.recyclerView);
    }

    /**
     * Names of the items the adapter keeps after its day, hall and search filters, read without
     * binding any views.
     */
    private List<String> rows() {
        ExpoProgramItemAdapter adapter = (ExpoProgramItemAdapter) list().getAdapter();
        List<String> names = new ArrayList<>();
        for (ExpoProgramItem item : adapter.getFilteredProgramItems()) {
            names.add(item.getNameLocalized());
        }
        return names;
    }

    /**
     * The list is measured and laid out at 480 by 4000 pixels so that a holder exists for the
     * position; without a layout, findViewHolderForAdapterPosition can return null. Each call lays
     * out again, so it reflects the current data.
     */
    private View row(int position) {
        RecyclerView list = list();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> tabs(TabLayout tabLayout) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            texts.add(tabLayout.getTabAt(i).getText().toString());
        }
        return texts;
    }

    /**
     * Reads the item fresh from the database with Russian names, so values written by the app or
     * by provider.update are seen. An unknown name fails the test.
     */
    private ExpoProgramItem stored(String name) {
        for (ExpoProgramItem item : new ExpoProgramItemProvider(backend.db(), "ru").selectByExpoId(1)) {
            if (item.getNameLocalized().equals(name)) {
                return item;
            }
        }
        throw new AssertionError("No programme item " + name);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) backend.context().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Consumes started-service intents until one carries the ONLY_UPLOAD_NEW_DATA command; the
     * others are dropped from the queue. It returns null when no such service was started.
     */
    private String nextStartedCommand() {
        Intent service;
        while ((service = shadowOf(backend.context()).getNextStartedService()) != null) {
            if (ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA.equals(service.getStringExtra(ServiceDranomexApi.COMMAND_NAME))) {
                return ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA;
            }
        }
        return null;
    }

    /**
     * Programme ids that the server holds as favourites for the visitor on exposition 1. They are
     * collected in a set so they compare equal to Set.of regardless of order.
     */
    private Set<Long> heldFavouriteProgramIds() {
        long userId = backend.server().user(BackendFixture.VISITOR_LOGIN).get("id").getAsLong();
        Set<Long> ids = new TreeSet<>();
        for (JsonElement fav : backend.server().held("fav_progr")) {
            if (fav.getAsJsonObject().get("user_id").getAsLong() == userId
                    && fav.getAsJsonObject().get("expo_id").getAsLong() == 1) {
                ids.add(fav.getAsJsonObject().get("program_id").getAsLong());
            }
        }
        return ids;
    }

    @Test
    public void listsTheLecturesByDayAndHallAndTheSearchTextFilters() throws Exception {
        openProgramme();
        TabLayout dayTabs = mActivity.findViewById(R.id.dateTabLayout);
        TabLayout hallTabs = mActivity.findViewById(R.id.hallTabLayout);
        // Day tabs show the lecture's local start as the day and the Russian month name, so the
        // expected text is built with the same format rather than written out.
        SimpleDateFormat day = new SimpleDateFormat("dd MMMM", new Locale("ru"));

        assertEquals(List.of(day.format(stored("Открытие выставки").getLocalDateStart()),
                day.format(stored("Хирургия будущего").getLocalDateStart())), tabs(dayTabs));
        assertEquals(List.of("Зал 1", "Зал 2"), tabs(hallTabs));
        assertEquals(View.VISIBLE, hallTabs.getVisibility());
        // The first day and first hall are selected on opening, so only that hall's lecture is
        // listed.
        assertEquals(List.of("Открытие выставки"), rows());
        TextView hall = row(0).findViewById(R.id.hallNameTextView);
        assertEquals("Зал 1", hall.getText().toString());
        ViewGroup speakers = row(0).findViewById(R.id.speakersLinearLayout);
        assertEquals("Ольга Петрова", ((TextView) speakers.getChildAt(0).findViewById(R.id.nameTextView)).getText().toString());

        hallTabs.getTabAt(1).select();
        assertEquals(List.of("Новое в кардиологии"), rows());
        // The second hall's lecture is a stored favourite of the visitor, so its checkbox comes up
        // checked.
        assertTrue(((CheckBox) row(0).findViewById(R.id.checkBox)).isChecked());

        // The second day has one hall: its bar hides and that hall filters.
        dayTabs.getTabAt(1).select();
        assertEquals(List.of("Зал 2"), tabs(hallTabs));
        assertEquals(View.GONE, hallTabs.getVisibility());
        assertEquals(List.of("Хирургия будущего"), rows());

        // Back on day one and hall one, a search for a day-two lecture finds nothing and shows the
        // empty view, so search works inside the current day and hall.
        dayTabs.getTabAt(0).select();
        hallTabs.getTabAt(0).select();
        page().onActionSearch("хирург");
        assertEquals(List.of(), rows());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.empty).getVisibility());
        // The upper-case query still matches, so the comparison ignores case, and the empty view
        // hides again.
        page().onActionSearch("ОТКРЫТИЕ");
        assertEquals(List.of("Открытие выставки"), rows());
        assertEquals(View.GONE, mActivity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void aSyncThatRenamesAndMovesHallsRebuildsTheHallTabsOnce() throws Exception {
        openProgramme();
        ExpoProgramItemProvider provider = new ExpoProgramItemProvider(backend.db(), "ru");
        ExpoProgramItem opening = stored("Открытие выставки");
        opening.setHallName("Зал 3");
        provider.update(opening);
        ExpoProgramItem surgery = stored("Хирургия будущего");
        surgery.setHallName("Зал 4");
        // Subtracting one day in milliseconds from both start and end moves this lecture onto the
        // first day. That day then has three halls: the renamed 3, the untouched 2 and the new 4.
        surgery.setDateStart(surgery.getDateStart() - 86400000L);
        surgery.setDateEnd(surgery.getDateEnd() - 86400000L);
        provider.update(surgery);

        // Two sync callbacks in a row must rebuild the tabs rather than append to them, and must
        // not pile up listeners.
        page().onSyncCompleted();
        page().onSyncCompleted();

        TabLayout dayTabs = mActivity.findViewById(R.id.dateTabLayout);
        TabLayout hallTabs = mActivity.findViewById(R.id.hallTabLayout);
        assertEquals(List.of("Зал 4", "Зал 3", "Зал 2"), tabs(hallTabs));
        // TabLayout keeps its listeners in a private field, which is read by reflection. A count
        // of one means each rebuild replaced its listener instead of adding another.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(dayTabs, "selectedListeners")).size());
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(hallTabs, "selectedListeners")).size());
        // The right-edge margin goes to the last tab only.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) hallTabs.getTabAt(1).view.getLayoutParams()).rightMargin);
        assertEquals(20, ((ViewGroup.MarginLayoutParams) hallTabs.getTabAt(2).view.getLayoutParams()).rightMargin);
    }

    @Test
    public void aLectureStartingAtMidnightIsListedOnItsOwnDayOnly() throws Exception {
        openProgramme();
        ExpoProgramItem surgery = stored("Хирургия будущего");
        // Moves the start to midnight of the lecture's own local day.
        surgery.setDateStart(DranomexHelper.getStartOfDay(surgery.getLocalDateStart()).getTime());
        new ExpoProgramItemProvider(backend.db(), "ru").update(surgery);
        page().onSyncCompleted();

        ((TabLayout) mActivity.findViewById(R.id.hallTabLayout)).getTabAt(1).select();

        // After the reload the first day is still selected. Its second hall lists only the first
        // day's lecture, so a midnight start does not pull the lecture into the previous day.
        assertEquals(List.of("Новое в кардиологии"), rows());
    }

    @Test
    public void anExpandedDescriptionDoesNotPassToTheLectureASearchMovesIntoItsRow() throws Exception {
        openProgramme();
        ExpoProgramItemProvider provider = new ExpoProgramItemProvider(backend.db(), "ru");
        // Both first-day lectures are put in hall 1 with a seven-line description, so they share
        // one list and each row offers the more button.
        for (String name : List.of("Открытие выставки", "Новое в кардиологии")) {
            ExpoProgramItem item = stored(name);
            item.setHallName("Зал 1");
            item.setDescription("1<br>2<br>3<br>4<br>5<br>6<br>7");
            provider.update(item);
        }
        page().onSyncCompleted();
        View more = row(0).findViewById(R.id.moreImageButton);
        idle();
        more.performClick();

        // The search puts the other lecture at position 0, where the expanded one was. Its more
        // button must still be visible, so the expanded state follows the lecture and not the row
        // position.
        page().onActionSearch("кардиолог");

        assertEquals(List.of("Новое в кардиологии"), rows());
        more = row(0).findViewById(R.id.moreImageButton);
        idle();
        assertEquals(View.VISIBLE, more.getVisibility());
    }

    @Test
    public void markingAFavouriteStoresUploadsAndSetsTheReminderAndUnmarkingUndoesIt() throws Exception {
        openProgramme();
        ExpoProgramItem opening = stored("Открытие выставки");
        // The opening lecture is not held as a server favourite before the click.
        assertFalse(heldFavouriteProgramIds().contains(1L));

        // The click stores the favourite locally, starts the upload service, schedules the
        // reminder and, without permission, asks for calendar access.
        row(0).findViewById(R.id.checkBox).performClick();
        idle();

        assertTrue(new ExpoProgramItemProvider(backend.db(), "ru").selectFavorite().containsKey(opening.getId()));
        assertEquals(ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA, nextStartedCommand());
        // runCommand runs the upload against the server. Programme id 1 joins the two favourites
        // the visitor already had.
        backend.runCommand(ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA);
        assertEquals(Set.of(1L, 2L, 3L), heldFavouriteProgramIds());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // For example, a start of 36000000 ms gives a trigger at 35400000 ms.
        assertEquals(opening.getDateStart() - TEN_MINUTES, alarm.getTriggerAtMs());
        // The alarm's PendingIntent is addressed to DailyReceiver and carries the exposition and
        // programme ids.
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(DailyReceiver.class.getName(), reminder.getComponent().getClassName());
        assertEquals(1L, reminder.getLongExtra("expositionId", -1));
        assertEquals(opening.getId(), reminder.getLongExtra("expoProgramId", -1));
        // Without the calendar permission it is asked for and no event is written.
        assertEquals(MainActivity.CALENDAR_PERMISSIONS_REQUEST_CODE,
                shadowOf(mActivity).getLastRequestedPermission().requestCode);
        assertTrue(shadowOf(mActivity.getContentResolver()).getInsertStatements().isEmpty());

        // A second click undoes each step: the local favourite is removed, the alarm is cancelled,
        // and the upload runs again so the server drops id 1.
        row(0).findViewById(R.id.checkBox).performClick();
        idle();

        assertFalse(new ExpoProgramItemProvider(backend.db(), "ru").selectFavorite().containsKey(opening.getId()));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA, nextStartedCommand());
        backend.runCommand(ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA);
        assertEquals(Set.of(2L, 3L), heldFavouriteProgramIds());
    }

    @Test
    public void withTheCalendarPermissionAFavouriteGoesIntoTheDeviceCalendarAndOutAgain() throws Exception {
        // Both calendar permissions are granted up front, so the click writes the event instead of
        // asking.
        shadowOf(backend.context()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        openProgramme();
        ShadowContentResolver resolver = shadowOf(mActivity.getContentResolver());

        row(0).findViewById(R.id.checkBox).performClick();
        idle();

        // The first insert is the calendar event, titled with the lecture name and with its hall
        // as the location.
        ShadowContentResolver.InsertStatement event = resolver.getInsertStatements().get(0);
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getUri());
        assertEquals("Открытие выставки", event.getContentValues().getAsString(CalendarContract.Events.TITLE));
        assertEquals("Зал 1", event.getContentValues().getAsString(CalendarContract.Events.EVENT_LOCATION));
        // The id of the inserted event is stored on the programme item, and unmarking deletes by
        // that id, as the delete URI built from it shows.
        long eventId = stored("Открытие выставки").getCalendarEventId();
        assertTrue(eventId >= 0);

        row(0).findViewById(R.id.checkBox).performClick();
        idle();

        assertEquals(CalendarContract.Events.CONTENT_URI.buildUpon().appendPath(String.valueOf(eventId)).build(),
                resolver.getDeleteStatements().get(0).getUri());
    }

    @Test
    public void theReminderShowsTheLectureAndItsTapOpensTheProgrammeOfItsExposition() throws Exception {
        openProgramme();
        row(0).findViewById(R.id.checkBox).performClick();
        idle();
        // getNextScheduledAlarm takes the alarm out of the shadow's list. Sending its
        // PendingIntent delivers the reminder broadcast as the alarm itself would.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();

        alarm.operation.send();
        idle();

        ExpoProgramItem opening = stored("Открытие выставки");
        NotificationManager notifications = (NotificationManager) backend.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is 7580 plus the programme id, so lectures with different ids post
        // separate reminders.
        Notification reminder = shadowOf(notifications).getNotification(7580 + (int) opening.getId());
        assertNotNull(reminder);
        assertEquals("Открытие выставки", reminder.extras.getString(Notification.EXTRA_TITLE));
        // The notification's time is the lecture start, not the moment the alarm fired.
        assertEquals(opening.getDateStart(), reminder.when);

        // The tap intent carries both ids. Launching MainActivity with it opens the programme page
        // for that exposition, and that page lists the lecture.
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(1L, tap.getLongExtra(MainActivity.EXPOSITION_ID, -1));
        assertEquals(opening.getId(), tap.getLongExtra(MainActivity.EXPO_PROGRAM_ID, -1));
        mActivity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        idle();
        assertEquals(1L, page().getArguments().getLong(ExpoProgramFragment.EXPOSITION_ID_BUNDLE_KEY));
        assertTrue(rows().contains("Открытие выставки"));
    }

    @Test
    public void afterARebootTheFavouriteLecturesGetTheirRemindersAgain() throws Exception {
        // Only a sync runs here, with no activity; the favourites it stored are what the boot
        // handling schedules from.
        backend.syncAsVisitor();
        Application app = backend.context();
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // After the boot broadcast there is one alarm for each stored favourite, ten minutes
        // before its start.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        Set<Long> triggers = new TreeSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            triggers.add(alarm.getTriggerAtMs());
        }
        assertEquals(new TreeSet<>(List.of(stored("Новое в кардиологии").getDateStart() - TEN_MINUTES,
                stored("Хирургия будущего").getDateStart() - TEN_MINUTES)), triggers);

        // Both reminders fire; each one's tap opens its own lecture.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            alarm.operation.send();
        }
        idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Set<String> channels = new TreeSet<>();
        for (String name : List.of("Новое в кардиологии", "Хирургия будущего")) {
            long lectureId = stored(name).getId();
            // Each reminder's title and tap intent belong to its own lecture.
            Notification reminder = shadowOf(notifications).getNotification(7580 + (int) lectureId);
            assertEquals(name, reminder.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(lectureId, shadowOf(reminder.contentIntent).getSavedIntent().getLongExtra(MainActivity.EXPO_PROGRAM_ID, -1));
            channels.add(reminder.getChannelId());
        }
        // Both post to one channel, whose sound is tagged as a notification sound.
        assertEquals(1, channels.size());
        assertEquals(AudioAttributes.CONTENT_TYPE_SONIFICATION,
                notifications.getNotificationChannel(channels.iterator().next()).getAudioAttributes().getContentType());
    }

    @Test
    public void aLectureWithABroadcastOpensThePlayerOnIt() throws Exception {
        openProgramme();
        ((TabLayout) mActivity.findViewById(R.id.hallTabLayout)).getTabAt(1).select();
        assertEquals(List.of("Новое в кардиологии"), rows());
        View broadcastButton = row(0).findViewById(R.id.broadcastImageButton);
        assertEquals(View.VISIBLE, broadcastButton.getVisibility());

        // The click starts StreamingActivity with the id of the broadcast stored for the lecture's
        // page. Building that activity shows the broadcast's title and loads its stream in the
        // WebView.
        broadcastButton.performClick();

        Intent player = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(StreamingActivity.class.getName(), player.getComponent().getClassName());
        Broadcast broadcast = new BroadcastProvider(backend.db(), "ru").selectByPageLink("https://stream.example/program/3");
        assertEquals(broadcast.getId(), player.getLongExtra(StreamingActivity.BROADCAST_ID_BUNDLE_KEY, -1));
        StreamingActivity streaming = Robolectric.buildActivity(StreamingActivity.class, player).setup().get();
        assertFalse(streaming.isFinishing());
        assertEquals("Трансляция Зала 2", streaming.getSupportActionBar().getTitle().toString());
        ShadowWebView webView = shadowOf((android.webkit.WebView) streaming.findViewById(R.id.webView));
        assertEquals("https://stream.example/hall2", webView.getLastLoadedUrl());
    }

    @Test
    public void aBroadcastIdThatIsNotStoredClosesThePlayer() throws Exception {
        backend.syncAsVisitor();
        // No broadcast is stored under this id, so the player has nothing to show and finishes
        // itself during setup.
        Intent player = new Intent(backend.context(), StreamingActivity.class).putExtra(StreamingActivity.BROADCAST_ID_BUNDLE_KEY, 999L);

        StreamingActivity streaming = Robolectric.buildActivity(StreamingActivity.class, player).setup().get();

        assertTrue(streaming.isFinishing());
    }
}
