/*
 * Holds a zoomable TouchImageView inflated from the fragment_exposition_map layout. When the
 * fragment is attached and has arguments, onActivityCreated fetches the current UserProfile and
 * calls DatabaseManager.getInstance with the user's GUID. mContext is set only between onAttach
 * and onDetach.
 */
package com.dranomex.leader.biot.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.ui.TouchImageView;
import com.dranomex.leader.biot.userProfile.UserProfile;
import com.dranomex.leader.biot.utils.DatabaseManager;

public class TicketFragment extends Fragment {
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";
    private final static String LOG_TAG = "TicketFragment";


    private Context mContext;
    /**
     * Cached root view: onCreateView inflates it only once but looks up the image view on every
     * call.
     */
    private View mView;
    private UserProfile mUserProfile;
    private TouchImageView mTouchImageView;

    public TicketFragment() {
        // Required empty public constructor
    }

    public static TicketFragment newInstance() {
        return new TicketFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_exposition_map, container, false);
        }
        mTouchImageView = mView.findViewById(R.id.touchImageView);

        return mView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Returns early when detached, since the database lookup needs a context.
        if (mContext == null) {
            return;
        }

        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        mUserProfile = UserProfile.getInstance();
        DatabaseManager.getInstance(mContext, mUserProfile.getUserGuid());

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so the context check in onActivityCreated fails afterwards.
        mContext = null;
    }
}
