/*
 * Shows the visitors of one exhibition in a vertical list, read from the local database and
 * filtered by an optional search string. The host must implement
 * ExpositionFragment.MainFragmentInterface: onAttach gets the database manager through it,
 * onActivityCreated loads the exhibition from the id in the arguments, and bindViews then builds
 * the provider and adapter. onActionSearch and onSyncCompleted reload the list, and mSearchString
 * carries the last query across rebinds. onResume takes over the action bar title and up button,
 * and onPause hands them back.
 */
package com.dranomex.leader.biot.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.MainActivity;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.contracts.AppContract;
import com.dranomex.leader.biot.dialogs.CompanyDetailsDialog;
import com.dranomex.leader.biot.menu.InterfaceLanguage;
import com.dranomex.leader.biot.menu.InterfaceSettings;
import com.dranomex.leader.biot.menu.InterfaceString;
import com.dranomex.leader.biot.menu.MainMenuItemType;
import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.providers.ExpositionProvider;
import com.dranomex.leader.biot.providers.Visitor;
import com.dranomex.leader.biot.providers.VisitorProvider;
import com.dranomex.leader.biot.system.SystemUtils;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;
import com.dranomex.leader.biot.utils.DranomexHelper;

import java.util.ArrayList;

public class VisitorsFragment extends Fragment {
    private static final String LOG_TAG = "VisitorsFragment";

    public static final int VISITOR_DETAILS_ACTIVITY_CODE = 52000;
    /**
     * Key under which newInstance stores the exhibition id and onActivityCreated reads it back.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";

    private Context mContext;
    private View mView;
    private RecyclerView mRecyclerView;

    private InterfaceSettings mInterfaceSettings;

    private DatabaseManager mDatabaseManager;
    /**
     * Set by the cast in onAttach and cleared in onDetach, so later code must check it for null,
     * as onResume does.
     */
    private ExpositionFragment.MainFragmentInterface mCallbackListener;

    private VisitorProvider mVisitorsProvider;
    private VisitorsAdapter mVisitorsAdapter;
    private Exposition mExposition;

    /**
     * Last search query; it stays null until onActionSearch runs with an adapter present, and is
     * passed unchanged to selectByExpoId.
     */
    private String mSearchString = null;

    private View mEmptyView;
    /**
     * Only one dialog is held at a time; showing a new one or pausing dismisses the current one.
     */
    private CompanyDetailsDialog mCompanyDetailsDialog;

