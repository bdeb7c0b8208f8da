/*
 * Loads the stored messages of one exposition in the chosen language once, when the dialog is
 * created, and shows them in a ListView whose anonymous adapter reads that list by index. The
 * exposition id comes from the arguments set by newInstance. The context held between onAttach and
 * onDetach inflates the dialog and every row, so rows are built only while the fragment is
 * attached.
 */
package com.dranomex.leader.biot.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.providers.ChatMsg;
import com.dranomex.leader.biot.providers.ChatMsgProvider;
import com.dranomex.leader.biot.system.SystemUtils;
import com.dranomex.leader.biot.userProfile.UserProfile;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;

import java.util.ArrayList;

/**
 * The messages of an exposition (Bundle key "EXPO_ID"), newest first: sender, company, text and
 * time.
 */
public class ChatMsgListDialogFragment extends DialogFragment {

    public static final String EXPO_ID = "EXPO_ID";

    private Context mContext;

    public static ChatMsgListDialogFragment newInstance(Bundle args) {
        ChatMsgListDialogFragment fragment = new ChatMsgListDialogFragment();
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
        final ArrayList<ChatMsg> messages = new ChatMsgProvider(databaseManager.getDb(),
                AuxManager.getInstance(mContext).getDesiredLanguage()).selectByExpositionId(expositionId);

        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_chat_msg_list, null);
        ListView listView = view.findViewById(R.id.listView);
        // The adapter closes over the list loaded above, so messages stored later show only when
        // the dialog is built again.
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return messages.size();
            }

            @Override
            public Object getItem(int i) {
                return messages.get(i);
            }

            @Override
            public long getItemId(int i) {
                // Row ids are the message ids, not the positions.
                return messages.get(i).getId();
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                View v = convertView;
                // A recycled row is reused as it is; all three text views are set below, so
                // nothing from its previous message remains.
                if (v == null) {
                    v = LayoutInflater.from(mContext).inflate(R.layout.cell_chat_msg, parent, false);
                }
                ChatMsg chatMsg = messages.get(i);
                // Null name parts become empty strings and the joined result is trimmed: a null
                // first name and the last name "Smith" give " Smith", then "Smith"; two null parts
                // give an empty name.
                String name = TextUtils.join(" ", new String[]{nonNull(chatMsg.getFirstName()), nonNull(chatMsg.getLastName())}).trim();
                // With a company the line reads "Smith, " followed by the company; a null or empty
                // company adds nothing.
                if (!TextUtils.isEmpty(chatMsg.getCompany())) {
                    name = name + ", " + chatMsg.getCompany();
                }
                ((TextView) v.findViewById(R.id.nameTextView)).setText(name);
                ((TextView) v.findViewById(R.id.messageTextView)).setText(chatMsg.getMessage());
                ((TextView) v.findViewById(R.id.dateTextView)).setText(SystemUtils.dateLongToString(chatMsg.getSent(), "dd.MM.yyyy HH:mm"));
                return v;
            }
        });

        return new AlertDialog.Builder(mContext)
                .setTitle(R.string.main_menu_item_notifications)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Keeps null name parts out of the join, which would otherwise write them as the word null.
     */
    private static String nonNull(String s) {
        return s != null ? s : "";
    }
}
