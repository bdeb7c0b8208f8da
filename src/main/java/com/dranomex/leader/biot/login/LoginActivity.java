/*
 * Runs the sign-in flow. onSubmit checks the fields, shows a progress dialog and runs LoginTask
 * off the UI thread. A failed login shows the error. A successful one clears, refills and saves
 * the inherited user profile, then starts ServiceDranomexApi with GET_NEXT_EXPOSITIONS. The
 * receiver registered in onCreate hears the service's broadcasts, keeps the error text for that
 * command and, on finish, calls onExpositionsSynced. That method checks the sync marker and opens
 * either the single activated exposition or the expositions list. The progress dialog stays up
 * from submit until the login fails or the sync finishes.
 */
package com.dranomex.leader.biot.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dranomex.leader.biot.ExpositionsActivity;
import com.dranomex.leader.biot.LocalizedActivity;
import com.dranomex.leader.biot.MainActivity;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.communicator.BackendCommunicator;
import com.dranomex.leader.biot.communicator.CommunicatorFactory;
import com.dranomex.leader.biot.communicator.RawLogin;
import com.dranomex.leader.biot.providers.DranomexParams;
import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.providers.ExpositionProvider;
import com.dranomex.leader.biot.service.ServiceDranomexApi;
import com.dranomex.leader.biot.userProfile.UserProfileManager;
import com.dranomex.leader.biot.utils.DatabaseManager;

import java.util.ArrayList;

/**
 * Sign-in screen. A forced logout arrives here with LOGOUT_FLAG and the server's LOGOUT_MESSAGE.
 * After the server accepts the login and password, the profile is saved, the expositions are
 * fetched (GET_NEXT_EXPOSITIONS) and the user is routed the way StartActivity routes.
 */
public class LoginActivity extends LocalizedActivity {

