/*
 * Lets the user write a support message. When an exposition id is passed, it also shows that
 * exposition's support chat contacts as tappable icons. onCreate binds the views, loads the
 * exposition if the extra is present, fills the contact grid, and wires the toolbar and the submit
 * button. Submitting stores the message, with user and device details added, in the local
 * database, asks ServiceDranomexApi to upload data, and closes the screen. finish is overridden so
 * that every close through finish plays the fade-out animation.
 */
package com.dranomex.leader.biot;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.helpers.SupportChat;
import com.dranomex.leader.biot.providers.AddMessage;
import com.dranomex.leader.biot.providers.AddMessageProvider;
import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.providers.ExpositionProvider;
import com.dranomex.leader.biot.service.ServiceDranomexApi;
import com.dranomex.leader.biot.system.SystemInfo;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;

import java.util.ArrayList;

public class SupportActivity extends LocalizedActivity {

    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    TextView mMessageEditText;
    private RecyclerView mChatsRecyclerView;
    private TextView mBottomTitleTextView;
    private TextView mTopTitleTextView;
    private Button mSubmitButton;
    private SupportActivity supportActivity;
    /**
     * Stays null when the intent has no exposition id or no exposition matches it;
     * setupRecyclerView then hides the contacts section.
     */
    private Exposition mExposition = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated layout
        // uses it.
        setTheme(R.style.AppThemeNonDrawer);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        mMessageEditText = findViewById(R.id.messageEditText);
        mChatsRecyclerView = findViewById(R.id.chatsRecyclerView);
        mBottomTitleTextView = findViewById(R.id.bottomTitleTextView);
        mTopTitleTextView = findViewById(R.id.topTitleTextView);
        mSubmitButton = findViewById(R.id.submitButton);

        Intent intent = getIntent();
        if (intent.hasExtra(EXPOSITION_ID_BUNDLE_KEY)) {
            // The extra is known to exist here, so -1 appears only if the extra holds a value that
            // is not a long.
            long expositionID = intent.getLongExtra(EXPOSITION_ID_BUNDLE_KEY, -1);

            DatabaseManager dm = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());

            ExpositionProvider expositionProvider = new ExpositionProvider(dm.getDb(), AuxManager.getInstance(this).getDesiredLanguage());
            mExposition = expositionProvider.select(expositionID);
        }

        setupRecyclerView();

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Tapping anywhere on the toolbar acts as the back action.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar that was just installed, so it is not null at
        // this point.
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle(getResources().getString(R.string.drawer_Item_support));

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
    }

    private void setupRecyclerView() {

        // Without an exposition, the grid and both titles are hidden, leaving only the message
        // form.
        if (mExposition == null) {
            mChatsRecyclerView.setVisibility(View.GONE);
            mBottomTitleTextView.setVisibility(View.GONE);
            mTopTitleTextView.setVisibility(View.GONE);
            return;
        }

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int dpWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);

        mChatsRecyclerView.setVisibility(View.VISIBLE);

        final ArrayList<SupportChat> supportChats = mExposition.getSupportChats();

        // A null list hides the section as if there were no exposition. An empty list instead
        // returns early, leaving the grid and titles visible with no adapter set.
        if (supportChats == null) {
            mChatsRecyclerView.setVisibility(View.GONE);
            mBottomTitleTextView.setVisibility(View.GONE);
            mTopTitleTextView.setVisibility(View.GONE);
            return;
        }

        if (supportChats.size() == 0) {
            return;
        }

        // The span count equals the number of chats, so all contacts sit in one row; for example,
        // 3 chats give 3 equal columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this, supportChats.size());
        mChatsRecyclerView.setLayoutManager(layoutManager);

        SupportContactsViewAdapter adapter = new SupportContactsViewAdapter(this, supportChats, new SupportContactsViewAdapter.CallbackListener() {
            @Override
            public void onClick(final String link) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mChatsRecyclerView.setAdapter(adapter);
    }

    private void addMessageToDb(String message) {

        DatabaseManager dm = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        AddMessageProvider addMessageProvider = new AddMessageProvider(dm.getDb(), mDesiredLanguage);

        AddMessage addMessage = new AddMessage();

        String model = android.os.Build.MODEL;

        int sdkInt = android.os.Build.VERSION.SDK_INT;
        String sdkVersion = android.os.Build.VERSION.RELEASE;

        String packageName = this.getPackageName();

        // The stored text is the user's message followed by lines with the name, email, device
        // model, platform, SDK level and release, package name and app version, so support
        // receives that context in a single field.
        addMessage.setMessage(message
                + "\nName: " + mUserProfile.getFullName()
                + "\nEmail: " + mUserProfile.getEmail()
                + "\nModel: " + model
                + "\nPlatform: " + "Android"
                + "\nSDK: " + sdkInt + ", " + sdkVersion
                + "\nPackage name: " + packageName
                + "\nVersion: " + SystemInfo.getVersion(this));

        // The message is saved locally first; the UPLOAD_DATA command then asks the service to
        // send the stored data to the server.
        addMessageProvider.insert(addMessage);

        startService(new Intent(this, ServiceDranomexApi.class)
                .putExtra("COMMAND_NAME", "UPLOAD_DATA")
        );

        // The thank-you toast shows right after the message is saved, before any upload result is
        // known.
        Toast.makeText(this, getResources().getString(R.string.add_message_thanks), Toast.LENGTH_LONG).show();
    }

    private void sendMessage() {

        // Empty input saves nothing, but the screen closes either way.
        if (mMessageEditText.getText().length() > 0) {
            addMessageToDb(mMessageEditText.getText().toString());
        }

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void finish() {
        // Setting the fade transition after super.finish gives the home arrow, toolbar tap and
        // submit paths the same closing animation.
        super.finish();

        MeetExtActivity.setFadeOutAnimation(this);
    }
}
