/*
 * Shows the entries of one meeting, named by the internal id stored in the fragment arguments, as
 * a vertical list. onCreateView sets up the list and onViewCreated calls reload. reload reads the
 * meeting from the current user's database, then its exposition to choose visitor mode, the
 * visitor profile found by cart guid and exposition id, and the meeting's entries. It passes all
 * of these, with the database manager and the meeting, to a new adapter. The context is held only
 * between onAttach and onDetach, and reload stops early when the fragment is not added or the
 * meeting is no longer stored.
 */
package com.dranomex.leader.biot.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.providers.CodeUserProfile;
import com.dranomex.leader.biot.providers.CodeUserProfileProvider;
import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.providers.ExpositionProvider;
import com.dranomex.leader.biot.providers.ManagerMeet;
import com.dranomex.leader.biot.providers.ManagerMeetExt;
import com.dranomex.leader.biot.providers.ManagerMeetExtProvider;
import com.dranomex.leader.biot.providers.ManagerMeetProvider;
import com.dranomex.leader.biot.userProfile.UserProfile;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;

import java.util.ArrayList;

/**
 * The entries of one meeting under the visitor's card (MeetExtRecyclerViewAdapter), shown by
 * MeetExtActivity.
 */
public class MeetExtFragment extends Fragment {

    /**
     * newInstance writes the meeting's internal id under this key and reload reads it back, so
     * both must use the same key.
     */
    private static final String INTERNAL_MEET_ID_BUNDLE_KEY = "internal_meet_id";

    private Context mContext;
    private RecyclerView mRecyclerView;

    /**
     * The id goes into the arguments bundle rather than a field, so the framework hands it back
     * when it recreates the fragment.
     */
    public static MeetExtFragment newInstance(long internalMeetId) {
        Bundle args = new Bundle();
        args.putLong(INTERNAL_MEET_ID_BUNDLE_KEY, internalMeetId);
        MeetExtFragment fragment = new MeetExtFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Used by the layout manager and by reload to reach the language and database singletons;
        // it is cleared in onDetach, so anything that needs it must run while attached.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meet_ext, container, false);
        mRecyclerView = view.findViewById(R.id.meetExtRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reload();
    }

    /**
     * Reads the meeting, its visitor's profile and its entries again. The adapter keeps the count
     * it was built with, so every reload builds a new one.
     */
    public void reload() {
        // reload is public and may be called from outside while detached, when mContext is null
        // and the singletons could not be reached.
        if (!isAdded()) {
            return;
        }
        String language = AuxManager.getInstance(mContext).getDesiredLanguage();
        DatabaseManager databaseManager = DatabaseManager.getInstance(mContext, UserProfile.getInstance().getUserGuid());

        ManagerMeet meet = new ManagerMeetProvider(databaseManager.getDb())
                .selectByInternalId(getArguments().getLong(INTERNAL_MEET_ID_BUNDLE_KEY));
        // The meeting may have been removed since the fragment was created; the list then keeps
        // whatever adapter it already had, or stays empty on first load.
        if (meet == null) {
            return;
        }
        Exposition exposition = new ExpositionProvider(databaseManager.getDb(), language).select(meet.getExpositionId());
        // A missing exposition counts as not visitor mode.
        boolean isVisitorMode = exposition != null && exposition.isVisitorMode();
        // The profile is looked up by the meeting's cart guid together with its exposition id,
        // which is narrowed to int for this provider.
        CodeUserProfile codeUserProfile = new CodeUserProfileProvider(databaseManager.getDb(), language)
                .select(meet.getCartGuid(), (int) meet.getExpositionId());
        ArrayList<ManagerMeetExt> meetExts = new ManagerMeetExtProvider(databaseManager.getDb(), language)
                .selectByInternalMeetId(meet.getInternalId());

        // setAdapter swaps in the new adapter, so each reload replaces the old list contents
        // entirely.
        mRecyclerView.setAdapter(new MeetExtRecyclerViewAdapter(isVisitorMode, codeUserProfile, meetExts,
                mContext, databaseManager, meet));
    }
}
