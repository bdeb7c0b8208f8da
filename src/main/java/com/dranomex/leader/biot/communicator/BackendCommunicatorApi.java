/*
 * Implements BackendCommunicator against the organiser's HTTP API. Each public method names a
 * server method, turns its arguments into form fields with text() and goes through call(), which
 * posts them with the profile's login and password, checks the HTTP status and parses the JSON
 * into the requested Raw* class. Callers get one of three shapes: the raw answer, whose RES they
 * must check; a boolean from isOk; or an answer passed through ok(), which throws unless RES is
 * "OK". initialize() must come first, since both the host lookup and the logout broadcast use its
 * Context.
 */
package com.dranomex.leader.biot.communicator;

import android.content.Context;
import android.content.Intent;

import com.dranomex.leader.biot.providers.ManagerMeetExt;
import com.dranomex.leader.biot.providers.Profile;
import com.dranomex.leader.biot.system.SystemUtils;
import com.dranomex.leader.biot.userProfile.UserProfile;
import com.dranomex.leader.biot.utils.AuxManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The organiser's server over HTTP + JSON. Each call is a POST of form fields to
 * {@code <API host>/api/<method>} carrying "login" and "password"; the answer is a JSON object
 * whose keys are the public fields of the Raw* classes. HTTP 401 means the server refused the
 * login and password.
 */
public class BackendCommunicatorApi implements BackendCommunicator {

    /**
     * ServiceDranomexApi's broadcast (its BROADCAST_ACTION, COMMAND_NAME, STATUS, ERROR_TEXT); STATUS
     * -77 makes the open screen log out (LocalizedActivity). Named here so the communicator does not
     * need the service's classes.
     */
    private static final String BROADCAST_ACTION = "com.dranomex.leader.biot.service.service-expodatapi-backbroadcast";
    /**
     * Sent as STATUS in the LOGOUT broadcast; public so that receivers compare against the same
     * value.
     */
    public static final int STATUS_AUTH_FAILED = -77;

    /**
     * Static, so every instance reuses one client and its connection pool. Connecting may take up
     * to 30 s, and each read or write up to 60 s.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * Maps answers by field name, which is why the Raw* fields are spelled like the server's JSON
     * keys.
     */
    private final Gson mGson = new Gson();
    private Context mContext;
    /**
     * Cleared at the start of each call(), so it describes only the most recent call. It is set
     * from the server's MESSAGE or from the exception that ended the call.
     */
    private String mLastErrorMessage;
    // A command makes several calls; only its first refused one asks the app to log out.
    private boolean mLogoutSent;

    @Override
    public void initialize(Context context) {
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public String getLastErrorMessage() {
        return mLastErrorMessage;
    }

    // ----------------------------------------------------------------------------------- plumbing

    private String apiHost() {
        // Looked up on every request, so a host changed in AuxManager applies to the next call.
        return AuxManager.getInstance(mContext).getApiHost();
    }

    /**
     * Null becomes an empty field, anything else its String.valueOf text; for example, a long 42
     * is sent as "42".
     */
    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /** Form fields: the user's login and password, then the given name/value pairs. */
    private FormBody.Builder form(String... nameValues) {
        // Credentials are read from the UserProfile singleton on each call, not cached in this
        // class.
        UserProfile profile = UserProfile.getInstance();
        FormBody.Builder form = new FormBody.Builder()
                .add("login", text(profile.getLogin()))
                .add("password", text(profile.getPassword()));
        // nameValues must come in name/value pairs: with an odd count, nameValues[i + 1] throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < nameValues.length; i += 2) {
            form.add(nameValues[i], text(nameValues[i + 1]));
        }
        return form;
    }

    /**
     * Overload for url-encoded forms. A call with no pairs, like get_next_expositions, sends only
     * login and password.
     */
    private <T extends RawBase> T call(String method, Class<T> type, String... nameValues) throws Exception {
        return call(method, type, form(nameValues).build());
    }

