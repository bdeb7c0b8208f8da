/*
 * Shows the exhibitors of one exposition from the local database, with a rubric picker above the
 * list that narrows it, and keeps the favourite marks in step with the database and the company
 * card. onAttach gets the host interface and the user's database, then onActivityCreated loads the
 * exposition and calls bindViews. bindViews creates the adapter and the rubric rows once and later
 * only reloads the adapter's full list, so search and rubric choices survive a sync. Favourite
 * changes are written locally and then uploaded by starting the API service; the host drives
 * onActionSearch and onSyncCompleted.
 */
package com.dranomex.leader.biot.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.CompanyDetailsActivity;
import com.dranomex.leader.biot.MainActivity;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.menu.InterfaceLanguage;
import com.dranomex.leader.biot.menu.InterfaceSettings;
import com.dranomex.leader.biot.menu.InterfaceString;
import com.dranomex.leader.biot.menu.MainMenuItemType;
import com.dranomex.leader.biot.providers.Company;
import com.dranomex.leader.biot.providers.Directory;
import com.dranomex.leader.biot.providers.DirectoryProvider;
import com.dranomex.leader.biot.providers.Exhibitor;
import com.dranomex.leader.biot.providers.ExhibitorProvider;
import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.providers.ExpositionProvider;
import com.dranomex.leader.biot.providers.FavComp;
import com.dranomex.leader.biot.providers.FavCompProvider;
import com.dranomex.leader.biot.providers.RubricatorProvider;
import com.dranomex.leader.biot.service.ServiceDranomexApi;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;
import com.dranomex.leader.biot.utils.DranomexHelper;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The EXHIBITORS bottom tab: every exhibitor of the exposition, searchable by company name or
 * stand number and narrowed by rubric. A tap opens the company card; its favourite result comes
 * back here.
 */
public class ExhibitorsFragment extends Fragment {
    private static final String LOG_TAG = "ExhibitorsFragment";
    /**
     * Argument key of the exposition id, written by newInstance and read in onActivityCreated.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    /**
     * Request code of the company card; onActivityResult ignores results with other codes.
     */
    public static final int COMPANY_DETAILS_ACTIVITY_CODE = 900;

    private View mView;
    private RecyclerView mRecyclerView;
    private RecyclerView mRubricatorsRecyclerView;
    private View mEmptyView;
    private TextView mEmptyTextView;
    private Context mContext;
    private DatabaseManager mDatabaseManager;
    private ExhibitorsAdapter mExhibitorsAdapter;
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    private Exposition mExposition;

