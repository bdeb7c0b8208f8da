package com.dranomex.leader.biot.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings kept in one SharedPreferences file: interface language, API host, sync
 * windows, push tokens and the first-run flag.
 *
 * The language is a lower-case ISO code as Locale.getLanguage() gives it ("ru", "en", ...);
 * callers compare it ignoring case.
 */
public class AuxManager {

    /** This machine's backend stand-in. No trailing slash: server paths start with "/". */
    public static final String DEFAULT_API_HOST = "http://127.0.0.1:18080";
    /** The app's first language. */
    public static final String DEFAULT_LANGUAGE = "ru";

    private static final String PREFS_NAME = "AuxManager";
    private static final String KEY_DESIRED_LANGUAGE = "desired_language";
    private static final String KEY_CHANGE_LANG_TRIES = "change_lang_tries";
    private static final String KEY_API_HOST = "api_host";
    private static final String KEY_DATE_START = "date_start";
    private static final String KEY_CHAT_DATE_START = "chat_date_start";
    private static final String KEY_LOCAL_PUSH_TOKEN = "local_push_token";
    private static final String KEY_SERVER_TOKEN = "server_token";
    private static final String KEY_FIRST_RUN = "first_run";

    private static AuxManager ourInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;

    /** One instance per application (a new Application, as in each Robolectric test, gets a new one). */
    public static synchronized AuxManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (ourInstance == null || ourInstance.mContext != appContext) {
            ourInstance = new AuxManager(appContext);
        }
        return ourInstance;
    }

    private AuxManager(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getDesiredLanguage() {
        return mPreferences.getString(KEY_DESIRED_LANGUAGE, DEFAULT_LANGUAGE);
    }

    public void saveDesiredLanguage(String language) {
        mPreferences.edit().putString(KEY_DESIRED_LANGUAGE, language).apply();
    }

    public int getChangeLangTries() {
        return mPreferences.getInt(KEY_CHANGE_LANG_TRIES, 0);
    }

    public void increaseChangeLangTries() {
        mPreferences.edit().putInt(KEY_CHANGE_LANG_TRIES, getChangeLangTries() + 1).apply();
    }

    public void resetChangeLangTries() {
        mPreferences.edit().putInt(KEY_CHANGE_LANG_TRIES, 0).apply();
    }

    public String getApiHost() {
        return mPreferences.getString(KEY_API_HOST, DEFAULT_API_HOST);
    }

    public void saveApiHost(String host) {
        mPreferences.edit().putString(KEY_API_HOST, host).apply();
    }

    /** SERVER_DT of the last content download; null means download everything. */
    public String getDateStart() {
        return mPreferences.getString(KEY_DATE_START, null);
    }

    public void saveDateStart(String dateStart) {
        mPreferences.edit().putString(KEY_DATE_START, dateStart).apply();
    }

    public String getChatDateStart() {
        return mPreferences.getString(KEY_CHAT_DATE_START, null);
    }

    public void saveChatDateStart(String dateStart) {
        mPreferences.edit().putString(KEY_CHAT_DATE_START, dateStart).apply();
    }

    /** Push token received on this device; null until the messaging service reports one. */
    public String getLocalPushToken() {
        return mPreferences.getString(KEY_LOCAL_PUSH_TOKEN, null);
    }

    public void saveLocalPushToken(String token) {
        mPreferences.edit().putString(KEY_LOCAL_PUSH_TOKEN, token).apply();
    }

    /** Push token the server last accepted; null when none was sent. */
    public String getServerToken() {
        return mPreferences.getString(KEY_SERVER_TOKEN, null);
    }

    public void saveServerToken(String token) {
        mPreferences.edit().putString(KEY_SERVER_TOKEN, token).apply();
    }

    public boolean isFirstRun() {
        return mPreferences.getBoolean(KEY_FIRST_RUN, true);
    }

    public void setFirstRun() {
        mPreferences.edit().putBoolean(KEY_FIRST_RUN, true).apply();
    }

    public void saveNotFirstRun() {
        mPreferences.edit().putBoolean(KEY_FIRST_RUN, false).apply();
    }
}
