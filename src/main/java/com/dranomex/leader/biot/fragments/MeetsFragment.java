/*
 * Lists the meeting cards of one exposition, whose id comes from the arguments, and handles
 * tapping, archiving and deleting them. The host activity must implement MainFragmentInterface:
 * onAttach takes the user guid from it to open that user's database, and onViewCreated uses it to
 * show the search field and select the contacts menu item. A new search string, a finished sync,
 * archive, unarchive and delete all end in bindViews, which queries the cards again with the
 * current search string and replaces the adapter. A tapped card opens MeetExtActivity for a
 * result; onActivityResult finds the returned internal id among the current cards and runs the
 * archive or delete action on it.
 */
package com.dranomex.leader.biot.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.MeetExtActivity;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.menu.MainMenuItemType;
import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.providers.ExpositionProvider;
import com.dranomex.leader.biot.providers.ManagerMeet;
import com.dranomex.leader.biot.providers.ManagerMeetExtProvider;
import com.dranomex.leader.biot.providers.ManagerMeetProvider;
import com.dranomex.leader.biot.providers.MeetCard;
import com.dranomex.leader.biot.providers.MeetCardProvider;
import com.dranomex.leader.biot.service.ServiceDranomexApi;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;

import java.util.ArrayList;

/**
 * The meetings of the exposition (CONTACTS): one card per meeting that is neither archived nor
 * deleted, filtered by the search text. A tap opens the meeting (MeetExtActivity), which hands
 * archive and delete back here with the meeting's internal id.
 */
public class MeetsFragment extends Fragment implements OnItemActionListener {

    private static final String EXPOSITION_ID_BUNDLE_KEY = "exposition_id";
    /**
     * Passed to startActivityForResult in onActionTapCard and checked in onActivityResult; results
     * carrying any other code are ignored.
     */
    private static final int MEET_EXT_ACTIVITY_CODE = 2310;

    private Context mContext;
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    private DatabaseManager mDatabaseManager;
    private Exposition mExposition;
    private RecyclerView mRecyclerView;
    private MeetCardRecycleViewAdapter mAdapter;
    /**
     * Empty means no filter. It is kept between rebuilds, so a sync, archive or delete redraws the
     * list with the same filter still applied.
     */
    private String mSearchString = "";

    public static MeetsFragment newInstance(long expositionId) {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        MeetsFragment fragment = new MeetsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast fails when the host does not implement MainFragmentInterface; the database is
        // opened here for the user guid the host reports, so it must exist before onViewCreated
        // and bindViews run.
        try {
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
            mDatabaseManager = DatabaseManager.getInstance(context, mCallbackListener.getUserGUID());
        } catch (ClassCastException e) {
            // The original exception is replaced by one whose message names the host that is
            // missing the interface.
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        // The listener is dropped together with the context, so a detached fragment does not call
        // back into an old activity.
        mCallbackListener = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meets, container, false);
        mRecyclerView = view.findViewById(R.id.meetsRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The exposition is read once per view; when it is not found, mExposition stays null and
        // bindViews does nothing, leaving the list without an adapter.
        mExposition = new ExpositionProvider(mDatabaseManager.getDb(), getDesiredLanguage())
                .select(getArguments().getLong(EXPOSITION_ID_BUNDLE_KEY));

        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(MainMenuItemType.CONTACTS.getStringResourceId());
        }
        // Only this screen turns search on; the text the user types comes back through
        // onActionSearch.
        mCallbackListener.setSearchVisibility(true);
        mCallbackListener.selectBottomMenuItem(MainMenuItemType.CONTACTS);

        bindViews();
    }

    private String getDesiredLanguage() {
        return AuxManager.getInstance(mContext).getDesiredLanguage();
    }

