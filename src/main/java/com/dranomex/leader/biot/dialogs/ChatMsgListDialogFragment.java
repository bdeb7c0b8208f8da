package com.dranomex.leader.biot.dialogs;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * The organiser's messages for an exposition, opened with Bundle key "EXPO_ID". Only what the
 * callers use is written so far; the list is still to come.
 */
public class ChatMsgListDialogFragment extends DialogFragment {

    public static ChatMsgListDialogFragment newInstance(Bundle args) {
        ChatMsgListDialogFragment fragment = new ChatMsgListDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
