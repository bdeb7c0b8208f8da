/*
 * Shows an exposition's map screen. It reads the exposition, exhibitor and image ids from the
 * launching intent and looks the exposition up in the current user's database, closing at once if
 * the id is negative or not found. The toolbar title names either the layout scheme or the driving
 * directions, depending on the show-layout-first flag. That title comes from the exposition's
 * interface strings when it has settings, and from app resources otherwise. The map fragment is
 * created on first use and placed into the container on each onResume, using the values captured
 * in onCreate.
 */
package com.dranomex.leader.biot;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dranomex.leader.biot.fragments.ExpositionMapFragment;
import com.dranomex.leader.biot.menu.InterfaceLanguage;
import com.dranomex.leader.biot.menu.InterfaceSettings;
import com.dranomex.leader.biot.menu.InterfaceString;
import com.dranomex.leader.biot.menu.MainMenuItemType;
import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.providers.ExpositionProvider;
import com.dranomex.leader.biot.utils.DatabaseManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MapActivity extends BottomNavBarActivity {

    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";
    public static final String SHOW_LAYOUT_MAP_FIRST_BUNDLE_KEY = "showLayoutFirst";
    public static final String EXHIBITOR_ID_BUNDLE_KEY = "exhibitorId";

    public static final String MOB_APP_IMAGE_ID_BUNDLE_KEY = "mobAppImageId";
    private Long mExpositionId;
    private Long mExhibitorId;
    private Long mMobAppImageId;
    private boolean mShowLayoutMapFirst;
    ExpositionMapFragment mExpositionMapFragment;
    private FrameLayout mFragmentContainerFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Tapping anywhere on the toolbar acts as back, not only the up arrow.
        myToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();

        Intent intent = getIntent();
        if (intent != null) {
            // Missing id extras default to -1. The exposition id check below closes the screen on
            // that value, while exhibitor and image ids of -1 are passed to the fragment as they
            // are.
            mExpositionId = intent.getLongExtra(EXPOSITION_ID_BUNDLE_KEY, -1);
            mShowLayoutMapFirst = intent.getBooleanExtra(SHOW_LAYOUT_MAP_FIRST_BUNDLE_KEY, false);
            mExhibitorId = intent.getLongExtra(EXHIBITOR_ID_BUNDLE_KEY, -1);
            mMobAppImageId = intent.getLongExtra(MOB_APP_IMAGE_ID_BUNDLE_KEY, -1);
        }
        if (mExpositionId < 0) {
            finish();
            return;
        }

        // The database is opened per user guid, and the provider returns text in mDesiredLanguage,
        // which LocalizedActivity set in its onCreate.
        DatabaseManager databaseManager = DatabaseManager.getInstance(this, this.mUserProfile.getUserGuid());
        ExpositionProvider expositionProvider = new ExpositionProvider(databaseManager.getDb(), this.mDesiredLanguage);
        Exposition exposition = expositionProvider.select(mExpositionId);
        if (exposition == null) {
            finish();
            return;
        }

        InterfaceSettings interfaceSettings = exposition.getInterfaceSettings();
        InterfaceLanguage interfaceLanguage = InterfaceLanguage.initFromContext(this);
        if (actionBar != null) {
            // With showLayoutFirst true and no interface settings, the title is the
            // main_menu_item_layout string; with settings, it is the SCHEME entry shown in the
            // current interface language. When the flag is false, DIRECTIONS and
            // main_menu_item_driving_directions play the same roles.
            String titleString = mShowLayoutMapFirst ? (interfaceSettings != null ? ((InterfaceString) interfaceSettings.getInterfaceStrings().get(MainMenuItemType.SCHEME)).get(interfaceLanguage, this) : getResources().getString(R.string.main_menu_item_layout)) : (interfaceSettings != null ? ((InterfaceString) interfaceSettings.getInterfaceStrings().get(MainMenuItemType.DIRECTIONS)).get(interfaceLanguage, this) : getResources().getString(R.string.main_menu_item_driving_directions));
            actionBar.setTitle(titleString);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationView);
        FloatingActionButton floatingActionButton = findViewById(R.id.floatingActionButton);
        // The bottom bar is set up from the loaded exposition and database, with the about item's
        // id passed in.
        setupBottomNavBar(exposition, databaseManager, bottomNavigationView, floatingActionButton, R.id.navigation_about);

        mFragmentContainerFrameLayout = (FrameLayout) findViewById(R.id.fragmentContainerFrameLayout);
    }

    private void showFragment() {
        // The fragment is built once and reused, so later onResume calls put back the same
        // instance rather than building a new map.
        if (mExpositionMapFragment == null) {
            mExpositionMapFragment = ExpositionMapFragment.newInstance(mExpositionId, mShowLayoutMapFirst, mExhibitorId, mMobAppImageId);
        }
        MeetExtActivity.replaceFragment(getSupportFragmentManager(), mFragmentContainerFrameLayout, mExpositionMapFragment, false);
    }

    @Override
    public void finish() {
        super.finish();
        MeetExtActivity.setFadeOutAnimation(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        showFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes this screen. Every other item is reported as handled without any action,
        // since true is returned in all cases.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

}
