/*
 * Forces the saved app language onto every screen built on this class, and logs the user out when
 * the backend service broadcasts an authentication failure. The language is read from AuxManager
 * and written into an override Configuration in attachBaseContext, before any resources are read.
 * changeLanguage saves a new choice and recreates the activity so that path runs again. The logout
 * receiver is live only between onResume and onPause. The static logout stops background work,
 * clears stored session data and the profile, and opens LoginActivity.
 */
package com.dranomex.leader.biot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.work.WorkManager;

import com.dranomex.leader.biot.communicator.BackendCommunicatorApi;
import com.dranomex.leader.biot.login.LoginActivity;
import com.dranomex.leader.biot.service.ServiceDranomexApi;
import com.dranomex.leader.biot.userProfile.UserProfile;
import com.dranomex.leader.biot.userProfile.UserProfileManager;
import com.dranomex.leader.biot.userProfile.UserProfileManagerInterface;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;
import com.dranomex.leader.biot.utils.DranomexHelper;

import java.util.Locale;

public class LocalizedActivity extends AppCompatActivity {
    /**
     * Handed to applyOverrideConfiguration from attachBaseContext and filled in place there.
     * changeLanguage later reads the locale that was actually applied from this same object.
     */
    private Configuration configuration = new Configuration();

    protected String mDesiredLanguage = "";
    protected UserProfile mUserProfile;
    protected UserProfileManagerInterface mUserProfileManager;

    public UserProfile getUserProfile(){
        return this.mUserProfile;
    }

    protected BroadcastReceiver mLogoutBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The profile is loaded before super.onCreate, so anything run inside it, such as restored
        // fragments, already sees mUserProfile.
        mUserProfileManager = new UserProfileManager(this);
        mUserProfileManager.load();
        mUserProfile = UserProfile.getInstance();
        mUserProfile.setLang(AuxManager.getInstance(this).getDesiredLanguage());

        super.onCreate(savedInstanceState);

        mDesiredLanguage = AuxManager.getInstance(this).getDesiredLanguage();

        this.mLogoutBroadcastReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent){
                int status = intent.getIntExtra("STATUS", 0);

                // The service reports a required re-login with status -77
                if(status == BackendCommunicatorApi.STATUS_AUTH_FAILED){
                    String errorText = intent.getStringExtra("ERROR_TEXT");

                    LocalizedActivity.logout(LocalizedActivity.this, errorText);
                }
            }
        };
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Pairs with onPause, so logout broadcasts are handled only while this activity is in the
        // foreground. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        ContextCompat.registerReceiver(this, this.mLogoutBroadcastReceiver,
                new IntentFilter("com.dranomex.leader.biot.service.service-expodatapi-backbroadcast"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause(){
        this.unregisterReceiver(this.mLogoutBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        // An override configuration can only be applied before the first resource access, and
        // attachBaseContext runs before any.
        applyOverrideConfiguration(this.configuration);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            // uiMode is saved first because setTo copies the whole base configuration over it.
            // Restoring it afterwards keeps the passed-in uiMode instead of the base one.
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
            mDesiredLanguage = AuxManager.getInstance(this).getDesiredLanguage();
            // The locale is built from a bare language code, so for example "de" gives a locale
            // with no country.
            Locale locale = new Locale(mDesiredLanguage);

            // The path depends on the API level. API 24 and up sets a locale list and the process
            // default; 17 to 23 sets a single locale; older devices write the locale field and
            // push it into the base resources directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                overrideConfiguration.setLocales(localeList);
                overrideConfiguration.setLocale(locale);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                overrideConfiguration.setLocale(locale);
            } else {
                overrideConfiguration.locale = locale;
                getBaseContext().getResources().updateConfiguration(overrideConfiguration, getBaseContext().getResources().getDisplayMetrics());
            }
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    public void changeLanguage(Locale newLocale) {
        String desiredLang;
        // Compares against the language actually applied through this.configuration, not the saved
        // preference. A saved choice that has not yet taken effect therefore still counts as
        // different.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            desiredLang = configuration.getLocales().get(0).getLanguage();
        else
            desiredLang = configuration.locale.getLanguage();

        if (!newLocale.getLanguage().equalsIgnoreCase(desiredLang)) {
            // Each mismatch counts one try. At five or more, a verbose log notes that the locale
            // is not changing, but the save and recreate still happen.
            AuxManager.getInstance(this).increaseChangeLangTries();
            AuxManager.getInstance(this).saveDesiredLanguage(newLocale.getLanguage());
            if(AuxManager.getInstance(this).getChangeLangTries() >= 5)
            {
                DranomexHelper.logVerbose("Lang", "Unable to change locale!" + AuxManager.getInstance(this).getChangeLangTries());
            }
        } else {
            // A matching language resets the counter and skips recreate, so calling this with the
            // current language does nothing else.
            AuxManager.getInstance(this).resetChangeLangTries();
            return;
        }

        // recreate() runs attachBaseContext again, which picks up the language just saved.
        recreate();
    }

    public static void logout(LocalizedActivity activity){
        LocalizedActivity.logout(activity, null);
    }

    /**
     * Stops the service and cancels all WorkManager jobs first. It then clears the saved dates and
     * server token, marks first run, closes this user's database and clears the stored profile.
     */
    public static void logout(LocalizedActivity activity, String logout_message){
        activity.stopService(new Intent(activity, ServiceDranomexApi.class));

        WorkManager.getInstance(activity).cancelAllWork();

        AuxManager.getInstance(activity.getApplicationContext()).saveDateStart(null);
        AuxManager.getInstance(activity.getApplicationContext()).saveChatDateStart(null);
        AuxManager.getInstance(activity.getApplicationContext()).setFirstRun();
        AuxManager.getInstance(activity.getApplicationContext()).saveServerToken(null);
        // getUserProfile() must still hold the logged-in profile here, because its guid selects
        // the database to close; the profile is cleared only on the next lines.
        DatabaseManager.getInstance(activity, activity.getUserProfile().getUserGuid()).closeDb();
        UserProfileManagerInterface userProfileManager = new UserProfileManager(activity);
        userProfileManager.clear();

        Intent goLogin = new Intent(activity, LoginActivity.class);
        goLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The extras are added only when a message is given, as from the auth-failure broadcast.
        // The one-argument logout passes null and adds neither.
        if(logout_message != null){
            goLogin.putExtra("LOGOUT_FLAG", true);
            goLogin.putExtra("LOGOUT_MESSAGE", logout_message);
        }
        activity.startActivity(goLogin);

        activity.finish();
    }
}
