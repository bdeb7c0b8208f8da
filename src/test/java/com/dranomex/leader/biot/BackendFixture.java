package com.dranomex.leader.biot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.dranomex.leader.biot.communicator.CommunicatorFactory;
import com.dranomex.leader.biot.communicator.RawLogin;
import com.dranomex.leader.biot.service.ServiceDranomexApi;
import com.dranomex.leader.biot.userProfile.UserProfile;
import com.dranomex.leader.biot.userProfile.UserProfileManager;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.List;

import organiser.OrganiserServer;

/**
 * Test fixture for "data synced from the organiser's server": a JUnit rule that starts the
 * stand-in (stubs/backend) on a free port, points the app's API host at it and clears the
 * process-wide profile, so every test starts signed out with empty data.
 *
 * <pre>
 * &#64;Rule public BackendFixture backend = new BackendFixture();
 * ...
 * backend.syncAsVisitor();                       // sign in + SYNC_DATA, fails on an ERROR broadcast
 * SQLiteDatabase db = backend.db();              // the signed-in user's database, now filled
 * backend.server().received("add_message");      // what the app sent, as form fields
 * backend.server().held("fav_comp");             // the stand-in's data now (JSON)
 * </pre>
 */
public class BackendFixture extends ExternalResource {

    /** Seed users of stubs/backend/seed.json: a visitor (one registered exposition) and an exhibitor's manager (two). */
    public static final String VISITOR_LOGIN = "visitor@expo.example";
    public static final String VISITOR_PASSWORD = "visitor-pass";
    public static final String MANAGER_LOGIN = "manager@expo.example";
    public static final String MANAGER_PASSWORD = "manager-pass";

    private static final long COMMAND_TIMEOUT_MS = 60000;

    private OrganiserServer mServer;
    private int mStartId;

    @Override
    protected void before() throws Throwable {
        resetSingletons();
        // As at process start, the manifest's androidx.startup provider starts WorkManager. Both keep
        // static instances that outlive each test's Application, so the ones an earlier test left go first.
        clearStatic(AppInitializer.class, "sInstance");
        clearStatic(WorkManagerImpl.class, "sDefaultInstance");
        WorkManagerImpl.setDelegate(null);
        Robolectric.setupContentProvider(InitializationProvider.class, context().getPackageName() + ".androidx-startup");
        mServer = new OrganiserServer(OrganiserServer.DEFAULT_SEED);
        int port = mServer.start(0);
        AuxManager.getInstance(context()).saveApiHost("http://127.0.0.1:" + port);
    }

    @Override
    protected void after() {
        if (mServer != null) {
            mServer.stop();
        }
        resetSingletons();
    }

    /** The running stand-in: received(method), held(section), user(login), failNext(method, message). */
    public OrganiserServer server() {
        return mServer;
    }

    public Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Signs in as the app's login screen does: asks the server, fills UserProfile from its answer
     * and saves it with UserProfileManager.
     */
    public RawLogin signIn(String login, String password) throws Exception {
        UserProfile profile = UserProfile.getInstance();
        profile.clear();
        profile.setLang(AuxManager.getInstance(context()).getDesiredLanguage());
        com.dranomex.leader.biot.communicator.BackendCommunicator communicator =
                CommunicatorFactory.createBackendCommunicator();
        communicator.initialize(context());
        RawLogin answer = communicator.login(login, password);
        answer.fillUserProfile(profile);
        profile.setPassword(password);
        new UserProfileManager(context()).save();
        return answer;
    }

    /** Signs in with a password the server will refuse (the profile is filled and saved as is). */
    public void signInWithWrongPassword(String login) {
        UserProfile profile = UserProfile.getInstance();
        profile.clear();
        profile.setLogin(login);
        profile.setPassword("wrong-password");
        new UserProfileManager(context()).save();
    }

    public void syncAsVisitor() throws Exception {
        signIn(VISITOR_LOGIN, VISITOR_PASSWORD);
        syncOrFail();
    }

    public void syncAsManager() throws Exception {
        signIn(MANAGER_LOGIN, MANAGER_PASSWORD);
        syncOrFail();
    }

    private void syncOrFail() {
        for (Intent broadcast : runCommand(ServiceDranomexApi.SYNC_DATA)) {
            if (broadcast.getIntExtra(ServiceDranomexApi.PARAM_STATUS, 0) == ServiceDranomexApi.STATUS_ERROR) {
                throw new AssertionError("Sync failed: " + broadcast.getStringExtra(ServiceDranomexApi.ERROR_TEXT));
            }
        }
    }

    /**
     * Starts ServiceDranomexApi with each COMMAND_NAME in turn as the app does (one right after
     * the other), waits until the service has stopped itself on the latest start id, as a device
     * requires, and returns the broadcasts sent meanwhile (ServiceDranomexApi's and the
     * communicator's, in order).
     */
    public List<Intent> runCommand(String... commands) {
        Application app = context();
        int sent = shadowOf(app).getBroadcastIntents().size();
        ServiceController<ServiceDranomexApi> controller = Robolectric.buildService(ServiceDranomexApi.class).create();
        for (String command : commands) {
            controller.withIntent(new Intent(app, ServiceDranomexApi.class).putExtra(ServiceDranomexApi.COMMAND_NAME, command))
                    .startCommand(0, ++mStartId);
        }
        ShadowService service = shadowOf(controller.get());
        long deadline = System.currentTimeMillis() + COMMAND_TIMEOUT_MS;
        while (service.getStopSelfResultId() != mStartId) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Commands " + String.join(", ", commands) + " did not finish");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        List<Intent> result = new ArrayList<>();
        for (Intent broadcast : all.subList(sent, all.size())) {
            if (ServiceDranomexApi.BROADCAST_ACTION.equals(broadcast.getAction())) {
                result.add(broadcast);
            }
        }
        return result;
    }

    /** Switches the device's network off (or on again) for the next commands. */
    public void setNetworkAvailable(boolean available) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(available
                ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED)
                : null);
    }

    /** The signed-in user's database (as the app opens it). */
    public android.database.sqlite.SQLiteDatabase db() {
        return DatabaseManager.getInstance(context(), UserProfile.getInstance().getUserGuid()).getDb();
    }

    /** Rows of a table of the signed-in user's database. */
    public int count(String table) {
        try (android.database.Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private static void clearStatic(Class<?> owner, String field) throws ReflectiveOperationException {
        java.lang.reflect.Field instance = owner.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The profile is a process-wide singleton that outlives each test's Application. */
    private static void resetSingletons() {
        UserProfile.getInstance().clear();
        UserProfile.getInstance().setLang("RU");
        try {
            com.bumptech.glide.Glide.tearDown();
        } catch (RuntimeException e) {
            // Glide was never set up in this test
        }
    }
}
