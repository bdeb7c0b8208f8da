package com.dranomex.leader.biot.dialogs;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * The exposition's broadcasts, opened from the main menu with Bundle key "EXPO_ID". Only what the
 * menu calls is written so far; the list is still to come.
 */
public class BroadcastsListDialogFragment extends DialogFragment {

    public static BroadcastsListDialogFragment newInstance(Bundle args) {
        BroadcastsListDialogFragment fragment = new BroadcastsListDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