    /**
     * Reads the meetings again and installs a new adapter.
     */
    public void bindViews() {
        // When detached or without an exposition, nothing is queried and the current adapter stays
        // in place.
        if (!isAdded() || mExposition == null) {
            return;
        }
        // The provider applies the search string, so an empty string returns every card it selects
        // for the exposition.
        ArrayList<MeetCard> meetCards = new MeetCardProvider(mDatabaseManager.getDb(), getDesiredLanguage())
                .selectByExpoId(mExposition.getId(), mSearchString);
        // The fourth argument tells the adapter whether a search is active: "" gives false, "ab"
        // gives true.
        mAdapter = new MeetCardRecycleViewAdapter(mContext, meetCards, R.layout.grid_cell_meet_card,
                mSearchString.length() > 0, mExposition.isVisitorMode());
        // Card taps and the card's actions come back to the callbacks of this fragment.
        mAdapter.setOnItemTouchListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void onActionSearch(String searchString) {
        mSearchString = searchString;
        bindViews();
    }

    public void onSyncCompleted() {
        bindViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skips other request codes, a cancelled or failed result, and a result without data.
        if (requestCode != MEET_EXT_ACTIVITY_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // A missing extra gives -1, which matches a card only if one has that internal id.
        long internalMeetId = data.getLongExtra(MeetExtActivity.INTERNAL_MEET_ID, -1);
        int position = -1;
        // The loop does not stop at the first match, so if several cards share the id, the last
        // position is kept; if the card is no longer listed, position stays -1.
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if (mAdapter.getMeetCardByPosition(i).getInternalId() == internalMeetId) {
                position = i;
            }
        }
        if (position < 0) {
            return;
        }
        MeetCard meetCard = mAdapter.getMeetCardByPosition(position);
        String action = data.getStringExtra(MeetExtActivity.ACTION);
        // Any action other than archive or delete is ignored.
        if (MeetExtActivity.ACTION_ARCHIVE.equals(action)) {
            onActionAddToArchive(position, meetCard);
        } else if (MeetExtActivity.ACTION_DELETE.equals(action)) {
            onActionDelete(position, meetCard);
        }
    }

    @Override
    public void onActionTapCard(int position, MeetCard meet) {
        Intent intent = new Intent(mContext, MeetExtActivity.class);
        intent.putExtra(MeetExtActivity.INTERNAL_MEET_ID, meet.getInternalId());
        // The chosen action and the meeting's internal id come back in onActivityResult under
        // MEET_EXT_ACTIVITY_CODE.
        startActivityForResult(intent, MEET_EXT_ACTIVITY_CODE);
    }

    @Override
    public void onActionTapContacts(int position, MeetCard meet) {
        // Tapping the contacts area opens the meeting just like tapping the card.
        onActionTapCard(position, meet);
    }

    @Override
    public void onActionSelectTags(int position, MeetCard meet) {
    }

    /**
     * The meeting is kept, marked deleted, so the list leaves it out; its entries are marked
     * deleted too and the upload removes them on the server.
     */
    @Override
    public void onActionDelete(int position, MeetCard meet) {
        ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(mDatabaseManager.getDb());
        ManagerMeet managerMeet = managerMeetProvider.selectByInternalId(meet.getInternalId());
        // Nothing is written or uploaded when the meeting is no longer stored, but the list is
        // still rebuilt.
        if (managerMeet != null) {
            managerMeet.setTrash(true);
            // The meeting is saved as trashed before its entries are trashed and before the upload
            // starts, so the upload finds both already marked.
            managerMeetProvider.updateByInternalMeetId(managerMeet);
            new ManagerMeetExtProvider(mDatabaseManager.getDb(), getDesiredLanguage())
                    .trashByInternalMeetId(managerMeet.getInternalId());
            uploadData();
        }
        // Rebuilding drops the trashed meeting from the list.
        bindViews();
    }

    /**
     * Archiving is kept on this device only; the list shows meetings that are not archived. The
     * sync marks a meeting the server sends again as not archived.
     */
    @Override
    public void onActionAddToArchive(int position, MeetCard meet) {
        // The archived flag is written first, so the rebuild leaves the meeting out.
        setArchived(meet, true);
        bindViews();
    }

    @Override
    public void onActionRemoveFromArchive(int position, MeetCard meet) {
        setArchived(meet, false);
        bindViews();
    }

    /**
     * Shared by archive and unarchive; a meeting that is no longer stored is skipped without
     * error.
     */
    private void setArchived(MeetCard meet, boolean isArchived) {
        ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(mDatabaseManager.getDb());
        ManagerMeet managerMeet = managerMeetProvider.selectByInternalId(meet.getInternalId());
        if (managerMeet != null) {
            managerMeet.setIsArchived(isArchived);
            managerMeetProvider.updateByInternalMeetId(managerMeet);
        }
    }

    private void uploadData() {
        // Starts ServiceDranomexApi with the upload-only command; the service runs on its own, and
        // bindViews does not wait for it.
        Intent intent = new Intent(mContext, ServiceDranomexApi.class);
        intent.putExtra(ServiceDranomexApi.COMMAND_NAME, ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA);
        mContext.startService(intent);
    }
}