    private EditText mLogin;
    private EditText mPassword;
    private MaterialDialog mMessageDialog;
    private MaterialDialog mProgressDialog;
    private BroadcastReceiver mSyncBroadcastReceiver;
    /**
     * Error text from the latest GET_NEXT_EXPOSITIONS error broadcast; null when none has arrived.
     * It is reset just before each sync starts.
     */
    private String mSyncErrorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.login_title);

        mLogin = findViewById(R.id.editLogin);
        mPassword = findViewById(R.id.editPassword);

        mMessageDialog = new MaterialDialog.Builder(this)
                .title(R.string.login_error_title)
                .positiveText(R.string.agree)
                .build();
        mProgressDialog = new MaterialDialog.Builder(this)
                .content(getString(R.string.singin_process_message))
                .progress(true, 0)
                .cancelable(false)
                .build();

        // Registered for the whole life of the screen, so the end of the sync is not missed while
        // the screen is paused.
        mSyncBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The service broadcasts for other commands too; only the exposition fetch matters
                // here.
                if (!ServiceDranomexApi.GET_NEXT_EXPOSITIONS.equals(intent.getStringExtra(ServiceDranomexApi.COMMAND_NAME))) {
                    return;
                }
                // A missing status defaults to -1.
                int status = intent.getIntExtra(ServiceDranomexApi.PARAM_STATUS, -1);
                if (status == ServiceDranomexApi.STATUS_ERROR) {
                    // The error is only remembered here; onExpositionsSynced shows it if the sync
                    // marker is still missing when the finish status arrives.
                    mSyncErrorText = intent.getStringExtra(ServiceDranomexApi.ERROR_TEXT);
                } else if (status == ServiceDranomexApi.STATUS_FINISH) {
                    onExpositionsSynced();
                }
            }
        };
        // Not exported, so only broadcasts sent from inside this app reach the receiver.
        ContextCompat.registerReceiver(this, mSyncBroadcastReceiver,
                new IntentFilter(ServiceDranomexApi.BROADCAST_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);

        Intent intent = getIntent();
        // The savedInstanceState check shows the logout message once, not again when the screen is
        // recreated, for example after rotation.
        if (savedInstanceState == null && intent.getBooleanExtra("LOGOUT_FLAG", false)) {
            showMessage(getString(R.string.attention), intent.getStringExtra("LOGOUT_MESSAGE"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the dialogs are dismissed so they are not left
        // attached to a destroyed window.
        unregisterReceiver(mSyncBroadcastReceiver);
        mMessageDialog.dismiss();
        mProgressDialog.dismiss();
    }

    private void showMessage(String title, String message) {
        mMessageDialog.setTitle(title);
        mMessageDialog.setContent(message);
        mMessageDialog.show();
    }

    private void showProgress(boolean show) {
        // cancel hides the progress dialog; it cannot be dismissed by the user because it was
        // built not cancelable.
        if (show)
            mProgressDialog.show();
        else
            mProgressDialog.cancel();
    }

    public void onSubmit(View view) {
        // The login is trimmed and the password is not, so a login of only spaces is rejected,
        // while a password of spaces is accepted.
        if (mLogin.getText().toString().trim().isEmpty() || mPassword.getText().toString().isEmpty()) {
            showMessage(getString(R.string.attention), getString(R.string.error_reqfields));
            return;
        }

        showProgress(true);
        new LoginTask(this, mLogin.getText().toString().trim(), mPassword.getText().toString()).execute();
    }

    public void onRegistration(View view) {
        startActivity(new Intent(this, RegistrationActivity.class));
    }

    public void onPasswordReset(View view) {
        Intent intent = new Intent(this, PasswordResetActivity.class);
        // The login field's text is passed as typed, untrimmed, to prefill the reset screen.
        intent.putExtra("EMAIL", mLogin.getText().toString());
        startActivity(intent);
    }

    /**
     * Routes as StartActivity does, now that GET_NEXT_EXPOSITIONS has finished. Without
     * GET_EXPOSITIONS_LAST_UPDATE the sync failed, and StartActivity would send the user back
     * here, so the screen stays with the error.
     */
    private void onExpositionsSynced() {
        showProgress(false);

        // Opens the database of the user saved in LoginTask.onPostExecute; that profile must be
        // saved first or the wrong database would be read.
        DatabaseManager dm = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        DranomexParams params = new DranomexParams(dm.getDb());
        // A missing GET_EXPOSITIONS_LAST_UPDATE means the sync did not complete. The error from
        // the broadcast is shown if one came in, otherwise a generic message.
        if (params.getParam("GET_EXPOSITIONS_LAST_UPDATE", null) == null) {
            showMessage(getString(R.string.login_error_title),
                    mSyncErrorText != null ? mSyncErrorText : getString(R.string.login_no_expositions_sync));
            return;
        }

        ArrayList<Exposition> expositions = new ExpositionProvider(dm.getDb(), mDesiredLanguage).selectActivatedExpositionsAsManagerOrVisitor();
        // Zero or several activated expositions open the list with clear-top flags; exactly one
        // opens MainActivity for that exposition directly.
        if (expositions.size() != 1) {
            Intent intent = new Intent(this, ExpositionsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, MainActivity.class)
                    .putExtra("exposition_id", Long.valueOf(expositions.get(0).getId())));
        }
        // Closing this screen keeps Back from returning to the sign-in form after routing.
        finish();
    }

    /**
     * Signs in off the UI thread; on success fills and saves the profile and starts the
     * exposition sync.
     */
    private class LoginTask extends AsyncTask<Void, Void, Void> {
        /**
         * The activity itself, used to initialize the communicator.
         */
        private Context mContext;
        private String mLogin;
        private String mPassword;

        private RawLogin mAnswer;
        private String mErrorMessage;

        public LoginTask(Context context, String login, String password) {
            mContext = context;
            mLogin = login;
            mPassword = password;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A new communicator is created and initialized with the context before each login
            // call.
            BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
            communicator.initialize(mContext);
            try {
                // Any exception leaves mAnswer null, which onPostExecute treats as failure, and
                // the message is taken from the communicator's last error.
                mAnswer = communicator.login(mLogin, mPassword);
            } catch (Exception e) {
                e.printStackTrace();
                mErrorMessage = communicator.getLastErrorMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On failure the progress dialog is closed here; on success it stays open until the
            // sync broadcast arrives.
            if (mAnswer == null) {
                showProgress(false);
                showMessage(getString(R.string.login_error_title), mErrorMessage);
                return;
            }

            // Clearing first keeps fields from an earlier user out of the new profile; the
            // language is set before the server answer fills in the rest.
            mUserProfile.clear();
            mUserProfile.setLang(mDesiredLanguage);
            mAnswer.fillUserProfile(mUserProfile);
            mUserProfile.setPassword(mPassword);
            // Saved before the sync starts, because the service and onExpositionsSynced depend on
            // the new user's guid.
            new UserProfileManager(LoginActivity.this).save();

            // Reset so an error from an earlier attempt is not shown for this one.
            mSyncErrorText = null;
            startService(new Intent(LoginActivity.this, ServiceDranomexApi.class)
                    .putExtra(ServiceDranomexApi.COMMAND_NAME, ServiceDranomexApi.GET_NEXT_EXPOSITIONS));
        }
    }
}
