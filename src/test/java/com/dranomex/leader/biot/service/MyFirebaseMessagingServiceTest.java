package com.dranomex.leader.biot.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.widget.Spinner;

import com.dranomex.leader.biot.BackendFixture;
import com.dranomex.leader.biot.MainActivity;
import com.dranomex.leader.biot.StartActivity;
import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.utils.AuxManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Push messages as the messaging library hands them to the service: a new token, and data
 * messages whose notification opens a web address, MainActivity on an item, or StartActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    // What the library's receiver passes on to the service for a new token and for a message.
    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Rule
    public BackendFixture backend = new BackendFixture();

    private MyFirebaseMessagingService mService;

    @Before
    public void setUp() {
        // The library reads its settings from the default FirebaseApp; these options reach no server.
        FirebaseApp.initializeApp(backend.context(), new FirebaseOptions.Builder()
                .setApplicationId("1:100000000000:android:0000000000000000")
                .setProjectId("biot-test")
                .setApiKey("test-key")
                .build());
        // Built through Robolectric so the service has an application context and has run onCreate
        // before handleIntent is called.
        mService = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @After
    public void tearDown() {
        // Deleting the default app lets the next setUp initialise it again; initializeApp rejects
        // a second default app.
        FirebaseApp.getInstance().delete();
    }

    @Test
    public void newTokenIsSavedAndTheNextUploadSendsIt() throws Exception {
        backend.signIn(BackendFixture.VISITOR_LOGIN, BackendFixture.VISITOR_PASSWORD);

        // A new-token intent both stores the token locally and starts ServiceDranomexApi.
        mService.handleIntent(new Intent(ACTION_NEW_TOKEN).putExtra("token", "push-token-7"));

        assertEquals("push-token-7", AuxManager.getInstance(backend.context()).getLocalPushToken());
        Intent upload = shadowOf(backend.context()).getNextStartedService();
        assertEquals(ServiceDranomexApi.class.getName(), upload.getComponent().getClassName());
        backend.runCommand(upload.getStringExtra(ServiceDranomexApi.COMMAND_NAME));
        assertEquals("push-token-7",
                backend.server().user(BackendFixture.VISITOR_LOGIN).get("device_token").getAsString());
    }

    @Test
    public void openUrlViewsTheAddress() {
        Intent target = tapTarget(message("OPEN_URL", "url", "https://news.expo.example/a"));

        assertEquals(Intent.ACTION_VIEW, target.getAction());
        assertEquals(Uri.parse("https://news.expo.example/a"), target.getData());
    }

    @Test
    public void openExpoProgramOpensMainActivityOnTheItem() throws Exception {
        // The data sync and the not-first-run flag are set up before MainActivity is launched
        // below. That activity must not finish and must select exposition 1.
        backend.syncAsVisitor();
        AuxManager.getInstance(backend.context()).saveNotFirstRun();

        Intent target = tapTarget(message("OPEN_EXPO_PROGRAM", "expo_id", "1", "id", "2"));

        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        // The data values "1" and "2" come out as long extras, read with -1 as the default when
        // absent.
        assertEquals(1L, target.getLongExtra("exposition_id", -1));
        assertEquals(2L, target.getLongExtra("expo_program_id", -1));
        // The tap opens the main screen on that exposition.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, target).setup().get();
        assertFalse(activity.isFinishing());
        // The action bar's custom view is a Spinner whose selected item is the exposition shown.
        Spinner switcher = (Spinner) activity.getSupportActionBar().getCustomView();
        assertEquals(1L, ((Exposition) switcher.getSelectedItem()).getId());
    }

    @Test
    public void eachItemNotificationKeepsItsOwnItem() {
        Intent first = tapTarget(message("OPEN_EXPO_PROGRAM", "expo_id", "1", "id", "2"));
        // The first message was checked through tapTarget. This second one, with item 5, is handed
        // over directly, so two notifications now exist.
        mService.handleIntent(message("OPEN_EXPO_PROGRAM", "expo_id", "1", "id", "5").toIntent().setAction(ACTION_RECEIVE));

        List<Notification> posted = shadowOf(notificationManager()).getAllNotifications();
        assertEquals(2, posted.size());
        // The intent captured from the first notification must still hold item 2 after item 5 was
        // posted.
        assertEquals(2L, first.getLongExtra("expo_program_id", -1));
        // Both post to one channel, whose sound is tagged as a notification sound.
        assertEquals(posted.get(0).getChannelId(), posted.get(1).getChannelId());
        assertEquals(AudioAttributes.CONTENT_TYPE_SONIFICATION,
                notificationManager().getNotificationChannel(posted.get(0).getChannelId()).getAudioAttributes().getContentType());
    }

    @Test
    public void openNewsOpensMainActivityOnTheNews() {
        Intent target = tapTarget(message("OPEN_NEWS", "expo_id", "1", "id", "3"));

        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(1L, target.getLongExtra("exposition_id", -1));
        assertEquals(3L, target.getLongExtra("news_id", -1));
        // News and program items use separate extras, so a news tap must not set expo_program_id.
        assertFalse(target.hasExtra("expo_program_id"));
    }

    @Test
    public void layoutAndDirectionsPassTheImageAndTheirClickAction() {
        Intent target = tapTarget(message("OPEN_DRIVING_DIRECTIONS", "expo_id", "1", "id", "4"));

        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        // The item id goes into the mob_app_image extra, and the click action string itself is
        // passed through as click_action.
        assertEquals(4L, target.getLongExtra("mob_app_image", -1));
        assertEquals("OPEN_DRIVING_DIRECTIONS", target.getStringExtra("click_action"));
    }

    @Test
    public void itemMessageWithoutExpositionPostsNothing() {
        // With no expo_id, the item message posts nothing at all, not even a notification that
        // opens a default screen.
        mService.handleIntent(message("OPEN_NEWS", "id", "3").toIntent().setAction(ACTION_RECEIVE));

        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void withoutClickActionOpensStartActivity() {
        // message(null) leaves out click_action entirely, so only the title and body are sent.
        Intent target = tapTarget(message(null));

        assertEquals(StartActivity.class.getName(), target.getComponent().getClassName());
    }

    /** A data message with a title, a body, the click_action (when not null) and the given key/value pairs. */
    private static RemoteMessage message(String clickAction, String... keyValues) {
        // keyValues alternates keys and values; with an odd count, keyValues[i + 1] reads past the
        // end and throws.
        RemoteMessage.Builder builder = new RemoteMessage.Builder("100000000000@fcm.googleapis.com")
                .addData("title", "Biot")
                .addData("body", "Message body");
        if (clickAction != null) {
            builder.addData("click_action", clickAction);
        }
        for (int i = 0; i < keyValues.length; i += 2) {
            builder.addData(keyValues[i], keyValues[i + 1]);
        }
        return builder.build();
    }

    private NotificationManager notificationManager() {
        // Robolectric's shadow of this manager records every posted notification and channel for
        // the checks.
        return (NotificationManager) backend.context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Hands the message to the service and returns the intent its one notification opens on a tap. */
    private Intent tapTarget(RemoteMessage message) {
        // The message's data becomes intent extras, and the receive action makes handleIntent
        // treat the intent as a message rather than a token.
        mService.handleIntent(message.toIntent().setAction(ACTION_RECEIVE));

        List<Notification> notifications = shadowOf(notificationManager()).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Message body", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.contentIntent);
        // The content intent must start activities, not a broadcast or a service.
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        // A back stack ends with the screen the tap opens.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }
}
