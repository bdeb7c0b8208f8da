/*
 * Reads the broadcasts stored for one exposition, in the language the user chose, and shows their
 * localized names as a picker list. The exposition id comes from the arguments set by newInstance.
 * The context kept between onAttach and onDetach serves the database, the language lookup and the
 * dialog builder, so the dialog is built only while the fragment is attached. A pick hands the
 * broadcast's id to the hosting MainActivity.
 */
package com.dranomex.leader.biot.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranomex.leader.biot.MainActivity;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.providers.Broadcast;
import com.dranomex.leader.biot.providers.BroadcastProvider;
import com.dranomex.leader.biot.userProfile.UserProfile;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;

import java.util.ArrayList;

/**
 * The exposition's broadcasts (Bundle key "EXPO_ID"); a pick opens the broadcast through
 * MainActivity.showStreamingActivity.
 */
public class BroadcastsListDialogFragment extends DialogFragment {

    public static final String EXPO_ID = "EXPO_ID";

    private Context mContext;

    public static BroadcastsListDialogFragment newInstance(Bundle args) {
        BroadcastsListDialogFragment fragment = new BroadcastsListDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments the exposition id falls back to 0.
        long expositionId = getArguments() != null ? getArguments().getLong(EXPO_ID) : 0;

        DatabaseManager databaseManager = DatabaseManager.getInstance(mContext, UserProfile.getInstance().getUserGuid());
        final ArrayList<Broadcast> broadcasts = new BroadcastProvider(databaseManager.getDb(),
                AuxManager.getInstance(mContext).getDesiredLanguage()).selectByExpositionId(expositionId);

        // names[i] belongs to broadcasts.get(i), so the index which passed to the click handler
        // picks the same broadcast; an empty list gives a dialog with only the cancel button.
        String[] names = new String[broadcasts.size()];
        for (int i = 0; i < broadcasts.size(); i++) {
            names[i] = broadcasts.get(i).getLocalizedName();
        }

        return new AlertDialog.Builder(mContext)
                .setTitle(R.string.main_menu_item_broadcasts)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // With any other host a pick only closes the list, since AlertDialog item
                        // lists dismiss on a click.
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).showStreamingActivity(broadcasts.get(which).getId());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