    /**
     * Posts the body to the method and reads the answer. A refused login fails the call (the first
     * one after the logout broadcast); an answer with RES "ERROR" is returned for the caller to
     * judge, with its MESSAGE kept as the last error.
     */
    private <T extends RawBase> T call(String method, Class<T> type, RequestBody body) throws Exception {
        // Cleared first so that a message from an earlier call never outlives a success.
        mLastErrorMessage = null;
        Request request = new Request.Builder().url(apiHost() + "/api/" + method).post(body).build();
        try (Response response = sClient.newCall(request).execute()) {
            // The body is read before any status check because the 401 branch needs its MESSAGE;
            // try-with-resources closes the response on every path.
            String json = response.body() == null ? "" : response.body().string();
            // 401 means the server refused the credentials. The message comes from the JSON
            // MESSAGE, or else from the HTTP reason phrase. mLogoutSent is set by the first 401
            // and cleared nowhere in this class, so each instance broadcasts at most once. The
            // call still throws every time.
            if (response.code() == 401) {
                RawBase refusal = parse(json, RawBase.class);
                String message = refusal != null && refusal.MESSAGE != null ? refusal.MESSAGE : response.message();
                mLastErrorMessage = message;
                if (!mLogoutSent) {
                    mLogoutSent = true;
                    mContext.sendBroadcast(new Intent(BROADCAST_ACTION)
                            .putExtra("COMMAND_NAME", "LOGOUT")
                            .putExtra("STATUS", STATUS_AUTH_FAILED)
                            .putExtra("ERROR_TEXT", message));
                }
                throw new Exception(message);
            }
            // Any other non-2xx status fails without parsing; the catch below then records "HTTP
            // <code> <method>" as the message.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + method);
            }
            T answer = parse(json, type);
            // Gson gives null for empty text, and parse gives null for malformed JSON; either, or
            // JSON with no RES, counts as a failed call.
            if (answer == null || answer.RES == null) {
                throw new IOException("Empty answer " + method);
            }
            // A RES other than "OK" is not thrown here. The answer is returned with its MESSAGE
            // recorded, and ok(), isOk or the caller decides what to do.
            if (!"OK".equals(answer.RES)) {
                mLastErrorMessage = answer.MESSAGE;
            }
            return answer;
        } catch (Exception e) {
            // Keeps a message already recorded, such as the 401 text. Otherwise it takes the
            // exception's own message, for example "Empty answer login" or a network error from
            // execute(). The exception is rethrown unchanged.
            if (mLastErrorMessage == null) {
                mLastErrorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            throw e;
        }
    }

