/*
 * Shows the user's favorites for one exposition in a single RecyclerView, switching between three
 * adapters (favorite exhibitors, favorite program items and item cards) according to the selected
 * TabLayout tab. The exposition id comes from the fragment arguments. onActivityCreated loads the
 * exposition from the local database, and bindViews builds or refills all three adapters. For that
 * to work, onAttach must already have set the context, the callback listener and the database
 * manager. Toggling a favorite writes to the local favorite tables, refreshes the list on the UI
 * thread and starts ServiceDranomexApi with an upload command. The options menu exports the
 * current tab by opening an https link, while search, sync completion and the company details
 * result all feed back into the same adapters.
 */
package com.dranomex.leader.biot.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.CompanyDetailsActivity;
import com.dranomex.leader.biot.ItemDetailsActivity;
import com.dranomex.leader.biot.ItemViewHolder;
import com.dranomex.leader.biot.ItemsAdapter;
import com.dranomex.leader.biot.MainActivity;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.contracts.AppContract;
import com.dranomex.leader.biot.dialogs.CompanyDetailsDialog;
import com.dranomex.leader.biot.menu.InterfaceLanguage;
import com.dranomex.leader.biot.menu.InterfaceSettings;
import com.dranomex.leader.biot.menu.InterfaceString;
import com.dranomex.leader.biot.menu.MainMenuItemType;
import com.dranomex.leader.biot.providers.Broadcast;
import com.dranomex.leader.biot.providers.BroadcastProvider;
import com.dranomex.leader.biot.providers.Company;
import com.dranomex.leader.biot.providers.CompanyProvider;
import com.dranomex.leader.biot.providers.Exhibitor;
import com.dranomex.leader.biot.providers.ExhibitorProvider;
import com.dranomex.leader.biot.providers.ExpoProgramItem;
import com.dranomex.leader.biot.providers.ExpoProgramItemProvider;
import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.providers.ExpositionProvider;
import com.dranomex.leader.biot.providers.FavComp;
import com.dranomex.leader.biot.providers.FavCompProvider;
import com.dranomex.leader.biot.providers.FavProgr;
import com.dranomex.leader.biot.providers.FavProgramProvider;
import com.dranomex.leader.biot.providers.ItemCard;
import com.dranomex.leader.biot.providers.ItemProvider;
import com.dranomex.leader.biot.service.ServiceDranomexApi;
import com.dranomex.leader.biot.system.SystemUtils;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;
import com.dranomex.leader.biot.utils.DranomexHelper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The host is cast to MainActivity in the export methods, onResume and the broadcast handler, and
 * it must also implement ExpositionFragment.MainFragmentInterface. The inflated view and the
 * adapters live in fields, so they outlast a single onCreateView call.
 */
public class FavoritesFragment extends Fragment {
    // Constants.
    private static final String LOG_TAG = "FavoritesFragment";
    /**
     * Key under which newInstance stores the exposition id and onActivityCreated reads it back.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    // Attributes.
    private View mView;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private TextView mEmptyTextView;
    /**
     * The selected position (0, 1 or 2) decides the attached adapter, the empty-state text, the
     * export that runs and where a search goes.
     */
    private TabLayout mTabLayout;
    private Context mContext;
    private DatabaseManager mDatabaseManager;
    /**
     * The three adapters are created once in bindViews and afterwards refilled in place, so the
     * tab listener can swap between them without rebuilding them.
     */
    private ExhibitorsAdapter mExhibitorsAdapter;
    private ExpoProgramItemAdapter mExpoProgramItemAdapter;
    private ItemsAdapter mItemsAdapter;
    /**
     * Request code sent with CompanyDetailsActivity. onActivityResult reacts only to results that
     * carry it.
     */
    public static final int COMPANY_DETAILS_ACTIVITY_CODE = 900;
    /**
     * Set in onAttach from the host context and cleared in onDetach. It serves sync-on-resume, the
     * bottom menu, the interface strings and search visibility.
     */
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    /**
     * Null until onActivityCreated loads it. Provider queries, favorite writes and export links
     * all use its id.
     */
    private Exposition mExposition;
    private CompanyDetailsDialog mCompanyDetailsDialog;
    /**
     * Export action from the options menu. It is made visible only when the tab layout already
     * exists.
     */
    MenuItem mActionPdfExportMenuItem;

