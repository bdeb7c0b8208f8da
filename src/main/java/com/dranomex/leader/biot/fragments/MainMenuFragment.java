/*
 * Shows the main menu of one exposition as a grid of section headers and item tiles, and sends
 * taps on items to the host activity, to new activities or to dialogs. The exposition id travels
 * in the fragment arguments. bindViews loads the exposition from the local database, initMenu
 * filters the configured sections and items, and the filtered sections feed a
 * MainMenuItemsAdapter. onAttach must run first, because it sets the context and the
 * DatabaseManager that every provider query uses. AUTO items are checked one by one against the
 * exposition's stored content, and bindViews runs again after each sync so the menu follows fresh
 * data.
 */
package com.dranomex.leader.biot.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.HelpActivity;
import com.dranomex.leader.biot.MainActivity;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.SupportActivity;
import com.dranomex.leader.biot.TicketActivity;
import com.dranomex.leader.biot.dialogs.BroadcastsListDialogFragment;
import com.dranomex.leader.biot.dialogs.ChatMsgListDialogFragment;
import com.dranomex.leader.biot.menu.InterfaceLanguage;
import com.dranomex.leader.biot.menu.InterfaceSettings;
import com.dranomex.leader.biot.menu.InterfaceString;
import com.dranomex.leader.biot.menu.MainMenuItem;
import com.dranomex.leader.biot.menu.MainMenuItemType;
import com.dranomex.leader.biot.menu.MainMenuSection;
import com.dranomex.leader.biot.providers.Broadcast;
import com.dranomex.leader.biot.providers.BroadcastProvider;
import com.dranomex.leader.biot.providers.ChatMsgProvider;
import com.dranomex.leader.biot.providers.ExhibitorProvider;
import com.dranomex.leader.biot.providers.ExpoGalleryProvider;
import com.dranomex.leader.biot.providers.ExpoProgramItemProvider;
import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.providers.ExpositionProvider;
import com.dranomex.leader.biot.providers.FaqProvider;
import com.dranomex.leader.biot.providers.MeetCardProvider;
import com.dranomex.leader.biot.providers.MobAppImageProvider;
import com.dranomex.leader.biot.providers.NewsProvider;
import com.dranomex.leader.biot.providers.SpeakerProvider;
import com.dranomex.leader.biot.providers.VisitorProvider;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;
import com.google.android.material.badge.BadgeDrawable;

import java.util.ArrayList;

public class MainMenuFragment extends Fragment {
    private static final String LOG_TAG = "MenuFragment";

    /**
     * Argument key for the exposition id; newInstance writes it and bindViews reads it, so the id
     * survives when the system recreates the fragment.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";

    /**
     * Inflated root kept across view recreation; onCreateView inflates only while it is null and
     * otherwise hands back the same view.
     */
    private View mView;
    private RecyclerView mRecyclerView;

    private MainMenuItemsAdapter mMainMenuItemsAdapter;

    /**
     * Host activity seen through its interface; set in onAttach, cleared in onDetach, and used in
     * onResume to drive the bottom menu, title and search.
     */
    private ExpositionFragment.MainFragmentInterface mCallbackListener;

    private Exposition mExposition;

    private Context mContext;

    private DatabaseManager mDatabaseManager;

    /**
     * Sections that passed filtering in initMenu; initMenu clears and refills this same list, and
     * bindViews hands it to each new adapter.
     */
    private ArrayList<MainMenuSection> mMenuSections = new ArrayList<>();

    BadgeDrawable mBadgeDrawable;

    /**
     * Creates the fragment with the exposition id in its arguments; bindViews returns without
     * building a menu when arguments are absent, so this is how a working instance is made.
     */
    public static MainMenuFragment newInstance(long expositionId) {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        MainMenuFragment fragment = new MainMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            mView = inflater.inflate(R.layout.fragment_menu, container, false);
        }

        mRecyclerView = mView.findViewById(R.id.menuRecyclerView);

