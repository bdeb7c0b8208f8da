/*
 * Shows the profile held in mUserProfile in a form and saves edits made to it. onCreate binds the
 * views, then initSpinners loads five directory lists (country, gender, region, staff count,
 * influence) into spinners. After that, fillFields copies profile values into the form, which
 * depends on those lists already being loaded. onSubmit checks the required fields and starts
 * SaveUserProfileTask, which copies the form back into the profile through updateProfile, saves it
 * locally, sends it to the backend and reports the outcome in a dialog. Spinner positions and
 * directory ids are translated through getPositionById and getIdByPosition, both of which reserve
 * position 0 for a "not selected" entry.
 */
package com.dranomex.leader.biot.userProfile;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranomex.leader.biot.LocalizedActivity;
import com.dranomex.leader.biot.MeetExtActivity;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.communicator.BackendCommunicator;
import com.dranomex.leader.biot.communicator.CommunicatorFactory;
import com.dranomex.leader.biot.providers.Directory;
import com.dranomex.leader.biot.providers.DirectoryProvider;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.Locale;

public class UserProfileEditorActivity extends LocalizedActivity {

    /**
     * Intent extra key. When present, its boolean adds a manager or visitor status after the login
     * shown in the form; when absent, the login is shown alone.
     */
    public static final String IS_MANAGER = "is_manager";
    private EditText mLoginEditText;
    private EditText mCityEditText;
    private EditText mFirstName;
    private EditText mSecondName;
    private EditText mLastName;
    private EditText mEmail;
    private EditText mMobilePhone;
    private EditText mCompany;
    private EditText mWebsite;
    private EditText mPost;
    private EditText mPhone;
    private View mSubmit;

    private Spinner mSpinnerCountries;
    private Spinner mSpinnerGenders;
    private Spinner mSpinnerRegions;
    private Spinner mSpinnerStaffCounts;
    private Spinner mSpinnerInfluences;

    private TextView mLabelCountries;
    private TextView mLabelGenders;
    private TextView mLabelRegions;
    private TextView mLabelStaffCounts;
    private TextView mLabelInfluences;

    /**
     * Directory entries in the same order as their spinner's labels after the placeholder, so
     * spinner position p maps to list index p - 1.
     */
    private ArrayList<Directory> mDirectoryCountries;
    private ArrayList<Directory> mDirectoryGender;
    private ArrayList<Directory> mDirectoryRegion;
    private ArrayList<Directory> mDirectoryStaffCount;
    private ArrayList<Directory> mDirectoryInfluence;

    /**
     * Null means the caller passed no IS_MANAGER extra, and fillFields tells this apart from
     * false.
     */
    private Boolean mIsManager = null;

