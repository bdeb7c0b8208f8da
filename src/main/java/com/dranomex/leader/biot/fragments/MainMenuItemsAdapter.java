/*
 * Turns a list of menu sections into one flat list for a RecyclerView and binds each entry as
 * either a section header or a grid item. The constructor flattens the sections once; each
 * position in that flat list then decides both the view type and how the row is bound. Section
 * headers go into the list only when AppContract.isMenuWithoutSections() returns false. Titles are
 * shown in the language read from AuxManager at bind time.
 */
package com.dranomex.leader.biot.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.contracts.AppContract;
import com.dranomex.leader.biot.menu.InterfaceLanguage;
import com.dranomex.leader.biot.menu.MainMenuItem;
import com.dranomex.leader.biot.menu.MainMenuItemType;
import com.dranomex.leader.biot.menu.MainMenuSection;
import com.dranomex.leader.biot.utils.AuxManager;

import java.util.ArrayList;

public class MainMenuItemsAdapter extends RecyclerView.Adapter<MainMenuItemViewHolder> {
    public static final int SECTION_VIEW_TYPE = 1;
    public static final int ITEM_VIEW_TYPE = 2;
    private static final String LOG_TAG = "MainMenuItemsAdapter";
    private final Context mContext;
    private ArrayList<MainMenuSection> mMainMenuSections;
    /**
     * Holds MainMenuSection and MainMenuItem objects mixed together, in display order, so one
     * index serves getItemViewType, onBindViewHolder and getItem alike.
     */
    private ArrayList<Object> mItems = new ArrayList<>();
    private MainMenuItemViewHolder.MainMenuItemListener mMainMenuItemListener;

    public MainMenuItemsAdapter(Context context, ArrayList<MainMenuSection> itemDataArrayList, MainMenuItemViewHolder.MainMenuItemListener mainMenuItemListener) {
        mContext = context;
        mMainMenuItemListener = mainMenuItemListener;
        mMainMenuSections = itemDataArrayList;
        // mItems is filled only here, so later changes to the sections are not shown by this
        // adapter. For example, two sections with 3 and 2 filtered items give 7 entries with
        // headers and 5 without.
        for (MainMenuSection section : mMainMenuSections) {
            if (!AppContract.isMenuWithoutSections())
                mItems.add(section);
            mItems.addAll(section.getFilteredSectionItems());
        }
    }

    @NonNull
    @Override
    public MainMenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than SECTION_VIEW_TYPE gets the grid item layout, and both layouts
        // share one holder class and listener.
        switch (viewType) {
            case SECTION_VIEW_TYPE:
                View sectionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_main_menu_section, parent, false);
                return new MainMenuItemViewHolder(sectionView, mMainMenuItemListener);
            default:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_main_menu_item_grid, parent, false);
                return new MainMenuItemViewHolder(itemView, mMainMenuItemListener);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MainMenuItemViewHolder holder, int position) {
        Object object = mItems.get(position);

        String requestLang = AuxManager.getInstance(mContext).getDesiredLanguage();
        InterfaceLanguage desiredLang = InterfaceLanguage.RU;
        // The hasString check guards valueOf, which throws IllegalArgumentException for a name
        // that is not a constant, so an unknown language falls back to RU.
        if (InterfaceLanguage.hasString(requestLang.toUpperCase()))
            desiredLang = InterfaceLanguage.valueOf(requestLang.toUpperCase());

        try {
            if (object instanceof MainMenuSection) {
                MainMenuSection mainMenuSection = (MainMenuSection) object;
                holder.mTitleTextView.setText(mainMenuSection.getTitle().get(desiredLang, mContext));
            } else if (object instanceof MainMenuItem) {
                MainMenuItem mainMenuItem = (MainMenuItem) object;
                holder.mTitleTextView.setText(mainMenuItem.getTitle().get(desiredLang, mContext));
                holder.mIconImageView.setImageResource(mainMenuItem.getMainMenuItemType().getDrawableId());
                // The CHANGELANG icon keeps its own colours, and every other icon is tinted. The
                // tint is set in both branches because a recycled holder would otherwise keep the
                // tint from its previous row.
                if (mainMenuItem.getMainMenuItemType().equals(MainMenuItemType.CHANGELANG))
                    holder.mIconImageView.setImageTintList(null);
                else
                    holder.mIconImageView.setImageTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.mainMenuColorItem)));
            }
        } catch (Exception e) {
            // Any failure while binding is printed and swallowed, so the row keeps whatever text
            // and icon were already set.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with onCreateViewHolder: only MainMenuSection entries get the section layout.
        return mItems.get(position) instanceof MainMenuSection ? SECTION_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    /**
     * Returns the raw entry, so callers have to check whether it is a section or an item.
     */
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
