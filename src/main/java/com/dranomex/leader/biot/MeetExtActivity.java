/*
 * Shows one meeting and lets the manager add entries to it, change its status and leave through an
 * archive or delete result. The meeting is loaded once in onCreate, and every later action uses
 * it. Each note, copied file or status change is written to the local database first. After that
 * write, the fragment reloads where it shows entries, and the upload service is started so that
 * the queued rows reach the server. Survey results come back through onActivityResult, which also
 * only reloads the fragment.
 */
package com.dranomex.leader.biot;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dranomex.leader.biot.dialogs.SurveyListDialogFragment;
import com.dranomex.leader.biot.fragments.MeetExtFragment;
import com.dranomex.leader.biot.providers.ManagerMeet;
import com.dranomex.leader.biot.providers.ManagerMeetExt;
import com.dranomex.leader.biot.providers.ManagerMeetExtProvider;
import com.dranomex.leader.biot.providers.ManagerMeetProvider;
import com.dranomex.leader.biot.providers.SetMeetStatus;
import com.dranomex.leader.biot.providers.SetMeetStatusProvider;
import com.dranomex.leader.biot.service.ServiceDranomexApi;
import com.dranomex.leader.biot.utils.DatabaseManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * One meeting of the manager with a visitor: the visitor's card and the meeting's entries
 * (MeetExtFragment). The manager adds a note or a file, sets the meeting's status and fills a
 * survey here; archive and delete are handed back to the meetings list, which started this screen
 * for a result.
 */
public class MeetExtActivity extends LocalizedActivity {

    /**
     * Intent extra that onCreate reads to pick the meeting; finishWithAction puts the same id in
     * the result.
     */
    public static final String INTERNAL_MEET_ID = "internal_meet_id";
    /**
     * Result extra: ACTION_ARCHIVE or ACTION_DELETE, with INTERNAL_MEET_ID.
     */
    public static final String ACTION = "meet_action";
    public static final String ACTION_ARCHIVE = "archive";
    public static final String ACTION_DELETE = "delete";

    /**
     * The request code SurveyListDialogFragment starts SurveyActivity with.
     */
    public static final int SURVEY_ACTIVITY_CODE = 2304;
    /**
     * Request code for the system file picker; onActivityResult matches it to hand the chosen Uri
     * to addFile.
     */
    public static final int PICK_FILE_CODE = 2305;

    /**
     * Entry types as MeetExtRecyclerViewAdapter shows them: 1 image, 2 file link, others text.
     */
    public static final long TYPE_MESSAGE = 0;
    public static final long TYPE_IMAGE = 1;
    public static final long TYPE_FILE = 2;

    private DatabaseManager mDatabaseManager;
    /**
     * Set in onCreate, which closes the screen when it is null, so every later method can rely on
     * it being present.
     */
    private ManagerMeet mManagerMeet;
    /**
     * Either created in onCreate or found again by tag after recreation; reloaded after each new
     * entry and after a survey.
     */
    private MeetExtFragment mMeetExtFragment;
    private EditText mMessageEditText;

