/*
 * Shows the user's available expositions as a searchable list, opening MainActivity for an
 * exposition the user can access and a registration dialog for one where they are neither manager
 * nor visitor. loadData reads expositions through ExpositionProvider from the per-user database;
 * it builds the adapter on the first call and reloads it on later ones. A broadcast receiver is
 * registered in onResume and unregistered in onPause. It follows ServiceDranomexApi commands,
 * showing a progress stub while one runs and reloading the list when it finishes.
 * setEmptyStubIfNecessary decides between the progress stub, the empty text and the list, using
 * either a broadcast's values or values saved in default shared preferences.
 */
package com.dranomex.leader.biot;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.contracts.AppContract;
import com.dranomex.leader.biot.dialogs.AddExpoMeetDialog;
import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.providers.ExpositionProvider;
import com.dranomex.leader.biot.service.ServiceDranomexApi;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;
import com.dranomex.leader.biot.utils.DranomexHelper;

import java.util.ArrayList;

public class ExpositionsActivity extends LocalizedActivity {
    private static final String LOG_TAG = "ExpositionsActivity";
    /**
     * These are assigned only in onCreateOptionsMenu, so they are null until the menu exists; that
     * is why the code checks mSearchItem for null before toggling it.
     */
    MenuItem mExitMenuItem, mSearchItem, mSupportMenuItem;
    /**
     * Bundle key under which the current query is kept across recreation; onSaveInstanceState
     * writes it and onCreate reads it back.
     */
    public static final String SEARCH_TEXT_KEY = "search_text";
    private BroadcastReceiver mServiceBroadcastReceiver;
    private DatabaseManager mDatabaseManager;
    private ExpositionsRecycleViewAdapter mExpositionsRecycleViewAdapter;
    private RecyclerView mExpositionsRecyclerView;
    /**
     * Current search query; stays null until the user types or a saved value is restored. A
     * non-empty value switches the empty text to the search variant.
     */
    private String mSearchText;
    private ProgressBar mProgressBar;
    private View mEmptyView;
    private TextView mEmptyTextView;
    /**
     * The one dialog this screen tracks; each new dialog dismisses the previous one before
     * replacing it here, and onDestroy dismisses whatever is left.
     */
    private AlertDialog mAlertDialog;
    /**
     * Id of the exposition whose registration dialog was opened last; the receiver re-reads it
     * after REFRESH_NEXT_EXPOSITIONS_ONLY finishes to see whether access was granted.
     */
    private long mLastClickedExpositionId;
    private SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title string depends on the build flag rather than on the data.
        if (AppContract.isExpoForum()) {
            setTitle(getResources().getString(R.string.famtrip_activity_expositions_title));
        } else {
            setTitle(getResources().getString(R.string.activity_expositions_title));
        }

        setContentView(R.layout.activity_expositions);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Restored before setupRecyclerView runs, because loadData ends in
        // setEmptyStubIfNecessary, which reads mSearchText to pick the empty text.
        if (savedInstanceState != null) {
            mSearchText = savedInstanceState.getString(SEARCH_TEXT_KEY, null);
        }

        // Must be set before setupRecyclerView, whose loadData call reads through
        // mDatabaseManager.getDb().
        mDatabaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        mExpositionsRecyclerView = findViewById(R.id.expositionsRecyclerView);
        mEmptyView = findViewById(R.id.empty);
        mEmptyTextView = findViewById(R.id.emptyText);
        mProgressBar = findViewById(R.id.progressBar);

        // Creates the adapter through loadData(true); the item-count check at the end of onCreate
        // depends on this having run.
        setupRecyclerView();

        // Created once here but active only between onResume and onPause.
        mServiceBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String commandName = intent.getStringExtra("COMMAND_NAME");
                    // A broadcast without STATUS yields -1, which is neither start nor reload, so
                    // the stub update below treats it as not in progress.
                    int status = intent.getIntExtra("STATUS", -1);
                    String errorText = intent.getStringExtra("ERROR_TEXT");

                    if (commandName == null) {
                        return;
                    }

                    // This runs before the command filter below, so any named command can hide the
                    // progress bar when it is not starting or reloading. The in-progress branch,
                    // however, only reacts to the three commands it knows.
                    setEmptyStubIfNecessary(commandName, status == ServiceDranomexApi.STATUS_START || status == ServiceDranomexApi.STATUS_RELOAD);

                    // Maps the four handled command names to codes; any other name leaves -1 and
                    // the method returns before looking at the status.
                    int commandCode = -1;
                    switch (commandName) {
                        case "REFRESH_NEXT_EXPOSITIONS_ONLY": {
                            commandCode = 0;
                            break;
                        }
                        case "GET_NEXT_EXPOSITIONS": {
                            commandCode = 1;
                            break;
                        }
                        case "SYNC_DATA": {
                            commandCode = 2;
                            break;
                        }
                        case "RELOAD_DATA": {
                            commandCode = 3;
                            break;
                        }
                    }