    public static ExhibitorsFragment newInstance(long expositionId) {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        ExhibitorsFragment fragment = new ExhibitorsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, so returning to the tab reuses it along with the
        // adapter still attached to its list; the lookups below run on every call and find the
        // same views.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_exhibitors, container, false);
        }
        mEmptyView = mView.findViewById(R.id.empty);
        mEmptyTextView = mView.findViewById(R.id.emptyText);
        mRecyclerView = mView.findViewById(R.id.recyclerView);
        mRubricatorsRecyclerView = mView.findViewById(R.id.rubricatorsRecyclerView);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments nothing is loaded and no adapter is created, so the list stays empty
        // and searches are ignored.
        if (bundle == null)
            return;
        long expositionId = bundle.getLong(EXPOSITION_ID_BUNDLE_KEY);
        String lang = AuxManager.getInstance(mContext).getDesiredLanguage();
        // mDatabaseManager was set in onAttach, which runs before this.
        mExposition = new ExpositionProvider(mDatabaseManager.getDb(), lang).select(expositionId);
        bindViews();
    }

    /**
     * Shows the empty message when the filtered list has no rows, as after a search that matches
     * nothing, and hides it otherwise; it does nothing before the adapter exists or before the
     * view is found.
     */
    private void setEmptyViewStatus() {
        if (mExhibitorsAdapter == null || mEmptyView == null)
            return;
        if (mExhibitorsAdapter.getItemCount() == 0) {
            mEmptyTextView.setText(R.string.text_empty_exhibitors);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        // Errors while loading are printed and swallowed, and the empty state below is updated
        // either way.
        try {
            ExhibitorProvider exhibitorProvider = new ExhibitorProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
            ArrayList<Exhibitor> exhibitors = exhibitorProvider.selectByExpoId(mExposition.getId());
            // The first call builds the adapter with an empty filtered list, which the adapter's
            // constructor fills from the full list.
            if (mExhibitorsAdapter == null) {
                mExhibitorsAdapter = new ExhibitorsAdapter(mContext, exhibitors, new ArrayList<Exhibitor>(), new ExhibitorViewHolder.ExhibitorListener() {
                    @Override
                    public void onDataSetChanged(boolean empty) {
                        // The flag is not used; the empty state is read from the adapter's row
                        // count.
                        setEmptyViewStatus();
                    }

                    @Override
                    public void onCheckedChange(int position, boolean checked) {
                        // The mark is set on the shared company object first, so rebinding the row
                        // keeps the new state.
                        Company company = mExhibitorsAdapter.getFilteredExhibitors().get(position).getCompany();
                        company.setFavorite(mExposition.getId(), checked);
                        FavCompProvider favCompProvider = new FavCompProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
                        // Checking writes the favourite row with replace and unchecking deletes
                        // it, both keyed by exposition and company.
                        if (checked)
                            favCompProvider.replace(new FavComp(mExposition.getId(), company.getId()));
                        else
                            favCompProvider.deleteByCompanyId(mExposition.getId(), company.getId());
                        // The upload runs in the API service; a failure to start it is printed and
                        // the local change stays.
                        try {
                            mContext.startService(new Intent(mContext, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onShowOnMapClicked(int position) {
                        Activity activity = getActivity();
                        // Only a MainActivity host shows the map; it gets the company id of the
                        // tapped row.
                        if (activity instanceof MainActivity)
                            ((MainActivity) activity).showMapFragment(true, mExhibitorsAdapter.getFilteredExhibitors().get(position).getCompanyId());
                    }

                    @Override
                    public void onClick(int position) {
                        mCallbackListener.setSyncOnResume(false);
                        Exhibitor exhibitor = mExhibitorsAdapter.getFilteredExhibitors().get(position);
                        Intent intent = new Intent(mContext, CompanyDetailsActivity.class);
                        intent.putExtra(CompanyDetailsActivity.COMPANY_ID_JSON_KEY, exhibitor.getCompanyId());
                        // The card receives the position in the filtered list along with the
                        // company id, stand number and exposition id.
                        intent.putExtra(CompanyDetailsActivity.COMPANY_POSITION_JSON_KEY, position);
                        intent.putExtra(CompanyDetailsActivity.SPACE_NUMBER_BUNDLE_KEY, exhibitor.getSpaceNumber());
                        intent.putExtra(CompanyDetailsActivity.EXPOSITION_ID_JSON_KEY, mExposition.getId());
                        startActivityForResult(intent, COMPANY_DETAILS_ACTIVITY_CODE);
                        MainActivity.setForwardTransition(getActivity());
                    }
                });
                mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
                mRecyclerView.setAdapter(mExhibitorsAdapter);
                setupRubricators();
            } else {
                // Later calls refill the adapter's own full list in place and filter again,
                // keeping the current search text and rubric choice.
                mExhibitorsAdapter.getExhibitors().clear();
                mExhibitorsAdapter.getExhibitors().addAll(exhibitors);
                mExhibitorsAdapter.applyFilters();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setEmptyViewStatus();
    }

    /**
     * One spinner row per rubric category of the exposition (its comma-separated rubricator ids);
     * the chosen rubrics narrow the list to the companies that have them all.
     */
    private void setupRubricators() {
        final String lang = AuxManager.getInstance(mContext).getDesiredLanguage();
        DirectoryProvider directoryProvider = new DirectoryProvider(mDatabaseManager.getDb(), lang);
        final ArrayList<Directory> categories = new ArrayList<>();
        // Ids are split on commas and empty pieces skipped, so "12,,15" looks up ids 12 and 15;
        // ids with no stored category are dropped too.
        for (String id : mExposition.getRubricators().split(",")) {
            Directory category = TextUtils.isEmpty(id) ? null : directoryProvider.select(Long.valueOf(id));
            if (category != null)
                categories.add(category);
        }
        mRubricatorsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mRubricatorsRecyclerView.setAdapter(new RubricatorsAdapter(mContext, categories, new RubricatorViewHolder.RubricatorListener() {
            @Override
            public void onRubricatorChanged() {
                RubricatorProvider rubricatorProvider = new RubricatorProvider(mDatabaseManager.getDb(), lang);
                // Null means no rubric is chosen in any category, and the adapter then keeps every
                // exhibitor.
                HashSet<Long> companyIds = null;
                for (Directory category : categories) {
                    // A category with no rubric chosen does not narrow the list.
                    if (category.getSelectedChildItem() == null)
                        continue;
                    HashSet<Long> ids = rubricatorProvider.selectCompanyIds(mExposition.getId(), category.getSelectedChildItem().getId());
                    // The sets are intersected: picks giving companies {1, 2, 3} and {2, 3, 4}
                    // leave {2, 3}; the first set returned by the provider is the one narrowed in
                    // place.
                    if (companyIds == null)
                        companyIds = ids;
                    else
                        companyIds.retainAll(ids);
                }
                mExhibitorsAdapter.setCompanyIds(companyIds);
            }
        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results of the company card that carry data are handled.
        if (requestCode != COMPANY_DETAILS_ACTIVITY_CODE || data == null)
            return;
        if (resultCode == CompanyDetailsActivity.COMPANY_CHANGED_RESULT_CODE) {
            long companyId = data.getLongExtra(CompanyDetailsActivity.COMPANY_ID_JSON_KEY, -1);
            boolean isFavorite = data.getBooleanExtra(CompanyDetailsActivity.IS_FAVORITE_STATE, false);
            // Every row of the changed company in the full list gets the new mark, so rows hidden
            // by the filter are right when they show again.
            for (Exhibitor exhibitor : mExhibitorsAdapter.getExhibitors()) {
                if (exhibitor.getCompanyId() == companyId && exhibitor.getCompany() != null)
                    exhibitor.getCompany().setFavorite(mExposition.getId(), isFavorite);
            }
            // Rebinds the rows so their checkboxes show the new marks.
            mExhibitorsAdapter.notifyDataSetChanged();
        }
        // "Show on map" and "new meeting" (RESULT_OK) are handled by MainActivity.
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        DranomexHelper.logVerbose(LOG_TAG, "onAttach");
        try {
            // The host activity must implement MainFragmentInterface; it supplies the user id that
            // selects the database and is kept for the tab, title, search and sync calls below.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) mContext;
            mDatabaseManager = DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());
        } catch (ClassCastException e) {
            // Rethrown with a message that names the host.
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; onAttach sets them again.
        mContext = null;
        mCallbackListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the rows on return, so favourite marks changed meanwhile on the shared company
        // objects show.
        if (mExhibitorsAdapter != null)
            mExhibitorsAdapter.notifyDataSetChanged();
        setEmptyViewStatus();

        mCallbackListener.selectBottomMenuItem(MainMenuItemType.EXHIBITORS);
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        InterfaceSettings interfaceSettings = mCallbackListener.getInterfaceSettings();
        // A title set for EXHIBITORS in the interface settings wins, in the language taken from
        // the context; otherwise the built-in participants title is used.
        if (interfaceSettings != null && interfaceSettings.getInterfaceStrings().get(MainMenuItemType.EXHIBITORS) != null) {
            InterfaceString interfaceString = interfaceSettings.getInterfaceStrings().get(MainMenuItemType.EXHIBITORS);
            actionBar.setTitle(interfaceString.get(InterfaceLanguage.initFromContext(mContext), mContext));
        } else
            actionBar.setTitle(getResources().getString(R.string.bottom_menu_participants));
        mCallbackListener.setSearchVisibility(true);
    }

    public void onActionSearch(String searchString) {
        // Ignored while the tab is hidden or before the adapter exists, so a search typed on
        // another tab does not filter this one.
        if (!isVisible() || mExhibitorsAdapter == null) return;
        mExhibitorsAdapter.setSearchString(searchString);
    }

    public void onSyncCompleted() {
        // After a sync the list is reloaded from the database, but only while the fragment is
        // added.
        if (!isAdded()) return;
        bindViews();
    }
}