        return mView;
    }

    /**
     * Decides whether an item with AUTO visibility appears, mostly by asking the local database
     * whether this exposition has content for it. Each call builds fresh providers with the
     * current desired language, so a language change shows on the next initMenu. mExposition must
     * already be loaded by bindViews. Types with no case here, such as MENU, keep the initial
     * false.
     */
    public boolean shouldDisplayMainMenuItem(MainMenuItemType mainMenuItemType) {

        MobAppImageProvider imageProvider = new MobAppImageProvider(
                mDatabaseManager.getDb(),
                AuxManager.getInstance(mContext).getDesiredLanguage());

        ExpositionProvider expositionProvider = new ExpositionProvider(
                mDatabaseManager.getDb(),
                AuxManager.getInstance(mContext).getDesiredLanguage());

        ExhibitorProvider exhibitorProvider = new ExhibitorProvider(
                mDatabaseManager.getDb(),
                AuxManager.getInstance(mContext).getDesiredLanguage());

        boolean result = false;

        switch (mainMenuItemType) {
            case EXHIBITORS:
                result = exhibitorProvider.hasExhibitors(mExposition.getId());
                break;

            case VISITORS:
                VisitorProvider visitorProvider = new VisitorProvider(
                        mDatabaseManager.getDb(),
                        AuxManager.getInstance(mContext).getDesiredLanguage());
                result = visitorProvider.hasVisitorsForExposition(mExposition.getId());
                break;

            case PROGRAMS:
                ExpoProgramItemProvider programProvider = new ExpoProgramItemProvider(
                        mDatabaseManager.getDb(),
                        AuxManager.getInstance(mContext).getDesiredLanguage());
                result = programProvider.hasExpoProgramItems(mExposition.getId());
                break;

            case TICKET:
                // A ticket item needs a visitor code; TextUtils.isEmpty treats both null and an
                // empty string as no code, which hides the item.
                result = !TextUtils.isEmpty(mExposition.getVisitorCode());
                break;

            case FAVORITES:
                result = true;
                break;

            case SPEAKERS:
                SpeakerProvider speakerProvider = new SpeakerProvider(
                        mDatabaseManager.getDb(),
                        AuxManager.getInstance(mContext).getDesiredLanguage());
                result = speakerProvider.hasSpeakers(mExposition.getId());
                break;


            case EXPO_GALLERY:
                ExpoGalleryProvider expoGalleryProvider = new ExpoGalleryProvider(
                        mDatabaseManager.getDb(),
                        AuxManager.getInstance(mContext).getDesiredLanguage());

                result = expoGalleryProvider.selectExpoGalleryCount(mExposition.getId()) > 0;

                break;

            case EVENTS:
                // Unlike the other checks, this one does not use this exposition's id; it looks at
                // the exposition table as a whole.
                result = expositionProvider.hasManyExpositions();
                break;

            case ACTIVATION:
                // Activation is offered only while the exposition is not available as for a
                // manager; once it is, the item drops out on the next initMenu.
                result = !mExposition.isAvailableAsForManager();
                break;

            case PAGEINFO:
                result = mExposition.hasAdditionalInfo();
                break;

            case PAGEEXPO:
                // In HTML mode the item shows even when there is no description.
                result = mExposition.isHtmlMode() || mExposition.hasDescription();
                break;

            case CONTACTS:
                MeetCardProvider meetCardProvider = new MeetCardProvider(
                        mDatabaseManager.getDb(),
                        AuxManager.getInstance(mContext).getDesiredLanguage());
                // Short-circuit: in manager mode the item shows without querying meet cards;
                // otherwise it needs at least one meet for this exposition.
                result = mExposition.isAvailableAsForManager()
                        || meetCardProvider.hasMeetsForExposition(mExposition.getId());
                break;

            case CHATMSG:
                ChatMsgProvider chatMsgProvider = new ChatMsgProvider(
                        mDatabaseManager.getDb(),
                        AuxManager.getInstance(mContext).getDesiredLanguage());
                result =  chatMsgProvider.hasChatMsgForExposition(mExposition.getId());
                break;

            case PAGECONTACTS:
                result = mExposition.hasContactInfo();
                break;

            case SCHEME:
                // Shown when a layout image exists or when any exhibitor has a scheme position;
                // the image check runs first.
                result = imageProvider.hasImages(mExposition.getId(), ExpositionMapFragment.LAYOUT_IMAGE_TYPE)
                        || exhibitorProvider.hasSchemePos(mExposition.getId());
                break;

            case EDUCATION:
                result = imageProvider.hasImages(mExposition.getId(), 2L);
                break;

            case PROFILE:
                result = true;
                break;

            case EXIT:
                result = true;
                break;

            case CHANGELANG:
                result = true;
                break;

            case DIRECTIONS:
                result = imageProvider.hasImages(mExposition.getId(), ExpositionMapFragment.DRIVING_DIRECTIONS_IMAGE_TYPE);
                break;

            case NEWS:
                NewsProvider newsProvider = new NewsProvider(
                        mDatabaseManager.getDb(),
                        AuxManager.getInstance(mContext).getDesiredLanguage());
                result =  newsProvider.hasNewsForExposition(mExposition.getId());
                break;

            case FAQ:
                FaqProvider faqProvider = new FaqProvider(
                        mDatabaseManager.getDb(),
                        AuxManager.getInstance(mContext).getDesiredLanguage());
                // Uses the same type id as the FAQ branch of processMenuItemClick, so the item
                // appears only when entries of the type it will open exist.
                result =  faqProvider.hasForTypeId(mExposition.isAvailableAsForManager() ? 2 : 1);
                break;

            case RELOAD:
                result = true;
                break;

            case SUPPORT:
                result = mExposition.hasSupportChats();
                break;

            case BROADCASTS:
                BroadcastProvider broadcastProvider = new BroadcastProvider(
                        mDatabaseManager.getDb(),
                        AuxManager.getInstance(mContext).getDesiredLanguage());
                result =  broadcastProvider.hasBroadcasts(mExposition.getId());
                break;
        }

        return result;
    }

    /**
     * Rebuilds mMenuSections from the exposition's interface settings. TRUE items always stay,
     * AUTO items stay only when shouldDisplayMainMenuItem agrees, and any other visibility drops
     * the item because the switch has no default. Sections follow the same rule, except that an
     * AUTO section is judged by whether any item survived. Example: an AUTO section with one TRUE
     * item and one failing AUTO item keeps one item and is shown; with two failing AUTO items it
     * is left out.
     */
    public void initMenu() {
        mMenuSections.clear();

        for (MainMenuSection currentSection : mExposition.getInterfaceSettings().getMainMenuSections()) {
            ArrayList<MainMenuItem> sectionItems = new ArrayList<>();
            for (MainMenuItem item : currentSection.getSectionItems()) {
                switch (item.getMainMenuItemVisibility()) {
                    case TRUE:
                        sectionItems.add(item);
                        break;

                    case AUTO:
                        if (shouldDisplayMainMenuItem(item.getMainMenuItemType())) {
                            sectionItems.add(item);
                        }
                        break;
                }
            }
            // The filtered list is stored on the section object itself, so the section check below
            // and the adapter's later reads see the filtered items rather than the configured
            // ones.
            currentSection.setFilteredSectionItems(sectionItems);

            // A TRUE section is added even when its filtered list is empty; only AUTO sections
            // depend on surviving items.
            switch (currentSection.getVisibility()) {
                case TRUE:
                    mMenuSections.add(currentSection);
                    break;

                case AUTO:
                    if (!currentSection.getFilteredSectionItems().isEmpty()) {
                        mMenuSections.add(currentSection);
                    }
                    break;
            }
        }
    }

    /**
     * Sends a tapped item to its screen. Most cases delegate to MainActivity; SUPPORT and FAQ
     * start activities from the fragment, TICKET starts one through the host activity, and
     * BROADCASTS and CHATMSG can open dialogs. Types with no case do nothing.
     */
    public void processMenuItemClick(MainMenuItemType itemType) {
        switch (itemType) {
            case TICKET:
                showTicket();
                break;

            case FAQ:
                Intent intent = new Intent(mContext, HelpActivity.class);
                // Must match the type id used for FAQ in shouldDisplayMainMenuItem, so the help
                // screen opens the same kind of entries the item was shown for.
                intent.putExtra("type_id", mExposition.isAvailableAsForManager() ? 2 : 1);
                startActivity(intent);
                break;

            case PROFILE:
                showProfileActivity();
                break;

            case RELOAD:
                reloadData();
                break;

            case FAVORITES:
                showFavorites();
                break;

            case EXHIBITORS:
                showParticipants();
                break;

            case CONTACTS:
                showContacts();
                break;

            case SPEAKERS:
                showSpeakers();
                break;

            case VISITORS:
                showVisitors();
                break;

            case PROGRAMS:
                showBusinessProgram();
                break;

            case PAGEEXPO:
                showDescription();
                break;

            case PAGECONTACTS:
                showOrgContacts();
                break;

            case PAGEINFO:
                showAdditionalInfo();
                break;

            case SCHEME:
                showLayout();
                break;

            case EDUCATION:
                // The cast assumes the host is MainActivity; only a detached fragment, where
                // getActivity returns null, is skipped.
                MainActivity mainActivity = ((MainActivity) getActivity());
                if (mainActivity != null) {
                    mainActivity.showInstruction();
                }
                break;

            case EXPO_GALLERY:
                showPhotoGallery();
                break;

            case ACTIVATION:
                showActivationDialog();
                break;

            case DIRECTIONS:
                showDrivingDirections();
                break;

            case NEWS:
                showNewsActivity();
                break;

            case SUPPORT:
                showSupport();
                break;

            case BROADCASTS:
                showBroadcasts();
                break;

            case CHATMSG:
                showNotifications();
                break;

            case EVENTS:
                showExpositions();
                break;

            case CHANGELANG:
                showLanguageDialog();
                break;

            case EXIT:
                showLogoutDialog();
                break;
        }
    }

    private void showAdditionalInfo() {
        MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {
            mainActivity.showAdditionalInfoFragment();
        }
    }

    /**
     * Helpers written this way test the host with instanceof, so any other host makes the tap do
     * nothing, and an exception thrown by the activity is printed rather than passed up.
     */
    private void showPhotoGallery() {
        try {
            FragmentActivity mainActivity = getActivity();
            if (mainActivity instanceof MainActivity) {
                ((MainActivity) mainActivity).showGalleryFragment();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showExpositions() {
        try {
            FragmentActivity mainActivity = getActivity();
            if (mainActivity instanceof MainActivity) {
                ((MainActivity) mainActivity).showExpositionsActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the WebView cache before asking the activity to reload, so web content is fetched
     * again instead of coming from cache. The WebView here exists only to reach clearCache, which
     * is an instance method; the cache is per application, and passing true also removes disk
     * files.
     */
    private void reloadData() {
        try {
            WebView webView = new WebView(mContext);
            webView.clearCache(true);

            FragmentActivity mainActivity = getActivity();
            if (mainActivity instanceof MainActivity) {
                ((MainActivity) mainActivity).reloadData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProfileActivity() {
        try {
            FragmentActivity mainActivity = getActivity();
            if (mainActivity instanceof MainActivity) {
                ((MainActivity) mainActivity).showProfileActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLogoutDialog() {
        try {
            FragmentActivity mainActivity = getActivity();
            if (mainActivity instanceof MainActivity) {
                ((MainActivity) mainActivity).showLogoutDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLanguageDialog() {
        try {
            FragmentActivity mainActivity = getActivity();
            if (mainActivity instanceof MainActivity) {
                ((MainActivity) mainActivity).showLanguageDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNewsActivity() {
        try {
            FragmentActivity mainActivity = getActivity();
            if (mainActivity instanceof MainActivity) {
                ((MainActivity) mainActivity).showNewsActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showActivationDialog() {
        try {
            FragmentActivity mainActivity = getActivity();
            if (mainActivity instanceof MainActivity) {
                ((MainActivity) mainActivity).showOnlyPromocodeDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the exposition id under the key expositionId, while showTicket uses expoId; each key
     * belongs to its own target activity.
     */
    private void showSupport() {
        Intent intent = new Intent(mContext, SupportActivity.class);
        intent.putExtra("expositionId", mExposition.getId());
        startActivity(intent);
    }

    /**
     * Started through the host activity, so request code 901 comes back to the activity's
     * onActivityResult, not to this fragment's. Nothing starts while the fragment is detached.
     */
    private void showTicket() {
        Intent intent = new Intent(mContext, TicketActivity.class);
        intent.putExtra("expoId", mExposition.getId());
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivityForResult(intent, 901);
        }
    }

    /**
     * With exactly one broadcast the stream opens directly by its id; with none or several the
     * list dialog opens for this exposition. The dialog goes into the child fragment manager, so
     * it belongs to this fragment.
     */
    private void showBroadcasts() {
        ArrayList<Broadcast> broadcasts = (new BroadcastProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage())).selectByExpositionId(mExposition.getId());
        if (broadcasts.size() == 1) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                mainActivity.showStreamingActivity(broadcasts.get(0).getId());
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putLong("EXPO_ID", mExposition.getId());
            BroadcastsListDialogFragment fragment = BroadcastsListDialogFragment.newInstance(bundle);
            fragment.show(getChildFragmentManager(), "broadcastsListDialogFragment");
        }
    }

    /**
     * Loads the exposition named in the arguments, filters the menu and attaches a new adapter. It
     * runs from onActivityCreated and again from onSyncCompleted, and each run replaces
     * mExposition and the adapter. It returns early when there are no arguments, and any exception
     * is printed, leaving whatever adapter was set before.
     */
    public void bindViews() {
        try {
            Bundle args = getArguments();
            if (args == null) {
                return;
            }

            long expositionId = args.getLong(EXPOSITION_ID_BUNDLE_KEY);

            ExpositionProvider expositionProvider = new ExpositionProvider(
                    mDatabaseManager.getDb(),
                    AuxManager.getInstance(mContext).getDesiredLanguage());

            mExposition = expositionProvider.select(expositionId);

            initMenu();

            mMainMenuItemsAdapter = new MainMenuItemsAdapter(
                    mContext,
                    mMenuSections,
                    new MainMenuItemViewHolder.MainMenuItemListener() {
                        @Override
                        public void onClick(int position) {
                            // Positions also cover non-item entries such as section headers; only
                            // MainMenuItem entries lead to an action.
                            Object object = mMainMenuItemsAdapter.getItem(position);
                            if (object instanceof MainMenuItem) {
                                processMenuItemClick(((MainMenuItem) object).getMainMenuItemType());
                            }
                        }
                    });

            mRecyclerView.setAdapter(mMainMenuItemsAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the bottom navigation to the tab configured for favorites instead of opening a
     * separate screen.
     */
    private void showFavorites() {
        MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {
            mainActivity.setBottomMenuItem(mExposition.getInterfaceSettings().getBottomItemIndex(MainMenuItemType.FAVORITES));
        }
    }

    private void showParticipants() {
        MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {
            mainActivity.setBottomMenuItem(mExposition.getInterfaceSettings().getBottomItemIndex(MainMenuItemType.EXHIBITORS));
        }
    }

    /**
     * Uses the bottom tab when CONTACTS has one; a null or negative index means there is no tab,
     * so the standalone contacts screen opens instead.
     */
    private void showContacts() {
        MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {
            Integer contactsItemIndex = mExposition.getInterfaceSettings().getBottomItemIndex(MainMenuItemType.CONTACTS);
            if (contactsItemIndex != null && contactsItemIndex >= 0) {
                mainActivity.setBottomMenuItem(contactsItemIndex);
            } else {
                mainActivity.showContacts();
            }
        }
    }

    private void showSpeakers() {
        MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {
            mainActivity.showSpeakersFragment();
        }
    }

    private void showVisitors() {
        MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {
            mainActivity.showVisitorsFragment();
        }
    }

    private void showDescription() {
        MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {
            mainActivity.showInfoFragment();
        }
    }

    private void showOrgContacts() {
        MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {
            mainActivity.showOrgContactsFragment();
        }
    }

    /**
     * The flag separates the layout map, true here, from driving directions, which pass false in
     * showDrivingDirections.
     */
    private void showLayout() {
        MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {
            mainActivity.showMapFragment(true);
        }
    }

    /**
     * Opens the chat message list dialog for this exposition in the child fragment manager;
     * mExposition must already be loaded by bindViews.
     */
    public void showNotifications() {
        Bundle bundle = new Bundle();
        bundle.putLong("EXPO_ID", mExposition.getId());
        ChatMsgListDialogFragment fragment = ChatMsgListDialogFragment.newInstance(bundle);
        fragment.show(getChildFragmentManager(), "chatMsgListDialogFragment");
    }

    private void showBusinessProgram() {
        MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {
            mainActivity.showBusinessProgram();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the menu first, then sizes the grid, because the span lookup reads view types from
     * the adapter created in bindViews. The column count is how many 120dp tiles fit across: a
     * 1080px screen at density 2.625 is 411dp wide, and floor(411 / 120) gives 3 columns.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindViews();

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();

        int dpWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);

        float columnWidth = 120; //in dp
        final int columns = (int) Math.floor(dpWidth / columnWidth); //number of columns that fit into screen

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, columns);
        // Section headers (view type 1) take the whole row, menu items take one column
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (mMainMenuItemsAdapter.getItemViewType(position) == 1) ? columns : 1;
            }
        });

        mRecyclerView.setLayoutManager(gridLayoutManager);

        // onActivityCreated can run again on the same fragment, and decorations stack up, so only
        // the first one is added; its span count stays the one from that first call.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new ItemDecoration(gridLayoutManager.getSpanCount()));
        }
    }

    private void showDrivingDirections() {
        MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {
            mainActivity.showMapFragment(false);
        }
    }

    /**
     * Adds vertical spacing around every grid child: 20 pixels above and 20 below, with left and
     * right offsets left at their default.
     */
    public class ItemDecoration extends RecyclerView.ItemDecoration {
        private int mSpanCount = 0;

        public ItemDecoration(int spanCount) {
            mSpanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);

            float numberOfItems = parent.getAdapter().getItemCount();

            // Remainder after full rows, e.g. 7 items over 3 columns leaves 1, which picks the
            // branch below.
            float modCount = numberOfItems % mSpanCount;

            if (modCount == 0) {
                if (parent.getAdapter().getItemCount() - (parent.getChildAdapterPosition(view) + 1) < mSpanCount) {
                    outRect.top = 20;
                    outRect.bottom = 20;
                } else {
                    outRect.top = 20;
                    outRect.bottom = 20;
                }
            } else {
                // The pre-increment turns the zero-based position into a count, so this matches
                // only the last item.
                if (parent.getAdapter().getItemCount() == ++itemPosition) {
                    outRect.top = 20;
                    outRect.bottom = 20;
                } else {
                    outRect.top = 20;
                    outRect.bottom = 20;
                }
            }
        }
    }

    /**
     * The host must implement ExpositionFragment.MainFragmentInterface. The user GUID it supplies
     * selects the DatabaseManager instance that every provider in this fragment reads. A host of
     * another type gets a ClassCastException naming it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        try {
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
            mDatabaseManager = DatabaseManager.getInstance(context, mCallbackListener.getUserGUID());
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    /**
     * Drops the references to the host; onSyncCompleted checks isAdded so that bindViews does not
     * run after this point.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        mContext = null;
        mCallbackListener = null;
    }

    /**
     * Rebuilds the menu after a data sync, but only while attached, because bindViews needs the
     * context that onDetach clears.
     */
    public void onSyncCompleted() {
        if (!isAdded()) {
            return;
        }

        bindViews();
    }

    public void updateBadge(int count) {
    }

    /**
     * Each time the menu becomes visible, this marks MENU in the bottom navigation, hides the up
     * arrow and sets the title from interface strings for the context's language. It falls back to
     * a string resource when there are no settings. Failures there are printed and skipped, and
     * search is hidden afterwards in both cases.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            mCallbackListener.selectBottomMenuItem(MainMenuItemType.MENU);

            ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(false);

            InterfaceSettings interfaceSettings = mCallbackListener.getInterfaceSettings();
            if (interfaceSettings != null) {
                InterfaceString interfaceString = interfaceSettings.getInterfaceStrings().get(MainMenuItemType.MENU);
                actionBar.setTitle(interfaceString.get(InterfaceLanguage.initFromContext(mContext), mContext));
            } else {
                actionBar.setTitle(getResources().getString(R.string.main_menu_title));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mCallbackListener != null) {
            mCallbackListener.setSearchVisibility(false);
        }
    }
}