    /**
     * Closes the company details dialog when one is held. Any exception from dismiss is only
     * logged.
     */
    private void dismissDialog() {
        if (mCompanyDetailsDialog != null) {
            try {
                mCompanyDetailsDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        // Dismissing before the pause means no company dialog stays open while the fragment is not
        // in the foreground.
        dismissDialog();
        super.onPause();
    }

    /**
     * Passing the id through arguments lets it survive fragment recreation, because the framework
     * restores a fragment's arguments.
     */
    public static FavoritesFragment newInstance(long expositionId) {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        FavoritesFragment fragment = new FavoritesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the empty view with the message for the selected tab only when the attached adapter
     * reports zero rows, and hides it otherwise. With no adapter attached yet it returns without
     * touching the views. Tab positions 0, 1 and 2 match the adapters the tab listener installs.
     * Any exception is logged and leaves the empty view as it was.
     */
    private void setEmptyViewStatus() {
        try {
            if (mRecyclerView.getAdapter() == null)
                return;
            switch (mTabLayout.getSelectedTabPosition()) {
                case 0:
                    if (mRecyclerView.getAdapter().getItemCount() == 0) {
                        mEmptyTextView.setText(mContext.getResources().getString(R.string.text_empty_exhibitors));
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else
                        mEmptyView.setVisibility(View.GONE);
                    break;
                case 1:
                    if (mRecyclerView.getAdapter().getItemCount() == 0) {
                        mEmptyTextView.setText(mContext.getResources().getString(R.string.fragment_business_program_no_items));
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else
                        mEmptyView.setVisibility(View.GONE);
                    break;
                case 2:
                    if (mRecyclerView.getAdapter().getItemCount() == 0) {
                        mEmptyTextView.setText(mContext.getResources().getString(R.string.text_empty_items_list));
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else
                        mEmptyView.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the existing view keeps the adapters and the decoration when the fragment's view
        // is requested again. With attachToRoot set to false, adding the view to the container is
        // left to the fragment manager.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_favorites, container, false);
        }
        mEmptyView = mView.findViewById(R.id.empty);
        mEmptyTextView = mView.findViewById(R.id.emptyText);
        mRecyclerView = mView.findViewById(R.id.recyclerView);
        mTabLayout = mView.findViewById(R.id.tabLayout);

        // In Cemat mode the tabs get a 20dp top margin. applyDimension converts it to pixels, for
        // example 40px at a display density of 2.0. The cast assumes the tab layout's parent is a
        // ConstraintLayout.
        if (AppContract.isCematMode()) {
            int dp = 20;
            int px = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics())).intValue();
            ((ConstraintLayout.LayoutParams)mTabLayout.getLayoutParams()).topMargin = px;
        }

        // Each selection swaps the adapter on the shared RecyclerView and then re-checks the empty
        // view, so its message always belongs to the tab just chosen.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        mRecyclerView.setAdapter(mExhibitorsAdapter);
                        break;
                    case 1:
                        mRecyclerView.setAdapter(mExpoProgramItemAdapter);
                        break;
                    case 2:
                        mRecyclerView.setAdapter(mItemsAdapter);
                        break;
                }
                setEmptyViewStatus();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The count check keeps a reused view from stacking another decoration each time
        // onCreateView runs.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view,
                                           RecyclerView parent, RecyclerView.State state) {
                    int itemPosition = parent.getChildAdapterPosition(view);
                    int columns = SystemUtils.getDisplayColumns(mContext);
                    // With no adapter there is no item count to compare against, so outRect keeps
                    // whatever values it had.
                    if (parent.getAdapter() == null)
                        return;
                    int itemCount = parent.getAdapter().getItemCount();
                    int itemOffsetPx = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics())).intValue();
                    int firstItemOffsetPx = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics())).intValue();
                    outRect.top = 0;
                    // Both branches produce the same 6dp bottom gap, with no top, left or right
                    // offset. On a 3.0-density screen every row, the last included, ends with 18px
                    // of space.
                    if (itemPosition < itemCount - 1)
                        outRect.bottom = itemOffsetPx;
                    else
                        outRect.bottom = firstItemOffsetPx;
                    outRect.right = 0;
                    outRect.left = 0;
                    return;
                }
            });
        }

        return mView;
    }

    /**
     * Builds the export link for favorite stands. The user id, a fixed marker and the exposition
     * id are concatenated and passed through DranomexHelper.md5, and substring(2, 18) keeps the 16
     * characters at indexes 2 to 17 as the cdr parameter, next to expo_id and user_id. The link is
     * opened with ACTION_VIEW, so any app that handles https links receives it. A failure, such as
     * a host that is not MainActivity or a null mExposition, is logged, and the export then does
     * nothing.
     */
    private void exportStandsToPdf() {
        try {
            long userId = ((MainActivity)getActivity()).getUserProfile().getId();
            String prefix = userId + "favorstends" + mExposition.getId();
            String cdr = DranomexHelper.md5(prefix);
            cdr = cdr.substring(2, 18);
            try {
                Uri uri = Uri.parse("https://api.exhibitionapp.example/cronevents/export_favorite_stends.php?expo_id=" + mExposition.getId() + "&user_id=" + userId + "&cdr=" + cdr);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same scheme as exportStandsToPdf for favorite program items, but with its own marker and
     * script. substring(1, 17) keeps the 16 characters at indexes 1 to 16.
     */
    private void exportProgramsToPdf() {
        try {
            long userId = ((MainActivity)getActivity()).getUserProfile().getId();
            String prefix = userId + "expfavorprog" + mExposition.getId();
            String cdr = DranomexHelper.md5(prefix);
            cdr = cdr.substring(1, 17);
            try {
                Uri uri = Uri.parse("https://api.exhibitionapp.example/cronevents/export_favorite_program.php?expo_id=" + mExposition.getId() + "&user_id=" + userId + "&cdr=" + cdr);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same scheme for item cards. substring(3, 19) keeps the 16 characters at indexes 3 to 18, so
     * changing either the marker or the offset changes the cdr value sent.
     */
    private void exportItemsToPdf() {
        try {
            long userId = ((MainActivity)getActivity()).getUserProfile().getId();
            String prefix = userId + "favormat" + mExposition.getId();
            String cdr = DranomexHelper.md5(prefix);
            cdr = cdr.substring(3, 19);
            try {
                Uri uri = Uri.parse("https://api.exhibitionapp.example/cronevents/export_favorite_materials.php?expo_id=" + mExposition.getId() + "&user_id=" + userId + "&cdr=" + cdr);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads this exposition's favorites from the local database into the three adapters. Each
     * adapter is created on the first call; on later calls its lists are cleared and refilled in
     * place, so whichever adapter is attached stays valid. It needs mExposition, mDatabaseManager
     * and mTabLayout to be set. Any exception stops the remaining steps and is only logged.
     * Callers notify the attached adapter afterwards.
     */
    private void bindViews() {
        try {
            ExpoProgramItemProvider expoProgramItemProvider = new ExpoProgramItemProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
            // The program tab is hidden when the exposition has no program items at all, not
            // merely when none are favorites. A missing tab throws here, and that exception is
            // logged.
            if (!expoProgramItemProvider.hasExpoProgramItems(mExposition.getId())) {
                try {
                    mTabLayout.getTabAt(1).view.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            ExhibitorProvider exhibitorProvider = new ExhibitorProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
            CompanyProvider companyProvider = new CompanyProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
            ItemProvider itemProvider = new ItemProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

            ArrayList<Exhibitor> favoriteExhibitors = exhibitorProvider.selectFavoritesByExpoId(mExposition.getId());
            // Companies marked favorite sort before the others, then by localized name ignoring
            // case. For example, a favorite "zeta" precedes a non-favorite "Alpha", while the
            // favorites "beta" and "Alpha" order as Alpha, beta. If a lookup throws, the pair
            // compares as equal.
            Collections.sort(favoriteExhibitors, new Comparator<Exhibitor>() {
                public int compare(Exhibitor o1, Exhibitor o2) {
                    try {
                        if (o1.getCompany().isFavorite(mExposition.getId())
                                && !o2.getCompany().isFavorite(mExposition.getId()))
                            return -1;
                        else if (!o1.getCompany().isFavorite(mExposition.getId())
                                && o2.getCompany().isFavorite(mExposition.getId()))
                            return 1;
                        return o1.getCompany().getNameLocalized().compareToIgnoreCase(o2.getCompany().getNameLocalized());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return 0;
                }
            });
            if (mExhibitorsAdapter == null) {
                mExhibitorsAdapter = new ExhibitorsAdapter(mContext, favoriteExhibitors, new ArrayList<Exhibitor>(), new ExhibitorViewHolder.ExhibitorListener() {
                    @Override
                    public void onDataSetChanged(boolean empty) {
                        setEmptyViewStatus();
                    }

                    @Override
                    public void onCheckedChange(final int position, final boolean checked) {
                        // The position indexes the filtered list the adapter displays, so the
                        // company is taken from that list.
                        Company company = mExhibitorsAdapter.getFilteredExhibitors().get(position).getCompany();
                        company.setFavorite(mExposition.getId(), checked);
                        FavCompProvider favCompProvider = new FavCompProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
                        // Checking writes a FavComp row for this exposition and company.
                        // Unchecking deletes it and drops the row from the displayed list, because
                        // this tab lists favorites only.
                        if (checked)
                            favCompProvider.replace(new FavComp(mExposition.getId(), company.getId()));
                        else {
                            favCompProvider.deleteByCompanyId(mExposition.getId(), company.getId());
                            mExhibitorsAdapter.getFilteredExhibitors().remove(position); // Because deselected item we need remove from list.
                        }
                        // Run update view on UI thread.
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                mExhibitorsAdapter.notifyDataSetChanged();
                                setEmptyViewStatus();
                            }
                        });
                        // Start service for upload data to server.
                        try {
                            // A failure to start the service is only logged, and the local
                            // favorite change is kept either way.
                            mContext.startService(new Intent(mContext, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onShowOnMapClicked(int position) {
                        // The map opens only when the host is MainActivity. The clicked position
                        // is not passed on.
                        FragmentActivity activity = getActivity();
                        if(activity instanceof MainActivity)
                            ((MainActivity) activity).showMapFragment(true);
                    }

                    @Override
                    public void onClick(int position) {
                        // The listener is told to skip sync on resume before
                        // CompanyDetailsActivity starts for a result. The position and the company
                        // id travel with the request so onActivityResult can find and verify the
                        // same row.
                        mCallbackListener.setSyncOnResume(false);

                        Intent intent = new Intent(mContext, CompanyDetailsActivity.class);
                        Exhibitor exhibitor = mExhibitorsAdapter.getFilteredExhibitors().get(position);
                        intent.putExtra("company_id", mExhibitorsAdapter.getFilteredExhibitors().get(position).getCompanyId());
                        intent.putExtra("company_position", position);
                        intent.putExtra("space_number", exhibitor.getSpaceNumber());
                        if(mExposition != null)
                            intent.putExtra("exposition_id", mExposition.getId());
                        startActivityForResult(intent, COMPANY_DETAILS_ACTIVITY_CODE);
                        MainActivity.setForwardTransition(getActivity());
                    }
                });
            } else {
                mExhibitorsAdapter.getFilteredExhibitors().clear();
                mExhibitorsAdapter.getFilteredExhibitors().addAll(favoriteExhibitors);
            }

            // The provider created at the top of bindViews is captured by the listener below and
            // reused for later reloads and alarm setup.
            final ArrayList<ExpoProgramItem> favExpoProgramItems = expoProgramItemProvider.selectFavoritesByExpoId(mExposition.getId());
            if (mExpoProgramItemAdapter == null) {
                mExpoProgramItemAdapter = new ExpoProgramItemAdapter(mContext, favExpoProgramItems, new ExpoProgramItemViewHolder.ExpoProgramItemListener() {
                    @Override
                    public void onBroadcastClicked(int position) {
                        try {
                            // Looks up the broadcast whose page link equals the item's link and
                            // opens streaming only when the host activity is present. If the
                            // lookup fails, the exception is logged and nothing opens.
                            ExpoProgramItem expoProgramItem = mExpoProgramItemAdapter.getFilteredProgramItems().get(position);
                            BroadcastProvider broadcastProvider = new BroadcastProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
                            Broadcast broadcast = broadcastProvider.selectByPageLink(expoProgramItem.getLink());
                            MainActivity mainActivity = (MainActivity) getActivity();
                            if (mainActivity != null)
                                mainActivity.showStreamingActivity(broadcast.getId());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onReloadResult(boolean scrollToTop) {
                        setEmptyViewStatus();
                    }

                    @Override
                    public void onClick(int position) {
                    }

                    @Override
                    public void onCheckedChange(int position, final boolean checked) {
                        // Unlike exhibitors, an unchecked program item is not removed by position.
                        // The posted runnable reloads the favorites from the database and
                        // reapplies the adapter's filters, so the item drops out while the current
                        // search stays applied.
                        final ExpoProgramItem expoProgramItem = mExpoProgramItemAdapter.getFilteredProgramItems().get(position);
                        expoProgramItem.setFavorite(mExposition.getId(), checked);
                        FavProgramProvider favProgramProvider = new FavProgramProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
                        if(checked)
                            favProgramProvider.replace(new FavProgr(mExposition.getId(), expoProgramItem.getId()));
                        else
                            favProgramProvider.deleteByExpoProgramId(mExposition.getId(), expoProgramItem.getId());
                        // Run update view on UI thread.
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if(mExpoProgramItemAdapter != null) {
                                    mExpoProgramItemAdapter.getExpoProgramItems().clear();
                                    mExpoProgramItemAdapter.getExpoProgramItems().addAll(
                                            expoProgramItemProvider.selectFavoritesByExpoId(mExposition.getId()));
                                    mExpoProgramItemAdapter.applyFilters();
                                    mExpoProgramItemAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        // Start service for upload data to server.
                        try {
                            mContext.startService(new Intent(mContext, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Add alarm for program so as not to miss this event.
                        ExpoProgramFragment.setupAlarms(mContext, expoProgramItemProvider, expoProgramItem, checked, true);
                    }
                }, true);
            } else {
                mExpoProgramItemAdapter.getExpoProgramItems().clear();
                mExpoProgramItemAdapter.getExpoProgramItems().addAll(favExpoProgramItems);
                mExpoProgramItemAdapter.applyFilters();
            }

            // This is the same query the tab 2 search in onActionSearch uses, but with an empty
            // search string.
            ArrayList<ItemCard> itemsCards = itemProvider.search(false, "", 0,
                    0, false, 0, 0, mExposition.getId());
            if (mItemsAdapter == null) {
                // A click opens ItemDetailsActivity with the id of the card at the clicked
                // position in getItemCards.
                mItemsAdapter = new ItemsAdapter(mContext, itemsCards, mExposition.getName(AuxManager.getInstance(mContext).getDesiredLanguage()), new ItemViewHolder.ItemCallbackListener() {
                    @Override
                    public void onClicked(int position) {
                        Intent intent = new Intent(mContext, ItemDetailsActivity.class);
                        intent.putExtra("itemId", mItemsAdapter.getItemCards().get(position).getId());
                        mContext.startActivity(intent);
                    }
                });
            } else {
                mItemsAdapter.getItemCards().clear();
                mItemsAdapter.getItemCards().addAll(itemsCards);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Visibility depends only on whether onCreateView has already set mTabLayout. The click
        // handler reads the selected tab at click time, so the export always matches the list on
        // screen. Returning false leaves the click unconsumed, so the normal options-item handling
        // still runs.
        inflater.inflate(R.menu.fragment_favorites, menu);
        mActionPdfExportMenuItem = menu.findItem(R.id.action_pdf_export);
        if(mTabLayout != null)
            mActionPdfExportMenuItem.setVisible(true);
        else
            mActionPdfExportMenuItem.setVisible(false);
        mActionPdfExportMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (mTabLayout.getSelectedTabPosition()) {
                    case 0:
                        exportStandsToPdf();
                        break;
                    case 1:
                        exportProgramsToPdf();
                        break;
                    case 2:
                        exportItemsToPdf();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Runs after onCreateView, so the tabs and the RecyclerView exist. Without arguments it
     * returns before loading anything, which leaves mExposition null and no adapter attached.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DranomexHelper.logVerbose(LOG_TAG, "onActivityCreated");
        setHasOptionsMenu(true);

        // Get exposition identifier.
        Bundle bundle = getArguments();
        if (bundle == null)
            return;
        long expositionId = bundle.getLong(EXPOSITION_ID_BUNDLE_KEY);
        ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        mExposition = expositionProvider.select(expositionId);
        bindViews();

        // On the first run, select() fires onTabSelected only if another tab was selected, so the
        // exhibitors adapter and the empty view are also set directly. On later runs the chosen
        // adapter is kept and just notified.
        if (mRecyclerView.getAdapter() == null) {
            mTabLayout.getTabAt(0).select();
            mRecyclerView.setAdapter(mExhibitorsAdapter);
            setEmptyViewStatus();
        } else
            mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Stores the context and opens the database for the user GUID supplied by the host. A host
     * that does not implement MainFragmentInterface fails here with a ClassCastException naming
     * the context, before later lifecycle methods use mCallbackListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        DranomexHelper.logVerbose(LOG_TAG, "onAttach");
        // Assign callback listener from context for communicate with activity.
        try {
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) mContext;
            mDatabaseManager = DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    /**
     * Once these references are dropped, anything that uses mContext or mCallbackListener must run
     * between onAttach and onDetach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        DranomexHelper.logVerbose(LOG_TAG, "onDetach");
        mContext = null;
        mCallbackListener = null;
    }

    /**
     * Rebinds the attached adapter, re-checks the empty view and marks the favorites item in the
     * bottom menu. The action bar title comes from the host's interface settings when present,
     * otherwise from the string resource. The bar ends with the Up button enabled and the search
     * item shown.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mRecyclerView.getAdapter() != null)
            mRecyclerView.getAdapter().notifyDataSetChanged();
        setEmptyViewStatus();

        // Select last bottom menu item.
        mCallbackListener.selectBottomMenuItem(MainMenuItemType.FAVORITES);
        // Custom configuration for action bar.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        // Remove home back resources.
        actionBar.setDisplayHomeAsUpEnabled(false);
        // Get interface string for title set.
        InterfaceSettings interfaceSettings = mCallbackListener.getInterfaceSettings();
        if(interfaceSettings != null) {
            InterfaceString interfaceString = interfaceSettings.getInterfaceStrings().get(MainMenuItemType.FAVORITES);
            actionBar.setTitle(interfaceString.get(InterfaceLanguage.initFromContext(mContext), mContext));
        } else
            actionBar.setTitle(getResources().getString(R.string.bottom_menu_favorites));
        // Enable the Up button.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Show search menu item.
        if(mCallbackListener != null)
            mCallbackListener.setSearchVisibility(true);
    }

    /**
     * Returns at once when the fragment is not visible. Otherwise the search goes to the selected
     * tab. The exhibitor and program adapters filter their own lists, while item cards are queried
     * again with the search string and the adapter's whole card list is replaced.
     */
    public void onActionSearch(String searchString) {
        try {
            // Check if current fragment is active.
            if (!isVisible()) return;
            switch (mTabLayout.getSelectedTabPosition()) {
                case 0:
                    if (mExhibitorsAdapter != null)
                        mExhibitorsAdapter.setSearchString(searchString);
                    break;
                case 1:
                    if (mExpoProgramItemAdapter != null)
                        mExpoProgramItemAdapter.setSearchString(searchString);
                    break;
                case 2:
                    try {
                        ItemProvider itemProvider = new ItemProvider(
                                mDatabaseManager.getDb(),
                                AuxManager.getInstance(mContext).getDesiredLanguage());
                        ArrayList<ItemCard> itemCards = itemProvider.search(false, searchString,
                                0,
                                0,
                                false, 0, 0, mExposition.getId());
                        if(mItemsAdapter != null) {
                            mItemsAdapter.setItemCards(itemCards);
                            mItemsAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies the favorite flag returned by the company details screen to the row it was opened
     * from. The -1 defaults fail the checks, so a result without those extras changes nothing. The
     * id comparison skips the update when that position now holds a different company, for example
     * after a sync reloaded the list. Only that one row is rebound.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 901 is the result code returned by the company details screen.
        if (requestCode == COMPANY_DETAILS_ACTIVITY_CODE
                && resultCode == CompanyDetailsActivity.COMPANY_CHANGED_RESULT_CODE) {
            try {
                int position = data.getIntExtra("company_position", -1);
                boolean isFavorite = data.getBooleanExtra("is_favorite", false);
                long companyId = data.getLongExtra("company_id", -1);
                if (position >= 0 && companyId >= 0) {
                    Company company = mExhibitorsAdapter.getFilteredExhibitors().get(position).getCompany();
                    if(company.getId() == companyId) {
                        company.setFavorite(mExposition.getId(), isFavorite);
                        mExhibitorsAdapter.notifyItemChanged(position);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * After a sync this does nothing once the fragment is no longer added. Otherwise it reloads
     * all three lists from the database and refreshes the attached adapter and its empty view. If
     * no adapter is attached, the resulting exception is only logged.
     */
    public void onSyncCompleted() {
        if (!isAdded()) return;

        bindViews();
        try {
            mRecyclerView.getAdapter().notifyDataSetChanged();
            setEmptyViewStatus();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