    /**
     * Turns Gson's unchecked parse errors into null, so that callers test for null instead of
     * catching.
     */
    private <T> T parse(String json, Class<T> type) {
        try {
            return mGson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Fails with the answer's MESSAGE unless RES is "OK". */
    private static <T extends RawBase> T ok(T answer) throws Exception {
        // Used where a refusal must reach the caller as an exception carrying the server's
        // MESSAGE.
        if (!"OK".equals(answer.RES)) {
            throw new Exception(answer.MESSAGE);
        }
        return answer;
    }

    private boolean isOk(String method, String... nameValues) throws Exception {
        // Gives false for a parsed answer whose RES is not "OK"; failures of transport, HTTP
        // status or an empty answer still throw from call().
        return "OK".equals(call(method, RawBase.class, nameValues).RES);
    }

    /**
     * The organiser keeps all its files on the API host: a path is fetched from there, and so is
     * the path of a full address (the app builds ticket links on a fixed host).
     */
    @Override
    public ResponseBody downloadFile(String url) throws Exception {
        // Example: "files/a.pdf" has no scheme, so HttpUrl.parse gives null and the target is API
        // host + "/files/a.pdf". A full address with path /files/a.pdf and query v=2 keeps that
        // path and query but takes the API host's scheme, host and port.
        if (url == null || url.isEmpty()) {
            throw new IOException("No file link");
        }
        String host = apiHost();
        HttpUrl link = HttpUrl.parse(url);
        HttpUrl target = link == null ? HttpUrl.parse(host + (url.startsWith("/") ? "" : "/") + url)
                : HttpUrl.parse(host).newBuilder().encodedPath(link.encodedPath()).encodedQuery(link.encodedQuery()).build();
        if (target == null) {
            throw new IOException("Bad file link " + url);
        }
        // This request carries no login or password and bypasses call(), so a 401 here is an
        // ordinary HTTP failure: it neither sets the last error message nor broadcasts. On success
        // the response stays open, and the caller owns the returned body and must close it.
        Response response = sClient.newCall(new Request.Builder().url(target).build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " " + url);
        }
        return response.body();
    }

    // -------------------------------------------------------------------------------- sign-in etc.

    @Override
    public RawLogin login(String login, String password) throws Exception {
        // Signs in with the given credentials rather than the profile's. If the server answers 401
        // here, call() still sends the logout broadcast before throwing.
        RequestBody body = new FormBody.Builder().add("login", text(login)).add("password", text(password)).build();
        return ok(call("login", RawLogin.class, body));
    }

    @Override
    public RawBase activatePromocode(String code) throws Exception {
        // Through ok(), so an "ERROR" answer reaches the caller as an exception with the server's
        // text.
        return ok(call("activate_promocode", RawBase.class, "code", code));
    }

    @Override
    public void updateUserProfile(UserProfile profile) throws Exception {
        // The id getters go through text() because every pair value is a String; a null id is sent
        // as an empty field.
        ok(call("update_user_profile", RawBase.class,
                "email", profile.getEmail(),
                "firstname", profile.getFirstName(),
                "secondname", profile.getSecondName(),
                "lastname", profile.getLastName(),
                "company", profile.getCompany(),
                "post", profile.getPost(),
                "website", profile.getWebsite(),
                "city", profile.getCity(),
                "mobilephone", profile.getMobilePhone(),
                "phone", profile.getPhone(),
                "phone_ext", profile.getPhoneExt(),
                "gender_id", text(profile.getGenderId()),
                "country_id", text(profile.getCountryId()),
                "region_id", text(profile.getRegionId()),
                "staffcount_id", text(profile.getStaffCountId()),
                "influence_id", text(profile.getInfluenceId()),
                "lang", profile.getLang()));
    }

    @Override
    public void addUser(String email, String lastName, String firstName, String secondName, String mobilePhone) {
        // Errors are swallowed to keep the interface's never-throws contract, and call() has
        // already stored their message. An "ERROR" answer does not throw at all, yet its MESSAGE
        // is stored the same way.
        try {
            call("add_user", RawBase.class, "email", email, "lastname", lastName, "firstname", firstName,
                    "secondname", secondName, "mobilephone", mobilePhone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resetPassword(String email) throws Exception {
        ok(call("reset_password", RawBase.class, "email", email));
    }

    // ---------------------------------------------------------------------------------- downloads

    @Override
    public RawGetNextExpositions getNextExpositions() throws Exception {
        return call("get_next_expositions", RawGetNextExpositions.class);
    }

    @Override
    public RawGetExpositionsData getExpositionsData(String expoIds, String types, String dateStart) throws Exception {
        return call("get_expositions_data", RawGetExpositionsData.class,
                "expo_ids", expoIds, "types", types, "date_start", dateStart);
    }

    /** One company; fails (unchecked, as its callers declare nothing) when the server has none. */
    @Override
    public RawGetCompanies.GetCompaniesRecordItem getCompany(long companyId) {
        try {
            // Needs both an "OK" answer and at least one record; the first record is taken and any
            // others are ignored.
            RawGetCompanies companies = ok(call("get_company", RawGetCompanies.class, "company_id", text(companyId)));
            if (companies.RECORDITEMS == null || companies.RECORDITEMS.isEmpty()) {
                throw new Exception("No company " + companyId);
            }
            return companies.RECORDITEMS.get(0);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public RawGetExhibitors getExhibitors(long expoId) throws Exception {
        return call("get_exhibitors", RawGetExhibitors.class, "expo_id", text(expoId));
    }

    @Override
    public RawGetExpoProgram getExpoProgram(long id) throws Exception {
        return call("get_expo_program", RawGetExpoProgram.class, "id", text(id));
    }

    @Override
    public RawGetSurveys getSurveys(int expoId, int companyId) throws Exception {
        return call("get_surveys", RawGetSurveys.class, "expo_id", text(expoId), "company_id", text(companyId));
    }

    @Override
    public RawGetSurveyQuestions getSurveyQuestions(int expoId, int companyId, int surveyId) throws Exception {
        return call("get_survey_questions", RawGetSurveyQuestions.class,
                "expo_id", text(expoId), "company_id", text(companyId), "survey_id", text(surveyId));
    }

    @Override
    public RawIndex2GetUserProfile getCodeUserProfile(long expoId, String code) throws Exception {
        return call("get_code_user_profile", RawIndex2GetUserProfile.class, "expo_id", text(expoId), "code", code);
    }

    @Override
    public RawGetManagerMeets getManagerMeets(String dateStart) throws Exception {
        return call("get_manager_meets", RawGetManagerMeets.class, "date_start", dateStart);
    }

    @Override
    public RawGetManagerMeetExt getManagerMeetExt(long meetId) throws Exception {
        return call("get_manager_meet_ext", RawGetManagerMeetExt.class, "meet_id", text(meetId));
    }

    // ------------------------------------------------------------------------------------ uploads

    @Override
    public boolean setDeviceToken(long userId, String token) throws Exception {
        // The platform field is always "android" for this client.
        return isOk("set_device_token", "user_id", text(userId), "token", token, "platform", "android");
    }

    @Override
    public boolean setMeetStatus(long meetId, int status, String message, String dateCheck) throws Exception {
        return isOk("set_meet_status", "meet_id", text(meetId), "status", text(status), "message", message,
                "datecheck", dateCheck);
    }

    @Override
    public boolean addSurveyAnswer(long companyId, long expoId, long surveyId, String cardKey, long questionId,
                                   String answerValues, String answerValueOther, String date, String lang) throws Exception {
        return isOk("add_survey_answer", "company_id", text(companyId), "expo_id", text(expoId),
                "survey_id", text(surveyId), "card_key", cardKey, "question_id", text(questionId),
                "answer_values", answerValues, "answer_value_other", answerValueOther, "date", date, "lang", lang);
    }

    @Override
    public boolean apiAddVizit(String cardKey, String dateCheck, long compId, long expoId, String items) throws Exception {
        return isOk("add_visit", "card_key", cardKey, "datecheck", dateCheck, "comp_id", text(compId),
                "expo_id", text(expoId), "items", items);
    }

    @Override
    public boolean delMeetExt(ManagerMeetExt meetExt, long expoId, long meetId) throws Exception {
        // The entry is identified by its server id, taken from getApiMeetExtId().
        return isOk("del_meet_ext", "meet_ext_id", text(meetExt.getApiMeetExtId()), "expo_id", text(expoId),
                "meet_id", text(meetId));
    }

    @Override
    public RawBase updFavCompany(long expoId, String companyIds, int mode) throws Exception {
        // Returned without ok(), so the caller checks RES; mode is sent as its decimal text.
        return call("upd_fav_company", RawBase.class, "expo_id", text(expoId), "ids", companyIds, "mode", text(mode));
    }

    @Override
    public RawBase updFavProgram(long expoId, String programIds, int mode) throws Exception {
        return call("upd_fav_program", RawBase.class, "expo_id", text(expoId), "ids", programIds, "mode", text(mode));
    }

    @Override
    public RawBase addMessage(String message) throws Exception {
        return call("add_message", RawBase.class, "message", message);
    }

    @Override
    public boolean addCart(Profile profile) throws Exception {
        return isOk("add_cart",
                "card_key", profile.getCardKey(),
                "datecheck", profile.getDateCheck(),
                "firstname", profile.getFirstName(),
                "secondname", profile.getSecondName(),
                "lastname", profile.getLastName(),
                "email", profile.getEmail(),
                "exposition_id", text(profile.getExpositionId()),
                "mobile_phone", profile.getMobilePhone(),
                "city", profile.getCity(),
                "company", profile.getCompany(),
                "phone", profile.getPhone(),
                "post", profile.getPost(),
                "email_biz", profile.getEmailBiz(),
                "website", profile.getWebsite(),
                "language", profile.getLanguage());
    }

    @Override
    public long addMeet(String meetNum, String cartGuid, long expoId, long companyId) throws Exception {
        RawAddMeet answer = call("add_meet", RawAddMeet.class, "meet_num", meetNum, "cart_guid", cartGuid,
                "expo_id", text(expoId), "company_id", text(companyId));
        // The meeting id applies only when RES is "OK". An "ERROR" answer gives -1, with the
        // server's text in getLastErrorMessage().
        return "OK".equals(answer.RES) ? answer.meet_id : -1;
    }

    @Override
    public RawAddMeetExt addMeetExt(long meetId, long type, String msg, String filePath, long dateCheck) throws Exception {
        UserProfile profile = UserProfile.getInstance();
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("login", text(profile.getLogin()))
                .addFormDataPart("password", text(profile.getPassword()))
                .addFormDataPart("meet_id", text(meetId))
                .addFormDataPart("type", text(type))
                .addFormDataPart("msg", text(msg))
                .addFormDataPart("datecheck", SystemUtils.dateLongToString(dateCheck, SystemUtils.SERVER_DATE_FORMAT));
        // The file part is added only when the path names an existing regular file; otherwise the
        // entry is sent without one and no error is raised.
        if (filePath != null && !filePath.isEmpty()) {
            File file = new File(filePath);
            if (file.isFile()) {
                body.addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
        }
        // Uses the RequestBody overload of call(), so status handling, parsing and error recording
        // match those of the form calls.
        return call("add_meet_ext", RawAddMeetExt.class, body.build());
    }
}