    private MaterialDialog mProgressDialog;
    private MaterialDialog mMessageDialog;
    /**
     * Set by each showMessage call and read by the dialog's positive button to decide whether that
     * button also closes the activity.
     */
    private boolean mAutoExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_editor);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Tapping anywhere on the toolbar acts as the back button.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent!=null)
            if (intent.hasExtra(IS_MANAGER))
                mIsManager = intent.getBooleanExtra(IS_MANAGER, false);

        mLoginEditText = (EditText) findViewById(R.id.loginEditText);
        mCityEditText = (EditText) findViewById(R.id.editCity);
        mFirstName = (EditText) findViewById(R.id.editFirstName);
        mSecondName = (EditText) findViewById(R.id.editSecondName);
        mLastName = (EditText) findViewById(R.id.editLastName);
        mEmail = (EditText) findViewById(R.id.editEmail);
        mMobilePhone = (EditText) findViewById(R.id.editMobilePhone);
        mCompany = (EditText) findViewById(R.id.editCompany);
        mWebsite = (EditText) findViewById(R.id.editWebsite);
        mPost = (EditText) findViewById(R.id.editPost);
        mPhone = (EditText) findViewById(R.id.editPhone);
        mLabelCountries = (TextView) findViewById(R.id.labelCountries);
        mLabelGenders = (TextView) findViewById(R.id.labelGenders);
        mLabelRegions = (TextView) findViewById(R.id.labelRegions);
        mLabelStaffCounts = (TextView) findViewById(R.id.labelStaffCounts);
        mLabelInfluences = (TextView) findViewById(R.id.labelInfluences);
        mSpinnerCountries = (Spinner) findViewById(R.id.spinnerCountries);
        mSpinnerGenders = (Spinner) findViewById(R.id.spinnerGenders);
        mSpinnerRegions = (Spinner) findViewById(R.id.spinnerRegions);
        mSpinnerStaffCounts = (Spinner) findViewById(R.id.spinnerStaffCounts);
        mSpinnerInfluences = (Spinner) findViewById(R.id.spinnerInfluences);
        mSubmit = findViewById(R.id.view_submit);
        mLastName.requestFocus();
        // Email can't be edited here, and updateProfile never writes it back, so the profile keeps
        // the email it came with.
        mEmail.setEnabled(false);

        // fillFields must run after initSpinners, because it looks up spinner positions in the
        // directory lists that initSpinners fills. Any exception from either is only printed,
        // leaving the form partly filled rather than closing the screen.
        try {
            initSpinners();
            fillFields();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        actionBar.setTitle(R.string.title_activity_user_profile_editor);
        // The dialogs are built once here and reused by showMessage and showProgress. Those
        // methods and onDestroy rely on onCreate having reached this point.
        mMessageDialog = new MaterialDialog.Builder(this)
                .title(R.string.edit_user_error_title)
                .positiveText(R.string.agree)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (mAutoExit)
                            finish();
                    }
                })
                .build();
        mProgressDialog = new MaterialDialog.Builder(this)
                .content(getString(R.string.singin_process_message))
                .progress(true,0)
                .cancelable(false)
                .build();

    }

    private void initSpinners()
    {
        DatabaseManager databaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        DirectoryProvider dProvider = new DirectoryProvider(databaseManager.getDb(), mDesiredLanguage);
        int i;

        // Picks the title column to read: "title" for Russian and "title_en" for any other
        // language, the same RU test UserProfile uses for its language fields.
        String fieldSuffix = AuxManager.getInstance(this).getDesiredLanguage().equalsIgnoreCase(
                "RU") ? "" : "_en";

String hint = "< " + getString(R.string.not_selected) + " >";

        // Each of the five blocks below follows the same steps. It looks up the category, loads
        // its entries by category id, puts the placeholder first and the entry titles after it,
        // attaches the adapter, and shows the category's own title as the label.
        Directory directory = dProvider.selectCategory("country");
        mDirectoryCountries = dProvider.selectAllFromCategory(directory.getId(), "title" +
                fieldSuffix);
        ArrayList<String> labels = new ArrayList<String>();
labels.add(hint);
        for (i = 0; i < mDirectoryCountries.size(); i++)
            labels.add(mDirectoryCountries.get(i).getTitle());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, labels);
        mSpinnerCountries.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLabelCountries.setText(directory.getTitle());

        directory = dProvider.selectCategory("gender");
        mDirectoryGender = dProvider.selectAllFromCategory(directory.getId(), "title" + fieldSuffix);
        labels = new ArrayList<String>();