    /**
     * Exceptions from dismiss are printed and swallowed, so callers such as onPause carry on with
     * their own work.
     */
    private void dismissDialog() {
        if (mCompanyDetailsDialog != null) {
            try {
                mCompanyDetailsDialog.dismiss();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Held only in a field, not in the arguments Bundle, so a fragment recreated by the system has
     * null here and onResume falls back to the string resource for the title.
     */
    public void setInterfaceSettings(InterfaceSettings interfaceSettings) {
        this.mInterfaceSettings = interfaceSettings;
    }

    /**
     * The previous dialog is closed first so that at most one is shown; the company id reaches the
     * dialog under the "company_id" key.
     */
    private void showCartDetailsDialog(long companyId) {
        dismissDialog();

        Bundle args = new Bundle();
        args.putLong("company_id", companyId);

        mCompanyDetailsDialog = CompanyDetailsDialog.newInstance(args);
        mCompanyDetailsDialog.show(getChildFragmentManager(), "company_details_dialog");
    }

    public static VisitorsFragment newInstance(long expositionId, InterfaceSettings interfaceSettings) {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);

        VisitorsFragment fragment = new VisitorsFragment();
        fragment.setArguments(args);
        fragment.setInterfaceSettings(interfaceSettings);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // keep reference to existed view if possible
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_visitors, container, false);
        }

        // The view is reused across onCreateView calls, so the RecyclerView may already carry the
        // decoration; checking the count keeps the offsets from being added twice, which would
        // double the spacing.
        mRecyclerView = mView.findViewById(R.id.recyclerView);
        int decorations = mRecyclerView.getItemDecorationCount();
        // adding item decoration if necessary
        if (decorations == 0) {
            mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    int position = parent.getChildAdapterPosition(view);
                    SystemUtils.getDisplayColumns(mContext);

                    RecyclerView.Adapter<?> adapter = parent.getAdapter();
                    if (null == adapter) {
                        return;

                    }
                    int itemCount = parent.getAdapter().getItemCount();
                    // Both values are 8dp converted to pixels and truncated by intValue, for
                    // example 16 px at density 2.0, so the last item gets the same bottom gap as
                    // the others.
                    int verticalSpaceHeight = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();
                    int verticalPadding = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();
                    // Only the first item gets a top offset: 8dp in CEMAT mode and 0 otherwise.
                    // RecyclerView clears outRect before this call, so the other items keep a top
                    // of 0.
                    if (position == 0) {
                        if (AppContract.isCematMode()){
                            outRect.top = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics())).intValue();
                        }else{
                            outRect.top = 0;
                        }
                    }
                    if (position < itemCount - 1) {
                        outRect.bottom = verticalSpaceHeight;
                    } else {
                        outRect.bottom = verticalPadding;
                    }
                    outRect.right = 0;
                    outRect.left = 0;
                }
            });
        }
        return mView;
    }

    private void bindViews() {
        try {
            // The provider and layout manager are rebuilt on every call, so a refresh after a sync
            // reads the current database and language. Any exception is printed, and the list
            // keeps whatever adapter it had.
            mVisitorsProvider = new VisitorProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            // mExposition must already be loaded; onActivityCreated sets it just before calling
            // this method.
            ArrayList<Visitor> visitors = mVisitorsProvider.selectByExpoId(mExposition.getId(), mSearchString);
            mVisitorsAdapter = new VisitorsAdapter(mContext, visitors, new VisitorViewHolder.VisitorListener() {
                @Override
                public void onVisitorClick(int position) {
                    // A cell being removed or awaiting relayout has no position.
                    if (position == RecyclerView.NO_POSITION) return;
                    final FragmentActivity activity = getActivity();
                    // The position indexes the adapter's current list, which onActionSearch
                    // replaces, so the lookup goes through getVisitors and not the list captured
                    // at bind time.
                    final Visitor visitor = mVisitorsAdapter.getVisitors().get(position);
                    // Navigation goes through MainActivity; under any other host the click does
                    // nothing.
                    if (activity != null && activity instanceof MainActivity) {
                        if(visitor != null){
                            ((MainActivity)activity).showVisitorDetailsFragment(visitor.getId());
                        }
                    }
                }
            });
            mRecyclerView.setAdapter(mVisitorsAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DranomexHelper.logVerbose(LOG_TAG, "onActivityCreated");
        Bundle args = getArguments();
        // Without arguments, no exhibition is loaded and bindViews is not called, so the list is
        // never filled.
        if (args == null) return;

        setHasOptionsMenu(true);

        // init exhibition data
        long expositionId = args.getLong(EXPOSITION_ID_BUNDLE_KEY);
        ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        mExposition = expositionProvider.select(expositionId);
        bindViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        DranomexHelper.logVerbose(LOG_TAG, "onAttach");
        try {
            // A host that does not implement the interface fails here, at attach time, with a
            // message naming the context.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) mContext;
            mDatabaseManager = DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DranomexHelper.logVerbose(LOG_TAG, "onDetach");
        // Cleared so the fragment no longer holds the activity after it is detached.
        mContext = null;
        mCallbackListener = null;
    }

    MenuItem mFilterMenuItem;

    public void onActionSearch(String query) {
        // Ignored while hidden, so a query typed for another screen does not filter this list.
        if (!isVisible()) {
            return;
        }

        try {
            // Until bindViews has run there is no adapter or provider, and the query is dropped,
            // not stored.
            if (mVisitorsAdapter != null) {
                // The query is kept in mSearchString, so a later bindViews (after a sync) keeps
                // the filter.
                mSearchString = query;
                ArrayList<Visitor> visitors = mVisitorsProvider.selectByExpoId(mExposition.getId(), query);
                mVisitorsAdapter.setVisitors(visitors);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onSyncCompleted() {
        // A sync can finish after the fragment has left its activity; rebinding then would run
        // without a context.
        if (!isAdded()) {
            return;
        }

        bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mCallbackListener != null) {
            mCallbackListener.setSearchVisibility(true);
        }

        // Assumes the host is MainActivity; any other activity makes this cast throw.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            View customView = actionBar.getCustomView();
            if (customView != null) {
                // The custom view is hidden so the plain title shows; onPause makes it visible
                // again.
                customView.setVisibility(View.GONE);
            }
        }

        if (mInterfaceSettings != null) {
            String languageName = AuxManager.getInstance(mContext).getDesiredLanguage();
            // Falls back to RU when the stored language name, upper-cased, is not accepted by
            // hasString. For example, "en" becomes "EN" and is used only if hasString returns true
            // for it.
            InterfaceLanguage language = InterfaceLanguage.RU;
            if (InterfaceLanguage.hasString(languageName.toUpperCase())) {
                language = InterfaceLanguage.valueOf(languageName.toUpperCase());
            }

            // The title is the VISITORS entry of the per-menu-item strings, resolved for the
            // chosen language.
            InterfaceString visitorsTitle = mInterfaceSettings.getInterfaceStrings().get(MainMenuItemType.VISITORS);
            actionBar.setTitle(visitorsTitle.get(language, mContext));
        } else {
            actionBar.setTitle(getResources().getString(R.string.main_menu_item_visitors));
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        dismissDialog();

        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // The title is cleared first. If a custom view exists it is shown again; otherwise the
            // exhibition's short name in the current language becomes the title.
            actionBar.setTitle(null);
            View customView = actionBar.getCustomView();
            if (customView != null) {
                customView.setVisibility(View.VISIBLE);
            } else {
                actionBar.setTitle(mExposition.getShortName(AuxManager.getInstance(mContext).getDesiredLanguage()));
            }
        }
        // Reverses the up-button settings made in onResume.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }
}
