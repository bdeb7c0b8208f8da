/*
 * Lets the user request a password reset for an email address. onSubmit rejects a blank field,
 * shows a non-cancelable progress dialog and starts ResetPasswordTask. The task calls the backend
 * off the main thread, then back on the main thread hides the progress and reports success or the
 * backend's error in one reused message dialog. Accepting a success message closes the screen.
 * Whether progress was showing is kept across recreation through the saved instance state.
 */
package com.dranomex.leader.biot.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dranomex.leader.biot.LocalizedActivity;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.communicator.BackendCommunicator;
import com.dranomex.leader.biot.communicator.CommunicatorFactory;

public class PasswordResetActivity extends LocalizedActivity {
    private EditText mEmail;
    private View mSubmit;
    private MaterialDialog mMessageDialog;
    /**
     * Set by showMessage and read by the dialog's positive button: when true, accepting the
     * message finishes the activity.
     */
    private boolean mAutoExit;
    // Static, so a request started before the screen was recreated hides the new screen's dialog.
    // Released at destroy.
    private static MaterialDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        mEmail = (EditText) findViewById(R.id.editEmail);
        mSubmit = findViewById(R.id.view_submit);

        // fill email text field, if it's already in intent
        final Intent intent = this.getIntent();
        if (intent != null) {

            // Callers such as RegistrationActivity pass the address under this key; the whole text
            // is selected so that typing replaces it.
            final String email = intent.getStringExtra("EMAIL");

            if (email != null) {
                mEmail.setText(email);
                mEmail.setSelection(0, email.length());
            }
        }

        actionBar.setTitle(R.string.password_reset_title);

        // Built once and reused for every message; showMessage swaps its title and content before
        // showing it.
        mMessageDialog = new MaterialDialog.Builder(this)
                .title(R.string.reset_password_error_title)
                .positiveText(R.string.agree)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (mAutoExit)
                            PasswordResetActivity.this.finish();
                    }
                })
                .build();
        // Only showProgress(false) hides it, because back presses and outside touches are ignored.
        mProgressDialog = new MaterialDialog.Builder(this)
                .content(getString(R.string.singin_process_message))
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMessageDialog.dismiss();
        mProgressDialog.dismiss();
        // Cleared so that a task finishing after this, with no newer screen created, finds null in
        // showProgress and skips the cancel.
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


    private void showMessage(final String title, final String message, final boolean autoExit) {
        mAutoExit = autoExit;

        // An empty title keeps whatever title the dialog last had, which starts as the error title
        // set in onCreate.
        if (!title.isEmpty())
            mMessageDialog.setTitle(title);

        mMessageDialog.setContent(message);
        // Any exception from showing the dialog is only logged, so the screen keeps running
        // without the message.
        try {
            mMessageDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress(boolean show) {
        // Hiding checks for null because a task may finish after onDestroy cleared the shared
        // dialog; showing assumes onCreate has already run.
        if (show)
            mProgressDialog.show();
        else if (mProgressDialog != null)
            mProgressDialog.cancel();
    }

    public void onSubmit(View view) {

        // Only a blank or whitespace-only address is rejected, and no format check is done here;
        // the raw text is passed on and the task trims it.
        if (this.mEmail.getText().toString().trim().isEmpty()) {
            showMessage(getString(R.string.attention), getString(R.string.error_reqfields), false);
            return;
        }

        showProgress(true);
        new ResetPasswordTask(this, this.mEmail.getText().toString()).execute();
    }

    /**
     * Represents an asynchronous password reset task.
     */

    private class ResetPasswordTask extends AsyncTask<Void, Void, Void> {
        private String mEmail;
        private Context mContext;

        /**
         * Empty string means the reset call returned normally; otherwise it holds the backend's
         * last error text, which onPostExecute shows.
         */
        private String mErrorMessage;

        public ResetPasswordTask(Context context, String email) {
            mContext = context;
            mEmail = email.trim();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread; a fresh communicator is created and initialized with
            // the activity context for each request.
            BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
            communicator.initialize(mContext);
            try {
                communicator.resetPassword(mEmail);
                mErrorMessage = "";
            } catch (Exception e) {
                e.printStackTrace();
                mErrorMessage = communicator.getLastErrorMessage();
            }

            return null;
        }

        /**
         * Runs on the main thread after the request, so it can touch the dialogs; on success it
         * shows a message whose confirmation closes the screen.
         */
        @Override
        protected void onPostExecute(final Void success) {
            showProgress(false);

            if (mErrorMessage.isEmpty()) {
                final String message = getString(R.string.reset_password_ok);
                final String title = getString(R.string.reset_password_ok_title);
                showMessage(title, message, true);
            } else {
                final String message = mErrorMessage;
                final String title = getString(R.string.reset_password_error_title);
                showMessage(title, message, false);
            }
        }
    }
}