labels.add(hint);
        for (i = 0; i < mDirectoryGender.size(); i++)
            labels.add(mDirectoryGender.get(i).getTitle());
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, labels);
        mSpinnerGenders.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLabelGenders.setText(directory.getTitle());

        directory = dProvider.selectCategory("region");
        mDirectoryRegion = dProvider.selectAllFromCategory(directory.getId(), "title" + fieldSuffix);
        labels = new ArrayList<String>();
        labels.add(hint);
        for (i = 0; i < mDirectoryRegion.size(); i++)
            labels.add(mDirectoryRegion.get(i).getTitle());
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, labels);
        mSpinnerRegions.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLabelRegions.setText(directory.getTitle());

        directory = dProvider.selectCategory("staffcount");
        mDirectoryStaffCount = dProvider.selectAllFromCategory(directory.getId(), "title" + fieldSuffix);
        labels = new ArrayList<String>();
        labels.add(hint);
        for (i = 0; i < mDirectoryStaffCount.size(); i++)
            labels.add(mDirectoryStaffCount.get(i).getTitle());
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, labels);
        mSpinnerStaffCounts.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLabelStaffCounts.setText(directory.getTitle());

        directory = dProvider.selectCategory("influence");
        mDirectoryInfluence = dProvider.selectAllFromCategory(directory.getId(), "title" + fieldSuffix);
        labels = new ArrayList<String>();
        labels.add(hint);
        for (i = 0; i < mDirectoryInfluence.size(); i++)
            labels.add(mDirectoryInfluence.get(i).getTitle());
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, labels);
        mSpinnerInfluences.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLabelInfluences.setText(directory.getTitle());
    }

    private void fillFields()
    {
        // There are three cases. True shows the login as "login (manager status)" and false as
        // "login (visitor status)", both using string resources. No extra shows the bare login.
        if (mIsManager != null) {
            String status = mIsManager.booleanValue()
                    ? getResources().getString(R.string.visitor_status_manager)
                    : getResources().getString(R.string.visitor_status_visitor);
            mLoginEditText.setText(String.format(Locale.US, "%s (%s)",
                    mUserProfile.getLogin(), status));
        }
        else
            mLoginEditText.setText(mUserProfile.getLogin());
        mFirstName.setText(mUserProfile.getFirstName());
        mSecondName.setText(mUserProfile.getSecondName());
        mLastName.setText(mUserProfile.getLastName());
        mEmail.setText(mUserProfile.getEmail());
        mMobilePhone.setText(mUserProfile.getMobilePhone());
        mCompany.setText(mUserProfile.getCompany());
        mWebsite.setText(mUserProfile.getWebsite());
        mPost.setText(mUserProfile.getPost());
        mPhone.setText(mUserProfile.getPhone());
        mCityEditText.setText(mUserProfile.getCity());
        // An id of 0, or one not in the list, selects position 0, which is the placeholder.
        mSpinnerCountries.setSelection(getPositionById(mDirectoryCountries, mUserProfile.
                getCountryId()));
        mSpinnerGenders.setSelection(getPositionById(mDirectoryGender, mUserProfile.
                getGenderId()));
        mSpinnerRegions.setSelection(getPositionById(mDirectoryRegion, mUserProfile.
                getRegionId()));
        mSpinnerStaffCounts.setSelection(getPositionById(mDirectoryStaffCount, mUserProfile.
                getStaffCountId()));
        mSpinnerInfluences.setSelection(getPositionById(mDirectoryInfluence, mUserProfile.
                getInfluenceId()));
    }

    private void updateProfile()
    {
        // Setters for name, company and post write into whichever language copy the profile's
        // mLang selects at this moment.
        mUserProfile.setFirstName(mFirstName.getText().toString());
        mUserProfile.setSecondName(mSecondName.getText().toString());
        mUserProfile.setLastName(mLastName.getText().toString());
        mUserProfile.setMobilePhone(mMobilePhone.getText().toString());
        mUserProfile.setCompany(mCompany.getText().toString());
        mUserProfile.setWebsite(mWebsite.getText().toString());
        mUserProfile.setPost(mPost.getText().toString());
        mUserProfile.setPhone(mPhone.getText().toString());
        mUserProfile.setCity(mCityEditText.getText().toString());
        // The placeholder or an invalid position stores 0, the same value getPositionById turns
        // back into the placeholder, so an unset choice round-trips as unset.
        mUserProfile.setCountryId(getIdByPosition(mDirectoryCountries, mSpinnerCountries.
                getSelectedItemPosition()));
        mUserProfile.setGenderId(getIdByPosition(mDirectoryGender, mSpinnerGenders.
                getSelectedItemPosition()));
        mUserProfile.setRegionId(getIdByPosition(mDirectoryRegion, mSpinnerRegions.
                getSelectedItemPosition()));
        mUserProfile.setStaffCountId(getIdByPosition(mDirectoryStaffCount, mSpinnerStaffCounts.
                getSelectedItemPosition()));
        mUserProfile.setInfluenceId(getIdByPosition(mDirectoryInfluence, mSpinnerInfluences.
                getSelectedItemPosition()));
    }

    // Spinner position 0 is the "not selected" placeholder, so entries are shifted by one
    private int getPositionById(ArrayList<Directory> directory, long id)
    {
        // Linear search returning the first match. With ids [7, 12, 30] and id 12, the match is at
        // index 1, so position 2 is returned.
        for (int i = 0; i < directory.size(); i++)
            if (directory.get(i).getId() == id)
                return i+1;
        return 0;
    }

    private long getIdByPosition(ArrayList<Directory> directory, int index)
    {
        // Reverses getPositionById: with ids [7, 12, 30], position 2 gives index 1 and id 12.
        // Position 0, a negative position such as the -1 a Spinner reports when nothing is
        // selected, or a position past the list end all give 0.
        if (index > 0 && index <= directory.size())
            return directory.get(index-1).getId();
        return 0;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The dialogs are dismissed here so none stays attached to a destroyed activity.
        mMessageDialog.dismiss();
        mProgressDialog.dismiss();
    }

    private void showMessage(String title, String msg, boolean closeActivity)
    {
        mAutoExit = closeActivity;
        // An empty title keeps whatever title the dialog last showed, starting with the error
        // title set in onCreate.
        if (!title.isEmpty())
            mMessageDialog.setTitle(title);
        mMessageDialog.setContent(msg);
        mMessageDialog.show();
    }

    private void showProgress(boolean show)
    {
        // Hiding uses cancel(). Because the dialog was built non-cancelable, the user can't close
        // it, so this call and onDestroy are the ways it goes away.
        if (show)
            mProgressDialog.show();
        else
            mProgressDialog.cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the home button has an action, but true is returned for every item, so any other
        // menu item is consumed without effect.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
        }
        return true;
    }

    @Override
    public void finish()
    {
        // Exits through the home button and through the message dialog's button both pass through
        // here and get the fade-out transition.
        super.finish();
        MeetExtActivity.setFadeOutAnimation(this);
    }

    public void onSubmit(View v)
    {
        // Email, first name and last name count as missing when empty after trimming. If any one
        // is missing, a warning is shown, the screen stays open and nothing is saved.
        if (mEmail.getText().toString().trim().isEmpty()
                || mFirstName.getText().toString().trim().isEmpty()
                || mLastName.getText().toString().trim().isEmpty())
        {
            showMessage(getString(R.string.attention), getString(R.string.error_reqfields),
                    false);
            return;
        }
        // The progress dialog stays up until onPostExecute hides it.
        new SaveUserProfileTask(this, mUserProfile).execute();
        showProgress(true);
    }

    /**
     * Runs the save off the main thread. Its steps run in order, so the local save through
     * UserProfileManager happens before the backend call and stays in place whatever that call's
     * result.
     */
    private class SaveUserProfileTask extends AsyncTask<Void, Void, Void> {

        private Context mContext;
        private UserProfile mUserProfile;
        /**
         * Empty means success, and onPostExecute decides which dialog to show from this value
         * alone.
         */
        private String mErrorMessage;

        public SaveUserProfileTask(Context context, UserProfile userProfile)
        {
            mContext = context;
            mUserProfile = userProfile;
            mErrorMessage = "";
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Copies the form into the profile first, so both the local save and the backend
            // update see the edited values.
            updateProfile();
            UserProfileManager manager = new UserProfileManager(mContext);
            manager.save();

            BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
            communicator.initialize(mContext);
            try {
                communicator.updateUserProfile(mUserProfile);
                mErrorMessage = "";
            } catch (Exception e) {
                e.printStackTrace();
                mErrorMessage = communicator.getLastErrorMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
           showProgress(false);
            String message, title;
            if (mErrorMessage.isEmpty()) {
                message = getString(R.string.edit_user_ok);
                title = getString(R.string.edit_user_ok_title);
            }
            else {
                message = mErrorMessage;
                title = getString(R.string.edit_user_error_title);
            }
            // Both outcomes keep the screen open, so the user can correct the fields and submit
            // again.
            showMessage(title, message, false);
        };
    }
}
