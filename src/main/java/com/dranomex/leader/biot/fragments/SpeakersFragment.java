/*
 * Shows the speakers of one exposition as a vertical list and opens a speaker's details in
 * MainActivity when a row is tapped. onAttach first obtains the database for the host's user.
 * onActivityCreated then loads the exposition named in the arguments and calls bindViews, which
 * queries SpeakerProvider and installs a fresh SpeakersAdapter. A filter set by onActionSearch is
 * kept and reused whenever onSyncCompleted rebuilds the list. onResume and onPause swap the action
 * bar between this screen's title and the exposition's own header.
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
import com.dranomex.leader.biot.menu.InterfaceLanguage;
import com.dranomex.leader.biot.menu.InterfaceSettings;
import com.dranomex.leader.biot.menu.InterfaceString;
import com.dranomex.leader.biot.menu.MainMenuItemType;
import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.providers.ExpositionProvider;
import com.dranomex.leader.biot.providers.Speaker;
import com.dranomex.leader.biot.providers.SpeakerProvider;
import com.dranomex.leader.biot.system.SystemUtils;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;
import com.dranomex.leader.biot.utils.DranomexHelper;

import java.util.ArrayList;

public class SpeakersFragment extends Fragment {
    /**
     * Argument key for the exposition id, written by newInstance and read in onActivityCreated.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    private final static String LOG_TAG = "SpeakersFragment";

    private Context mContext;
    private View mView;
    private View mEmptyView;
    private DatabaseManager mDatabaseManager;
    private Exposition mExposition;

    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    private RecyclerView mRecyclerView;
    private SpeakersAdapter mSpeakersAdapter;
    private SpeakerProvider mSpeakerProvider;
    /**
     * Last search applied, null until onActionSearch runs; bindViews passes it to every query.
     */
    private String mSearchString = null;
    MenuItem mFilterMenuItem;
    private InterfaceSettings mInterfaceSettings;

    public SpeakersFragment() {
        // Required empty public constructor
    }

    /**
     * The exposition id goes into the arguments bundle, but the interface settings are kept only
     * in a field; when that field is null, onResume uses the plain string resource as the title.
     */
    public static SpeakersFragment newInstance(long expositionId, InterfaceSettings interfaceSettings) {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);

        SpeakersFragment fragment = new SpeakersFragment();
        fragment.setArguments(args);

        fragment.mInterfaceSettings = interfaceSettings;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in a field, so a later onCreateView returns the same view instead
        // of inflating again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_speakers, container, false);
        }

        mRecyclerView = mView.findViewById(R.id.recyclerView);

        // Because the view can be reused, the decoration is added only once; adding it on every
        // call would stack the offsets.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                    int position = parent.getChildAdapterPosition(view); // item position

                    SystemUtils.getDisplayColumns(mContext);

                    if(parent.getAdapter() == null) return;

                    // Despite its name, this holds the adapter's item count, so the else branch
                    // below applies only to the last row.
                    int spanCount = parent.getAdapter().getItemCount();

                    int size = 8;
                    int sizeBottom = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics())).intValue();
                    // Both the normal and the last-row bottom gaps are 8dp in pixels, so every row
                    // gets the same bottom offset.
                    int sizeForLastBottom = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();

                    if (position == 0) {
                        // Only the first row gets a top gap: 8dp when AppContract.isCematMode() is
                        // true, 0 otherwise.
                        outRect.top = AppContract.isCematMode() ? Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics())).intValue() : 0;
                    }
                    if(position < spanCount - 1){
                        outRect.bottom = sizeBottom;
                    }else{
                        outRect.bottom = sizeForLastBottom;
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
            AuxManager auxManager = AuxManager.getInstance(mContext);
            // A new provider is created on each call, so it uses the language preferred at that
            // moment.
            mSpeakerProvider = new SpeakerProvider(mDatabaseManager.getDb(), auxManager.getDesiredLanguage());
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            // Relies on mExposition having been loaded in onActivityCreated; any failure here is
            // caught below.
            ArrayList<Speaker> speakers = mSpeakerProvider.selectAllByExpoId(mExposition.getId(), mSearchString);
            mSpeakersAdapter = new SpeakersAdapter(mContext, speakers, new SpeakerViewHolder.SpeakerListener() {
                @Override
                public void onSpeakerClick(int position) {
                    // A row being removed or awaiting relayout has no position.
                    if (position == RecyclerView.NO_POSITION) return;
                    FragmentActivity activity = getActivity();
                    // The speaker comes from the adapter's current list, which a search may have
                    // replaced, so the position matches the row shown.
                    Speaker speaker = mSpeakersAdapter.getSpeakers().get(position);
                    if (activity != null && activity instanceof MainActivity && speaker != null) {
                        MainActivity mainActivity = (MainActivity) activity;
                        // Only a MainActivity host can open the details; on any other host the tap
                        // does nothing.
                        mainActivity.showSpeakerDetailsFragment(speaker.getId().intValue());
                    }
                }
            });
            mRecyclerView.setAdapter(mSpeakersAdapter);
        } catch (Exception ex) {
            // Exceptions are only printed, so a failed rebuild leaves the previous adapter and
            // rows in place.
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DranomexHelper.logVerbose(LOG_TAG, "onActivityCreated");

        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        setHasOptionsMenu(true);

        long expositionId = arguments.getLong(EXPOSITION_ID_BUNDLE_KEY);

        AuxManager auxManager = AuxManager.getInstance(mContext);
        ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), auxManager.getDesiredLanguage());
        // Must run before bindViews, which reads the exposition's id.
        mExposition = expositionProvider.select(expositionId);

        bindViews();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        DranomexHelper.logVerbose(LOG_TAG, "onAttach");

        try {
            // The host activity must implement MainFragmentInterface; it supplies the user GUID
            // that selects the database and later toggles search visibility.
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
        mContext = null;
        // Cleared on detach; onResume checks mCallbackListener for null before using it.
        mCallbackListener = null;
    }

    /**
     * onActionSearch
     * called when user clicks search button
     *
     * @param searchString search string
     */

    public void onActionSearch(String searchString) {
        // Search applies only while the fragment is visible. The argument is stored in
        // mSearchString, so a rebuild after sync keeps the filter.
        if (isVisible()) {
            try {
                // Searches made before bindViews has run are ignored, and their text is not
                // stored.
                if(mSpeakersAdapter!=null){
                    mSearchString = searchString;
                    // Reuses mSpeakerProvider, so results use the language set at the last
                    // bindViews; the whole list is replaced.
                    mSpeakersAdapter.setSpeakers(mSpeakerProvider.selectAllByExpoId(mExposition.getId(), searchString));
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * onSyncCompleted
     * refresh adapters if synchronizations completed
     */
    public void onSyncCompleted() {
        // Skips the rebuild when the fragment is not attached, because bindViews needs the context
        // and the database.
        if (!isAdded()) {
            return;
        }

        bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(mCallbackListener!=null){
            mCallbackListener.setSearchVisibility(true);
        }

        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            View customView = actionBar.getCustomView();
            if (customView != null) {
                // Hides the host's custom header while this list is shown; onPause makes it
                // visible again.
                customView.setVisibility(View.GONE);
            }
        }

        if (actionBar == null) {
            return;
        }

        if(mInterfaceSettings!=null){
            // The title comes from the configured SPEAKERS interface string, in the language taken
            // from the context.
            InterfaceString interfaceString = mInterfaceSettings.getInterfaceStrings().get(MainMenuItemType.SPEAKERS);
            actionBar.setTitle(interfaceString.get(InterfaceLanguage.initFromContext(mContext), mContext));
        }else{
            actionBar.setTitle(getResources().getString(R.string.speaker_button_title));
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // Restores the header. If a custom view exists it is shown again; otherwise the
            // exposition's short name becomes the title. The up button is then turned off.
            actionBar.setTitle(null);
            View customView = actionBar.getCustomView();
            if (customView != null) {
                customView.setVisibility(View.VISIBLE);
            } else {
                AuxManager auxManager = AuxManager.getInstance(mContext);
                actionBar.setTitle(mExposition.getShortName(auxManager.getDesiredLanguage()));
            }
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }
    }
}