                    if (commandCode != 0 && commandCode != 1 && commandCode != 2 && commandCode != 3) {
                        return;
                    }

                    // An error shows a long toast only when there is text. A finish reloads the
                    // list. Every other status stops after the stub update above.
                    switch (status) {
                        case ServiceDranomexApi.STATUS_ERROR: {
                            if (!TextUtils.isEmpty(errorText)) {
                                Toast.makeText(ExpositionsActivity.this, errorText, Toast.LENGTH_LONG).show();
                            }
                            break;
                        }
                        case ServiceDranomexApi.STATUS_FINISH: {
                            loadData(true);

                            // After a registration refresh, the last clicked exposition is read
                            // again. If it is still available neither to a manager nor to a user,
                            // a dialog offers the support screen.
                            if (commandName.equalsIgnoreCase("REFRESH_NEXT_EXPOSITIONS_ONLY")) {
                                try {
                                    Exposition exposition = new ExpositionProvider(
                                            mDatabaseManager.getDb(),
                                            AuxManager.getInstance(ExpositionsActivity.this).getDesiredLanguage()).select(mLastClickedExpositionId);
                                    if (!exposition.isAvailableAsForManager() && !exposition.isAvailableAsForUser()) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ExpositionsActivity.this);
                                        builder.setMessage(R.string.registration_refresh_failure);
                                        builder.setNegativeButton(R.string.cancel, null);
                                        builder.setPositiveButton(R.string.main_menu_item_support, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(ExpositionsActivity.this, SupportActivity.class);
                                                startActivity(intent);
                                            }
                                        });

                                        builder.show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // When no expositions are available at creation, the promo-code dialog opens at once
        // instead of leaving the user on an empty list.
        if (mExpositionsRecycleViewAdapter.getItemCount() == 0) {
            showActivationDialog();
        }
    }

