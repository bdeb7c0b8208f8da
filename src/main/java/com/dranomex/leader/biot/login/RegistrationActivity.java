/*
 * Collects email, name parts and mobile phone and registers a new user with the backend. onSubmit
 * requires email, first name and last name, then starts RegistrationTask and shows a
 * non-cancelable progress dialog. The task calls the backend off the main thread, then hides the
 * progress and reports the result in a reused message dialog. A success message closes the screen
 * when accepted; an error keeps the entered data for another try. Whether progress was showing
 * survives recreation through the saved instance state.
 */
package com.dranomex.leader.biot.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranomex.leader.biot.LocalizedActivity;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.communicator.BackendCommunicator;
import com.dranomex.leader.biot.communicator.CommunicatorFactory;

public class RegistrationActivity extends LocalizedActivity {

    private TextView mEmail;
    private TextView mFirstName;
    private TextView mSecondName;
    private TextView mLastName;
    private TextView mMobilePhone;

    private View mSubmit;
    private MaterialDialog mMessageDialog;
    private boolean mAutoExit;
    // Static, so a request started before the screen was recreated hides the new screen's dialog.
    // Released at destroy.
    private static MaterialDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // get all fields
        mFirstName = (TextView) findViewById(R.id.editFirstName);
        mSecondName = (TextView) findViewById(R.id.editSecondName);
        mLastName = (TextView) findViewById(R.id.editLastName);
        mEmail = (TextView) findViewById(R.id.editEmail);
        mMobilePhone = (TextView) findViewById(R.id.editMobilePhone);

        mSubmit = findViewById(R.id.view_submit);
        mEmail.requestFocus();
        actionBar.setTitle(R.string.registration_title);

        // Built once and reused; showMessage changes its title and content for each message, and
        // an empty title keeps the previous one.
        mMessageDialog = new MaterialDialog.Builder(this)
                .title(R.string.add_user_error_title)
                .positiveText(R.string.agree)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (mAutoExit)
                            RegistrationActivity.this.finish();
                    }
                })
                .build();
        // The user cannot dismiss it by pressing back or touching outside; only
        // showProgress(false) hides it.
        mProgressDialog = new MaterialDialog.Builder(this)
                .content(getString(R.string.singin_process_message))
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    /**
     * Closes this activity and opens password reset for the entered email.
     */

    private void showPasswordReset() {
        // The extra key must match the one PasswordResetActivity reads, which prefills and selects
        // the address there.
        Intent intent = new Intent(this, PasswordResetActivity.class);
        intent.putExtra("EMAIL", mEmail.getText().toString());
        this.startActivity(intent);
        // Finished so that going back from the reset screen does not return to registration.
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMessageDialog.dismiss();
        mProgressDialog.dismiss();
        // Nulled so that a task completing after destroy, with no newer screen, skips the cancel
        // in showProgress.
        mProgressDialog = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        outState.putBoolean("isShowProgress", mProgressDialog.isShowing());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        showProgress(savedInstanceState.getBoolean("isShowProgress"));
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void showMessage(final String title, final String message, final boolean autoExit) {
        mAutoExit = autoExit;

        if (!title.isEmpty())
            mMessageDialog.setTitle(title);

        mMessageDialog.setContent(message);
        try {
            mMessageDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress(boolean show) {
        // Hiding tolerates a null dialog because onDestroy clears it while a task may still be
        // running.
        if (show)
            mProgressDialog.show();
        else if (mProgressDialog != null)
            mProgressDialog.cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return true;
    }

    public void onSubmit(View view) {

        // Second name and mobile phone are optional; the three required fields are rejected when
        // empty or only whitespace, with no format checks.
        if (this.mEmail.getText().toString().trim().isEmpty() ||
            this.mFirstName.getText().toString().trim().isEmpty() ||
            this.mLastName.getText().toString().trim().isEmpty())
        {
            showMessage(getString(R.string.attention), getString(R.string.error_reqfields), false);
        }
        else
        {
            // Starting the task before showing progress is harmless, since onPostExecute is posted
            // to the main thread and cannot run until this method returns.
            new RegistrationTask(this,
                    this.mEmail.getText().toString(), this.mFirstName.getText().toString(),
                    this.mSecondName.getText().toString(), this.mLastName.getText().toString(),
                    this.mMobilePhone.getText().toString()).execute();
            showProgress(true);
        }
    }

    /**
     * Represents an asynchronous registration task.
     */

    private class RegistrationTask extends AsyncTask<Void, Void, Void> {
        private Context mContext;
        private String mEmail;
        private String mFirstName;
        private String mSecondName;
        private String mLastName;
        private String mMobilePhone;

        /**
         * Null means success. After a normal addUser call it takes the communicator's last error
         * message; after an exception it takes the exception's message or, if that is null, its
         * string form, so a thrown error never leaves it null.
         */
        private String mErrorMessage;

        /**
         * All inputs are trimmed here, including the optional ones, so empty optional fields reach
         * the backend as empty strings.
         */
        public RegistrationTask(Context context, String email, String firstName, String secondName, String lastName, String mobilePhone) {
            mContext = context;

            mEmail = email.trim();
            mFirstName = firstName.trim();
            mSecondName = secondName.trim();
            mLastName = lastName.trim();
            mMobilePhone = mobilePhone.trim();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread with a new communicator per request, initialized with
            // the activity context.
            BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
            communicator.initialize(mContext);
            try {
                // Arguments go in the order email, last name, first name, second name, phone,
                // which differs from the constructor's order.
                communicator.addUser(mEmail, mLastName, mFirstName, mSecondName, mMobilePhone);
                mErrorMessage = communicator.getLastErrorMessage();
            } catch (Exception e) {
                e.printStackTrace();
                mErrorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            }

            return null;
        }

        /**
         * Runs on the main thread; hides progress first, then shows either the success message,
         * which closes the screen when accepted, or the error text under the error title.
         */
        @Override
        protected void onPostExecute(final Void success) {
            showProgress(false);

            if (mErrorMessage == null) {
                final String message = getString(R.string.add_user_ok);
                final String title = getString(R.string.add_user_ok_title);
                showMessage(title, message, true);
            } else {
                final String message = mErrorMessage;
                final String title = getString(R.string.add_user_error_title);
                showMessage(title, message, false);
            }
        }
    }
}