    /**
     * Shows fragment in container, replacing what it shows; with addToBackStack Back returns to
     * the previous fragment.
     */
    public static void replaceFragment(FragmentManager fragmentManager, FrameLayout container, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The tag is the class name, which lets onCreate find the restored MeetExtFragment after
        // recreation.
        transaction.replace(container.getId(), fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        // Commits even after the state has been saved, which avoids an IllegalStateException at
        // the cost of possibly losing this change on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Transition for a screen that is closing; called right after finish().
     */
    public static void setFadeOutAnimation(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_ext);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_meet_ext);

        // The database is selected by the signed-in user's guid, so each user reads and writes
        // their own meetings.
        mDatabaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        // A missing extra becomes -1; if no meeting is found the screen finishes and returns
        // before any view is wired.
        mManagerMeet = new ManagerMeetProvider(mDatabaseManager.getDb())
                .selectByInternalId(getIntent().getLongExtra(INTERNAL_MEET_ID, -1));
        if (mManagerMeet == null) {
            finish();
            return;
        }

        mMessageEditText = findViewById(R.id.messageEditText);
        Button sendButton = findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes a blank input such as "   " length 0, so no empty entry is saved.
                String message = mMessageEditText.getText().toString().trim();
                if (message.length() > 0) {
                    addMeetExt(TYPE_MESSAGE, message, "");
                    // The field is cleared only after the entry has been stored.
                    mMessageEditText.setText(null);
                }
            }
        });

        Button attachButton = findViewById(R.id.attachButton);
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Any MIME type is allowed, and CATEGORY_OPENABLE limits the picker to content
                // that can be opened as a stream, which addFile needs.
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, PICK_FILE_CODE);
            }
        });

        // On first creation the fragment is added; after recreation the FragmentManager has
        // already restored it, and the lookup keeps mMeetExtFragment from being null when reload
        // is called.
        if (savedInstanceState == null) {
            mMeetExtFragment = MeetExtFragment.newInstance(mManagerMeet.getInternalId());
            replaceFragment(getSupportFragmentManager(), (FrameLayout) findViewById(R.id.fragmentContainerFrameLayout),
                    mMeetExtFragment, false);
        } else {
            mMeetExtFragment = (MeetExtFragment) getSupportFragmentManager()
                    .findFragmentByTag(MeetExtFragment.class.getName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or survey changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Without a returned Uri there is nothing to copy, so no entry is added.
        if (requestCode == PICK_FILE_CODE && data != null && data.getData() != null) {
            addFile(data.getData());
        } else if (requestCode == SURVEY_ACTIVITY_CODE) {
            // SurveyActivity added the survey's summary entry.
            mMeetExtFragment.reload();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_meet_ext, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_survey) {
            Bundle bundle = new Bundle();
            // SurveyListDialogFragment reads the meeting id from this bundle key.
            bundle.putLong("INTERNAL_MEET_ID", mManagerMeet.getInternalId());
            SurveyListDialogFragment.newInstance(bundle).show(getSupportFragmentManager(), "surveyListDialogFragment");
        } else if (id == R.id.action_status) {
            showStatusDialog();
        } else if (id == R.id.action_archive) {
            finishWithAction(ACTION_ARCHIVE);
        } else if (id == R.id.action_delete) {
            finishWithAction(ACTION_DELETE);
        }
        // Returning true consumes every item, including ones not handled above.
        return true;
    }

    @Override
    public void finish() {
        // The fade transition must follow super.finish(), so Up, Back, archive and delete all
        // close with it.
        super.finish();
        setFadeOutAnimation(this);
    }

    /**
     * Only reports the choice; the meetings list that started this screen archives or deletes the
     * meeting.
     */
    private void finishWithAction(String action) {
        Intent data = new Intent();
        data.putExtra(INTERNAL_MEET_ID, mManagerMeet.getInternalId());
        data.putExtra(ACTION, action);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The meeting statuses the manager can set, by status id.
     */
    private ArrayList<SurveyActivity.Status> getStatuses() {
        // List positions equal the status ids 0 to 2, so showStatusDialog can map a chosen row
        // straight to an id.
        ArrayList<SurveyActivity.Status> statuses = new ArrayList<>();
        statuses.add(new SurveyActivity.Status(0, getString(R.string.meet_status_0)));
        statuses.add(new SurveyActivity.Status(1, getString(R.string.meet_status_1)));
        statuses.add(new SurveyActivity.Status(2, getString(R.string.meet_status_2)));
        return statuses;
    }

    private void showStatusDialog() {
        final ArrayList<SurveyActivity.Status> statuses = getStatuses();
        String[] titles = new String[statuses.size()];
        // The stored status is a string, so each id is compared as text (id 1 matches "1"). If
        // nothing matches, -1 leaves no row checked.
        int checked = -1;
        for (int i = 0; i < statuses.size(); i++) {
            titles[i] = statuses.get(i).title;
            if (String.valueOf(statuses.get(i).id).equals(mManagerMeet.getStatus())) {
                checked = i;
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.status)
                .setSingleChoiceItems(titles, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing a row applies it at once and closes the dialog; only Cancel
                        // backs out.
                        setMeetStatus(statuses.get(which).id);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Keeps the status on the meeting and queues it for the server.
     */
    private void setMeetStatus(int statusId) {
        // The meeting row is updated locally first, so the dialog checks the new status the next
        // time it opens.
        mManagerMeet.setStatus(String.valueOf(statusId));
        new ManagerMeetProvider(mDatabaseManager.getDb()).updateByInternalMeetId(mManagerMeet);

        // A separate SetMeetStatus row carries the change to the server, with an empty message and
        // the current time as its check date.
        SetMeetStatus setMeetStatus = new SetMeetStatus();
        setMeetStatus.setInternalMeetId(mManagerMeet.getInternalId());
        setMeetStatus.setStatus(statusId);
        setMeetStatus.setMessage("");
        setMeetStatus.setDateCheck(System.currentTimeMillis());
        new SetMeetStatusProvider(mDatabaseManager.getDb(), mDesiredLanguage).insert(setMeetStatus);

        uploadData();
    }

    /**
     * Copies the chosen file into the app's files (the upload sends it from there and deletes the
     * copy) and adds it as an image or file entry named after the file.
     */
    private void addFile(Uri uri) {
        String name = getFileName(uri);
        // Copies go into a "meet" folder under the app's private files directory.
        File directory = new File(getFilesDir(), "meet");
        // The millisecond prefix keeps two picks with the same name apart, for example
        // "<millis>-report.pdf".
        File file = new File(directory, System.currentTimeMillis() + "-" + name);
        try {
            // The result of mkdirs is ignored; if the folder cannot be made, FileOutputStream
            // throws and the catch below handles it.
            directory.mkdirs();
            InputStream inputStream = getContentResolver().openInputStream(uri);
            OutputStream outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream, which ends the loop; each chunk is written only up
            // to the bytes actually read.
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        // The resolver's MIME type is tried first and the file name second. For example,
        // "photo.jpg" gives image/jpeg and becomes TYPE_IMAGE, while an unknown type becomes
        // TYPE_FILE.
        String type = getContentResolver().getType(uri);
        if (type == null) {
            type = java.net.URLConnection.guessContentTypeFromName(name);
        }
        addMeetExt(type != null && type.startsWith("image/") ? TYPE_IMAGE : TYPE_FILE, name, file.getAbsolutePath());
    }

    private String getFileName(Uri uri) {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        return name;
    }

    private void addMeetExt(long type, String message, String filePath) {
        // The created time and the check time share one timestamp.
        long now = System.currentTimeMillis();
        ManagerMeetExt meetExt = new ManagerMeetExt();
        meetExt.setInternalMeetId(mManagerMeet.getInternalId());
        meetExt.setType(type);
        meetExt.setMsg(message);
        meetExt.setFilePath(filePath);
        meetExt.setDateCreated(now);
        meetExt.setDateCheck(now);
        new ManagerMeetExtProvider(mDatabaseManager.getDb(), mDesiredLanguage).insert(meetExt);

        // The fragment is reloaded only after the insert, so the new entry appears at once, and
        // then the upload is started.
        mMeetExtFragment.reload();
        uploadData();
    }

    private void uploadData() {
        Intent intent = new Intent(this, ServiceDranomexApi.class);
        // Asks the service only to send rows not yet uploaded, which include the entries and
        // status rows queued above.
        intent.putExtra(ServiceDranomexApi.COMMAND_NAME, ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA);
        startService(intent);
    }
}