    /**
     * Dismisses any tracked dialog, then keeps the new promo-code dialog in mAlertDialog. Of the
     * three callbacks only the second does work: it reloads the list from the database.
     */
    private void showActivationDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }

        mAlertDialog = AddExpoMeetDialog.showPromocodeDialog(this, new Runnable() {
            @Override
            public void run() {
            }
        }, new Runnable() {
            @Override
            public void run() {
                loadData(true);
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent delivered to this instance refreshes the adapter from the database, with
        // reInit set.
        loadData(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a non-null query is saved; on restore, getString then falls back to null, matching
        // the initial state.
        if (mSearchText != null) {
            outState.putString(SEARCH_TEXT_KEY, mSearchText);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts ServiceDranomexApi with RELOAD_DATA; its progress comes back through the receiver,
     * which accepts this command name.
     */
    private void reloadData() {
        Intent intent = new Intent(this, ServiceDranomexApi.class);  //Intent for call to DranomexApi Service
        intent.putExtra("COMMAND_NAME", "RELOAD_DATA");
        startService(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_expositions, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // Until this runs, mSearchItem is null and setEmptyStubIfNecessary skips showing or hiding
        // the search action.
        mSearchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) mSearchItem.getActionView();
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setSubmitButtonEnabled(false);
        // Filtering happens on every change. Returning false from submit leaves the SearchView's
        // default submit handling in place.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke updates the filter and recomputes the stub, so a query with no
                // matches shows the search-specific empty text.
                mSearchText = newText;

                mExpositionsRecycleViewAdapter.setSearchString(mSearchText);
                setEmptyStubIfNecessary();

                return false;
            }
        });


        mSupportMenuItem = menu.findItem(R.id.nav_support);
        mExitMenuItem = menu.findItem(R.id.nav_exit);
        mSupportMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(ExpositionsActivity.this, SupportActivity.class);
                startActivity(intent);
                // Returning false lets normal menu handling continue after the support screen is
                // started.
                return false;
            }
        });

        mExitMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Logging out happens only after the yes button in this confirmation dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(ExpositionsActivity.this);
                builder.setTitle(R.string.drawer_item_exit);
                builder.setMessage(R.string.logout_message);
                builder.setNegativeButton(R.string.no, null);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout(ExpositionsActivity.this);
                    }
                });

                builder.show();
                return false;
            }
        });

        // Returning true makes the inflated menu visible.
        return true;
    }

    private void setupRecyclerView() {
        mExpositionsRecyclerView.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The guard stops the spacing decoration from stacking if setup runs again on the same
        // RecyclerView.
        if (mExpositionsRecyclerView.getItemDecorationCount() == 0) {
            mExpositionsRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // For a view that is being removed, the position can be
                    // RecyclerView.NO_POSITION (-1). That value skips the first-item branch and,
                    // being below itemCount - 1, gets the middle offset.
                    int position = parent.getChildAdapterPosition(view);

                    if (parent.getAdapter() == null) {
                        return;
                    }

                    int itemCount = parent.getAdapter().getItemCount();

                    // Both values convert 8dp to pixels, truncated by intValue; at density 2.0
                    // that is 16px, and at 1.5 it is 12px. Every item therefore gets the same
                    // bottom spacing whichever branch applies.
                    int middleOffsetValue = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                            getResources().getDisplayMetrics())).intValue();
                    int lastOffsetValue = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                            getResources().getDisplayMetrics())).intValue();

                    // The first item gets 8dp of top space only in the mode checked here;
                    // otherwise its top offset is 0.
                    if (position == 0) {
                        if (AppContract.isCematMode()) {
                            // 8dp top offset for the first item
                            outRect.top = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                                    getResources().getDisplayMetrics())).intValue();
                        }
                        else {
                            outRect.top = 0;
                        }
                    }

                    if (position < itemCount - 1) {
                        outRect.bottom = middleOffsetValue;
                    }
                    else {
                        outRect.bottom = lastOffsetValue;
                    }

                    outRect.right = 0;
                    outRect.left = 0;
                }
            });
        }

        // The first data load and the creation of the adapter happen here.
        loadData(true);
    }

    /**
     * Builds a provider on each call using the current desired language. On the first call it
     * creates and attaches the adapter; after that it swaps in fresh data only when reInit is
     * true. It always ends by recomputing the progress or empty stub.
     */
    private void loadData(boolean reInit) {
        String language = AuxManager.getInstance(this).getDesiredLanguage();
        final ExpositionProvider provider = new ExpositionProvider(mDatabaseManager.getDb(), language);

        if (mExpositionsRecycleViewAdapter == null) {

            ArrayList<Exposition> expositions;
            expositions = provider.selectAvailableExpositions();

            // With exactly one available exposition that the user can open, this skips the list
            // and goes straight to MainActivity. finish() only schedules closing, so the adapter
            // below is still built.
            if (expositions.size() == 1) {
                Exposition exposition = expositions.get(0);
                if (exposition.isAvailableAsForUser() || exposition.isAvailableAsForManager()) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("exposition_id", expositions.get(0).getId());
                    startActivity(intent);
                    finish();
                }
            }

            // The list is queried again here for the adapter instead of reusing the one above.
            mExpositionsRecycleViewAdapter = new ExpositionsRecycleViewAdapter(this, provider.selectAvailableExpositions(), new ExpositionsRecycleViewAdapter.CallbackListener() {
                @Override
                public void onClick(Exposition exposition) {
                    // Both fields zero means the user is neither attached to a manager company nor
                    // a visitor, so the registration dialog opens instead of MainActivity.
                    if (exposition.getManagerCompId() == 0 && exposition.getIsVisitor() == 0) {
                        // Remembered so the receiver can check this exposition again once the
                        // refresh command finishes.
                        mLastClickedExpositionId = exposition.getId();

                        if (mAlertDialog != null) {
                            mAlertDialog.dismiss();
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(ExpositionsActivity.this);
                        // The dialog title uses the language captured when loadData ran, not one
                        // read at click time.
                        builder.setTitle(exposition.getName(language));
                        View customLayout = getLayoutInflater().inflate(R.layout.dialog_register_refresh, null);
                        Button registerButton = customLayout.findViewById(R.id.registerButton);
                        registerButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Uri uri;
                                    // The link is chosen in order: the DopLink, then the website,
                                    // then a fixed portal address, each only when non-empty.
                                    if (!TextUtils.isEmpty(exposition.getDopLink())) {
                                        uri = Uri.parse(exposition.getDopLink());
                                    } else if (!TextUtils.isEmpty(exposition.getWebsite())) {
                                        uri = Uri.parse(exposition.getWebsite());
                                    } else {
                                        uri = Uri.parse("https://expo-portal.example");
                                    }

                                    // The exposition is passed to provider.update before the
                                    // browser is opened.
                                    provider.update(exposition);

                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mAlertDialog.dismiss();
                                }
                            }
                        });

                        Button refreshButton = customLayout.findViewById(R.id.refreshRegistrationButton);
                        // The result is not handled here; the receiver's finish branch reloads the
                        // list and checks mLastClickedExpositionId.
                        refreshButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DranomexHelper.logVerbose(LOG_TAG, "Executing REFRESH_NEXT_EXPOSITIONS_ONLY");
                                Intent intent = new Intent(ExpositionsActivity.this, ServiceDranomexApi.class);
                                intent.putExtra("COMMAND_NAME", "REFRESH_NEXT_EXPOSITIONS_ONLY");
                                startService(intent);
                                if (mAlertDialog != null) {
                                    mAlertDialog.dismiss();
                                }
                            }
                        });

                        Button promocodeButton = customLayout.findViewById(R.id.promocodeButton);
                        promocodeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // showActivationDialog first dismisses this registration dialog,
                                // because it is the one held in mAlertDialog.
                                showActivationDialog();
                            }
                        });

                        Button cancelButton = customLayout.findViewById(R.id.cancelButton);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mAlertDialog != null) {
                                    mAlertDialog.dismiss();
                                }
                            }
                        });

                        builder.setMessage(R.string.dialog_not_registered_text);
                        builder.setView(customLayout);
                        // Kept in mAlertDialog so the button handlers and onDestroy dismiss this
                        // instance.
                        mAlertDialog = builder.show();

                    } else {
                        Intent intent = new Intent(ExpositionsActivity.this, MainActivity.class);
                        intent.putExtra("exposition_id", exposition.getId());
                        startActivity(intent);
                    }
                }
            });
            mExpositionsRecyclerView.setAdapter(mExpositionsRecycleViewAdapter);
        } else {
            // With reInit false, the adapter keeps its current data and only the stub is updated;
            // every call shown here passes true.
            if (reInit) {
                mExpositionsRecycleViewAdapter.reloadExpositions(provider.selectAvailableExpositions());
            }
        }

        setEmptyStubIfNecessary();
    }

    /**
     * Reads the in-progress flag and the last command from default shared preferences, so the stub
     * can be set without a broadcast, for example on resume.
     */
    private void setEmptyStubIfNecessary() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean inProgress = sp.getBoolean("ServiceDranomexApi.inProgress", false);
        String command = sp.getString("COMMAND_NAME", null);
        setEmptyStubIfNecessary(command, inProgress);
    }

    /**
     * While in progress, only REFRESH_NEXT_EXPOSITIONS_ONLY, GET_NEXT_EXPOSITIONS and RELOAD_DATA
     * show the progress stub and hide the list. Any other command, such as SYNC_DATA starting,
     * changes nothing. When not in progress, the list is shown and the empty view depends on the
     * adapter's count.
     */
    private void setEmptyStubIfNecessary(String commandName, boolean inProgress) {

        if (inProgress) {
            int commandCode = -1;
            switch (commandName) {
                case "REFRESH_NEXT_EXPOSITIONS_ONLY": {
                    commandCode = 0;
                    break;
                }
                case "GET_NEXT_EXPOSITIONS": {
                    commandCode = 1;
                    break;
                }
                case "RELOAD_DATA": {
                    commandCode = 2;
                    break;
                }
            }

            if (commandCode == 0 || commandCode == 1 || commandCode == 2) {
                mProgressBar.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyTextView.setText(R.string.text_empty_ip_progress);
                mExpositionsRecyclerView.setVisibility(View.GONE);
                if (mSearchItem != null) {
                    mSearchItem.setVisible(false);
                }
            }
        } else {
            mProgressBar.setVisibility(View.GONE);
            mExpositionsRecyclerView.setVisibility(View.VISIBLE);
            if (mSearchItem != null) {
                mSearchItem.setVisible(true);
            }
            // Example: a query with zero matches shows the search empty text, while no query and
            // no expositions shows the general empty text.
            if (mExpositionsRecycleViewAdapter.getItemCount() == 0) {
                if (!TextUtils.isEmpty(mSearchText)) {
                    mEmptyTextView.setText(R.string.text_empty_search);
                } else {
                    mEmptyTextView.setText(R.string.text_empty_expositions);
                }
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This registration pairs with the unregister call in onPause; the stub is then refreshed
        // from preferences to cover broadcasts sent while paused.
        registerReceiver(mServiceBroadcastReceiver, new IntentFilter("com.dranomex.leader.biot.service.service-expodatapi-backbroadcast"));

        setEmptyStubIfNecessary();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed so that the tracked dialog does not outlive the activity.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Matches the registration in onResume; broadcasts sent while paused are missed, which is
        // why onResume reads the saved state again.
        unregisterReceiver(mServiceBroadcastReceiver);

        try {
            // Collapses the search action and clears the query when the user leaves; the empty
            // query reaches onQueryTextChange and so also resets the adapter's filter.
            if (mSearchView != null && mSearchView.isShown()) {
                mSearchItem.collapseActionView();
                mSearchView.setQuery("", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
