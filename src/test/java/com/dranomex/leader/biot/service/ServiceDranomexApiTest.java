package com.dranomex.leader.biot.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.biot.BackendFixture;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.communicator.CommunicatorFactory;
import com.dranomex.leader.biot.communicator.BackendCommunicator;
import com.dranomex.leader.biot.providers.AddMessage;
import com.dranomex.leader.biot.providers.AddMessageProvider;
import com.dranomex.leader.biot.providers.DranomexParams;
import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.providers.ExpositionProvider;
import com.dranomex.leader.biot.providers.FavComp;
import com.dranomex.leader.biot.providers.FavCompProvider;
import com.dranomex.leader.biot.providers.FavProgr;
import com.dranomex.leader.biot.providers.FavProgramProvider;
import com.dranomex.leader.biot.providers.ManagerMeet;
import com.dranomex.leader.biot.providers.ManagerMeetExt;
import com.dranomex.leader.biot.providers.ManagerMeetExtProvider;
import com.dranomex.leader.biot.providers.ManagerMeetProvider;
import com.dranomex.leader.biot.providers.MobAppImage;
import com.dranomex.leader.biot.providers.MobAppImageProvider;
import com.dranomex.leader.biot.utils.AuxManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Each command of ServiceDranomexApi against the organiser-server stand-in, started as the app
 * starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceDranomexApiTest {

    /**
     * JUnit creates a new fixture instance for each test, as it does for every rule field.
     */
    @Rule
    public BackendFixture backend = new BackendFixture();

    /**
     * Rows the manager's sync stores: the seed rows of both coming expositions; companies = three
     * exhibitors' + two owners' (get_company); code profiles = his two badges + the two visitors of
     * his meetings; surveys of the exposition where he is an exhibitor.
     */
    private static final Map<String, Integer> MANAGER_TABLES = new LinkedHashMap<>();

    static {
        // Names and counts are paired by position, so both arrays must keep the same length and
        // order; for example Companies maps to 5 and ManagerMeetsExt to 3. Map equality ignores
        // order, and the LinkedHashMap only keeps a failure message in this sequence.
        String[] tables = {"Expositions", "Companies", "Exhibitors", "ExpoProgramItems", "Items", "Attaches",
                "Broadcasts", "Rubricators", "ChatMsg", "FavCompanies", "FavPrograms", "MobAppImages", "News",
                "Speakers", "ExpoGallery", "CompGallery", "Visitors", "Directories", "Faq", "Surveys",
                "Survey_questions", "CodeUserProfiles", "ManagerMeets", "ManagerMeetsExt"};
        int[] rows = {2, 5, 4, 4, 3, 2, 2, 4, 2, 1, 1, 5, 3, 3, 2, 2, 3, 24, 4, 2, 8, 4, 2, 3};
        for (int i = 0; i < tables.length; i++) {
            MANAGER_TABLES.put(tables[i], rows[i]);
        }
    }

    @Test
    public void syncDataFillsEveryTableAndDownloadsTicketAndImages() throws Exception {
        // Signs in without syncing, so SYNC_DATA itself performs the first full download.
        backend.signIn(BackendFixture.MANAGER_LOGIN, BackendFixture.MANAGER_PASSWORD);

        // runCommand returns the broadcasts sent while the command ran, and statuses keeps only
        // those that name SYNC_DATA.
        List<Intent> broadcasts = backend.runCommand(ServiceDranomexApi.SYNC_DATA);

        assertEquals(List.of(ServiceDranomexApi.STATUS_START, ServiceDranomexApi.STATUS_FINISH),
                statuses(broadcasts, ServiceDranomexApi.SYNC_DATA));
        assertManagerDataStored();
        // A null default here would mean the sync never recorded its expositions update parameter.
        assertNotNull(new DranomexParams(backend.db()).getParam("GET_EXPOSITIONS_LAST_UPDATE", null));
    }

    @Test
    public void syncDataNoTimeoutSyncsAgainWhereSyncDataWaitsFifteenMinutes() throws Exception {
        backend.signIn(BackendFixture.MANAGER_LOGIN, BackendFixture.MANAGER_PASSWORD);

        // The first no-timeout run sends an empty date_start, which is a full download, and saves
        // the server's time as the date start.
        backend.runCommand(ServiceDranomexApi.SYNC_DATA_NO_TIMEOUT);
        assertManagerDataStored();
        String serverTime = AuxManager.getInstance(backend.context()).getDateStart();

        // A plain SYNC_DATA right after makes no second get_next_expositions call, so it did not
        // sync again.
        backend.runCommand(ServiceDranomexApi.SYNC_DATA);
        assertEquals(1, backend.server().received("get_next_expositions").size());

        List<Intent> broadcasts = backend.runCommand(ServiceDranomexApi.SYNC_DATA_NO_TIMEOUT);
        assertEquals(List.of(ServiceDranomexApi.STATUS_START, ServiceDranomexApi.STATUS_FINISH),
                statuses(broadcasts, ServiceDranomexApi.SYNC_DATA_NO_TIMEOUT));
        List<Map<String, String>> dataCalls = backend.server().received("get_expositions_data");
        assertEquals(2, dataCalls.size());
        assertEquals("", dataCalls.get(0).get("date_start"));
        assertEquals(serverTime, dataCalls.get(1).get("date_start"));
        assertManagerDataStored();
    }

    @Test
    public void reloadDataWipesAndLoadsEverythingAgain() throws Exception {
        // The token saved before the first sync is sent by it, and the reload must send it a
        // second time.
        AuxManager.getInstance(backend.context()).saveLocalPushToken("push-token-1");
        backend.syncAsManager();
        SQLiteDatabase db = backend.db();
        // These extra rows would push the Expositions and News counts above MANAGER_TABLES unless
        // the reload clears the tables before loading.
        insert(db, "Expositions", "_id", 99, "name", "Старая выставка");
        insert(db, "News", "_id", 99, "exposition_id", 99, "title", "Старая новость");
        File ticket = new ExpositionProvider(db, "ru").select(1).getTicketLocalFile(backend.context());
        // Replaces the downloaded ticket with an empty file, so the PDF check later passes only if
        // the reload downloads it again; both file calls must succeed.
        assertTrue(ticket.delete() && ticket.createNewFile());

        List<Intent> broadcasts = backend.runCommand(ServiceDranomexApi.RELOAD_DATA);

        assertEquals(List.of(ServiceDranomexApi.STATUS_START, ServiceDranomexApi.STATUS_FINISH),
                statuses(broadcasts, ServiceDranomexApi.RELOAD_DATA));
        // statuses with "" collects broadcasts whose command name is the empty string. Exactly one
        // such broadcast must be sent, and it carries STATUS_RELOAD.
        assertEquals(List.of(ServiceDranomexApi.STATUS_RELOAD), statuses(broadcasts, ""));
        assertManagerDataStored();
        List<Map<String, String>> dataCalls = backend.server().received("get_expositions_data");
        // The last data call sends an empty date_start, so the reload asked for everything rather
        // than for changes since the earlier sync.
        assertEquals("", dataCalls.get(dataCalls.size() - 1).get("date_start"));
        // The token the server had is forgotten, so it is sent again.
        assertEquals(2, backend.server().received("set_device_token").size());
    }

    @Test
    public void failedSurveyQuestionsRequestKeepsTheStoredSurveys() throws Exception {
        backend.syncAsManager();
        // Only the next get_survey_questions call fails. The rest of the sync goes ahead, and the
        // survey rows stored earlier must still give the same counts.
        backend.server().failNext("get_survey_questions", "Сервер на обслуживании");

        backend.runCommand(ServiceDranomexApi.SYNC_DATA_NO_TIMEOUT);

        assertManagerDataStored();
    }

    /**
     * Compares all tables in one map equality, so a mismatch reports every count together. It then
     * checks the ticket and the Russian and English file of each stored image.
     */
    private void assertManagerDataStored() throws Exception {
        Map<String, Integer> actual = new LinkedHashMap<>();
        for (String table : MANAGER_TABLES.keySet()) {
            actual.put(table, backend.count(table));
        }
        assertEquals(MANAGER_TABLES, actual);
        Exposition exposition = new ExpositionProvider(backend.db(), "ru").select(1);
        // The String is built with the platform charset, but the four signature characters are
        // ASCII, so the prefix check holds either way.
        assertTrue(new String(Files.readAllBytes(exposition.getTicketLocalFile(backend.context()).toPath())).startsWith("%PDF"));
        for (MobAppImage image : new MobAppImageProvider(backend.db(), "ru").selectAll()) {
            assertTrue(image.getImageLocalFile(backend.context(), "ru").length() > 0);
            assertTrue(image.getImageLocalFile(backend.context(), "en").length() > 0);
        }
    }

    @Test
    public void uploadDataSendsEveryQueuedRowAndTheStandInKeepsIt() throws Exception {
        // After a full manager sync, each upload queue below gets one row. The setup also adds a
        // locally created meeting with a photo entry, a trashed server entry, a status change and
        // two favourites.
        backend.syncAsManager();
        SQLiteDatabase db = backend.db();
        AuxManager.getInstance(backend.context()).saveLocalPushToken("push-token-1");
        AddMessage message = new AddMessage();
        message.setMessage("Где стенд A-101?");
        new AddMessageProvider(db, "ru").insert(message);
        insert(db, "survey_answers", "expo_id", 1, "company_id", 11, "survey_id", 1, "card_key", "2000000000015-1",
                "question_id", 1, "answer_values", "[\"Да\"]", "answer_value_other", "", "timestamp", 1767000000, "lang", "ru");
        ManagerMeetProvider meets = new ManagerMeetProvider(db);
        ManagerMeet newMeet = new ManagerMeet(-1);
        newMeet.setCartGuid("2000000000022-2");
        newMeet.setExpositionId(1);
        newMeet.setCompanyId(11);
        newMeet.setMeetNum("0003");
        newMeet.setCreatedLocal(true);
        long newMeetId = meets.insert(newMeet);
        File photo = new File(backend.context().getCacheDir(), "card.png");
        // Three bytes are enough, because the upload is checked only by the ending of its file
        // path.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ManagerMeetExt entry = new ManagerMeetExt();
        entry.setInternalMeetId(newMeetId);
        entry.setType(1);
        entry.setMsg("Фото визитки");
        entry.setFilePath(photo.getPath());
        entry.setDateCheck(System.currentTimeMillis());
        new ManagerMeetExtProvider(db, "ru").insert(entry);
        ContentValues trash = new ContentValues();
        trash.put("trash", 1);
        db.update("ManagerMeetsExt", trash, "api_meet_ext_id = ?", new String[]{"3"});
        insert(db, "SetMeetStatuses", "internal_meet_id", meets.selectByApiMeetId(2).getInternalId(), "status_id", 2,
                "message", "Перенесена", "datecheck", System.currentTimeMillis());
        insert(db, "AddVisits", "cardkey", "2000000000015-1", "datecheck", "2026-12-18 10:00:00", "expoId", 1,
                "compId", 11, "items", "1,2");
        new FavCompProvider(db, "ru").insertOrReplace(new FavComp(1, 12));
        new FavProgramProvider(db, "ru").replace(new FavProgr(1, 3));

        List<Intent> broadcasts = backend.runCommand(ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA);

        assertEquals(List.of(ServiceDranomexApi.STATUS_START, ServiceDranomexApi.STATUS_FINISH),
                statuses(broadcasts, ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA));
        // All four queue tables must be empty once their rows have been sent.
        for (String queue : new String[]{"support_request", "survey_answers", "SetMeetStatuses", "AddVisits"}) {
            assertEquals(queue, 0, backend.count(queue));
        }
        assertTrue(meets.selectCreatedLocal().isEmpty());
        // Neither untransferred nor trashed entries may remain; the sum is zero only when both
        // lists are empty.
        assertEquals(0, new ManagerMeetExtProvider(db, "ru").selectAllNotTransferred().size()
                + new ManagerMeetExtProvider(db, "ru").selectAllTrashed().size());

        assertEquals("Где стенд A-101?", only(backend.server().held("support_messages")).get("message").getAsString());
        assertEquals("[\"Да\"]", only(backend.server().held("survey_answers")).get("answer_values").getAsString());
        assertEquals("1,2", only(backend.server().held("visits")).get("items").getAsString());
        assertEquals("Перенесена", only(backend.server().held("meet_statuses")).get("message").getAsString());
        JsonObject meet = find(backend.server().held("manager_meets"), "meet_num", "0003");
        JsonObject uploaded = find(backend.server().held("manager_meet_ext"), "msg", "Фото визитки");
        // The uploaded entry must reference the meeting's server id, not the local id.
        assertEquals(meet.get("id").getAsLong(), uploaded.get("meet_id").getAsLong());
        assertTrue(uploaded.get("filepath").getAsString().endsWith("card.png"));
        assertEquals(1, find(backend.server().held("manager_meet_ext"), "id", "3").get("trash").getAsInt());
        assertEquals("2", find(backend.server().held("manager_meets"), "id", "2").get("status").getAsString());
        assertEquals(Set.of(12L), favourites("fav_comp", "company_id"));
        assertEquals(Set.of(1L, 3L), favourites("fav_progr", "program_id"));
        assertEquals("push-token-1", backend.server().user(BackendFixture.MANAGER_LOGIN).get("device_token").getAsString());
    }

    @Test
    public void trashedEntryOfAMeetingNotYetOnTheServerIsDeletedOnlyHere() throws Exception {
        backend.syncAsManager();
        SQLiteDatabase db = backend.db();
        ManagerMeet meet = new ManagerMeet(-1);
        meet.setCartGuid("2000000000022-2");
        meet.setExpositionId(1);
        meet.setCompanyId(11);
        meet.setMeetNum("0003");
        meet.setCreatedLocal(true);
        ManagerMeetExt entry = new ManagerMeetExt();
        // The entry is trashed while its meeting exists only locally, and the next add_meet call
        // will fail.
        entry.setInternalMeetId(new ManagerMeetProvider(db).insert(meet));
        entry.setMsg("Черновик");
        entry.setTrash(1);
        new ManagerMeetExtProvider(db, "ru").insert(entry);
        backend.server().failNext("add_meet", "Сервер на обслуживании");

        backend.runCommand(ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA);

        // No delete request is sent for the entry, yet it is gone from the local trashed list.
        assertTrue(backend.server().received("del_meet_ext").isEmpty());
        assertTrue(new ManagerMeetExtProvider(db, "ru").selectAllTrashed().isEmpty());
    }

    @Test
    public void getNextExpositionsRefreshesOnlyTheExpositions() throws Exception {
        backend.signIn(BackendFixture.VISITOR_LOGIN, BackendFixture.VISITOR_PASSWORD);

        List<Intent> broadcasts = backend.runCommand(ServiceDranomexApi.GET_NEXT_EXPOSITIONS);

        assertEquals(List.of(ServiceDranomexApi.STATUS_START, ServiceDranomexApi.STATUS_FINISH),
                statuses(broadcasts, ServiceDranomexApi.GET_NEXT_EXPOSITIONS));
        assertEquals(2, backend.count("Expositions"));
        // Of the two stored expositions, only one is activated for this visitor.
        assertEquals(1, new ExpositionProvider(backend.db(), "ru").selectActivatedExpositionsAsManagerOrVisitor().size());
        assertNotNull(new DranomexParams(backend.db()).getParam("GET_EXPOSITIONS_LAST_UPDATE", null));
        // No meetings are requested, so the command fetches expositions and nothing more.
        assertTrue(backend.server().received("get_manager_meets").isEmpty());
    }

    @Test
    public void refreshNextExpositionsOnlyShowsANewRegistrationWithoutUploading() throws Exception {
        backend.syncAsVisitor();
        AddMessage message = new AddMessage();
        message.setMessage("Не отправлять пока");
        new AddMessageProvider(backend.db(), "ru").insert(message);
        BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
        communicator.initialize(backend.context());
        communicator.activatePromocode("PHARM2030");

        List<Intent> broadcasts = backend.runCommand(ServiceDranomexApi.REFRESH_NEXT_EXPOSITIONS_ONLY);

        assertEquals(List.of(ServiceDranomexApi.STATUS_START, ServiceDranomexApi.STATUS_FINISH),
                statuses(broadcasts, ServiceDranomexApi.REFRESH_NEXT_EXPOSITIONS_ONLY));
        assertTrue(new ExpositionProvider(backend.db(), "ru").select(2).isAvailableAsForUser());
        // The queued message is still stored and add_message was never called, so this command
        // uploads nothing.
        assertEquals(1, backend.count("support_request"));
        assertTrue(backend.server().received("add_message").isEmpty());
    }

    @Test
    public void serverErrorIsBroadcastAsErrorThenFinish() throws Exception {
        backend.signIn(BackendFixture.VISITOR_LOGIN, BackendFixture.VISITOR_PASSWORD);
        backend.server().failNext("get_next_expositions", "Сервер на обслуживании");

        List<Intent> broadcasts = backend.runCommand(ServiceDranomexApi.SYNC_DATA);

        assertEquals(List.of(ServiceDranomexApi.STATUS_START, ServiceDranomexApi.STATUS_ERROR, ServiceDranomexApi.STATUS_FINISH),
                statuses(broadcasts, ServiceDranomexApi.SYNC_DATA));
        assertEquals("Сервер на обслуживании", errorText(broadcasts));
        assertEquals(0, backend.count("Expositions"));
    }

    @Test
    public void refusedPasswordAsksTheAppToLogOut() {
        backend.signInWithWrongPassword(BackendFixture.VISITOR_LOGIN);

        List<Intent> broadcasts = backend.runCommand(ServiceDranomexApi.SYNC_DATA);

        // Finds the broadcast by its status value; get throws, failing the test, if none was sent.
        Intent logout = broadcasts.stream()
                .filter(b -> b.getIntExtra(ServiceDranomexApi.PARAM_STATUS, 0) == -77).findFirst().get();
        assertEquals("Wrong login or password", logout.getStringExtra(ServiceDranomexApi.ERROR_TEXT));
        // The command's own broadcasts still report start, error and finish.
        assertEquals(List.of(ServiceDranomexApi.STATUS_START, ServiceDranomexApi.STATUS_ERROR, ServiceDranomexApi.STATUS_FINISH),
                statuses(broadcasts, ServiceDranomexApi.SYNC_DATA));
    }

    @Test
    public void commandsStartedWhileASyncRunsKeepTheirNamesAndAnIgnoredOneStillLetsTheServiceStop() throws Exception {
        backend.signIn(BackendFixture.VISITOR_LOGIN, BackendFixture.VISITOR_PASSWORD);

        // Returns only once the service stopped itself on LOGOUT's (the latest) start id.
        List<Intent> broadcasts = backend.runCommand(ServiceDranomexApi.SYNC_DATA,
                ServiceDranomexApi.GET_NEXT_EXPOSITIONS, ServiceDranomexApi.LOGOUT);

        // Both commands started during the sync broadcast under their own names, each with start
        // and finish; LOGOUT's statuses are not checked.
        for (String command : List.of(ServiceDranomexApi.SYNC_DATA, ServiceDranomexApi.GET_NEXT_EXPOSITIONS)) {
            assertEquals(command, List.of(ServiceDranomexApi.STATUS_START, ServiceDranomexApi.STATUS_FINISH),
                    statuses(broadcasts, command));
        }
    }

    @Test
    public void destroyingTheServiceEndsItsWorkerThread() throws Exception {
        ServiceController<ServiceDranomexApi> controller = Robolectric.buildService(ServiceDranomexApi.class).create();
        // Reads the private executor by field name through reflection, so renaming that field
        // breaks this test.
        ExecutorService executor = ReflectionHelpers.getField(controller.get(), "mExecutor");

        controller.destroy();

        // awaitTermination returns true only if the executor was shut down and finished within
        // five seconds.
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
    }

    @Test
    public void withoutNetworkTheCommandFailsWithTheNoConnectionText() throws Exception {
        backend.signIn(BackendFixture.VISITOR_LOGIN, BackendFixture.VISITOR_PASSWORD);
        // With the network reported down, no start is broadcast, only error and finish, and no
        // server call is made.
        backend.setNetworkAvailable(false);

        List<Intent> broadcasts = backend.runCommand(ServiceDranomexApi.SYNC_DATA);

        assertEquals(List.of(ServiceDranomexApi.STATUS_ERROR, ServiceDranomexApi.STATUS_FINISH),
                statuses(broadcasts, ServiceDranomexApi.SYNC_DATA));
        assertEquals(backend.context().getString(R.string.error_no_inet_connection), errorText(broadcasts));
        assertFalse(backend.server().received("get_next_expositions").size() > 0);
    }

    // ------------------------------------------------------------------------------------ helpers

    private static List<Integer> statuses(List<Intent> broadcasts, String command) {
        // Matches with equals on the command extra, so broadcasts without a command name are
        // skipped; a missing status extra reads as 0.
        List<Integer> statuses = new ArrayList<>();
        for (Intent broadcast : broadcasts) {
            if (command.equals(broadcast.getStringExtra(ServiceDranomexApi.COMMAND_NAME))) {
                statuses.add(broadcast.getIntExtra(ServiceDranomexApi.PARAM_STATUS, 0));
            }
        }
        return statuses;
    }

    /**
     * Returns the text of the first error broadcast, or null if no error was sent.
     */
    private static String errorText(List<Intent> broadcasts) {
        for (Intent broadcast : broadcasts) {
            if (broadcast.getIntExtra(ServiceDranomexApi.PARAM_STATUS, 0) == ServiceDranomexApi.STATUS_ERROR) {
                return broadcast.getStringExtra(ServiceDranomexApi.ERROR_TEXT);
            }
        }
        return null;
    }

    private static void insert(SQLiteDatabase db, String table, Object... columnValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnValues.length; i += 2) {
            // Every value is stored in its string form; SQLite turns numeric strings back into
            // numbers only in columns with numeric affinity.
            values.put((String) columnValues[i], String.valueOf(columnValues[i + 1]));
        }
        // insert returns -1 on failure, so a rejected row fails the test at once.
        assertTrue(db.insert(table, null, values) > 0);
    }

    private static JsonObject only(JsonArray rows) {
        assertEquals(1, rows.size());
        return rows.get(0).getAsJsonObject();
    }

    private static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement row : rows) {
            // Compares as strings, so numeric fields are matched by their text, as with id "3". A
            // row without the key throws a NullPointerException.
            if (value.equals(row.getAsJsonObject().get(key).getAsString())) {
                return row.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + key + "=" + value + " in " + rows);
    }

    /** Ids in the manager's favourites of exposition 1 that the stand-in holds now. */
    private Set<Long> favourites(String section, String key) {
        Set<Long> ids = new HashSet<>();
        for (JsonElement row : backend.server().held(section)) {
            JsonObject favourite = row.getAsJsonObject();
            if (favourite.get("user_id").getAsLong() == 201 && favourite.get("expo_id").getAsLong() == 1) {
                ids.add(favourite.get(key).getAsLong());
            }
        }
        return ids;
    }
}
