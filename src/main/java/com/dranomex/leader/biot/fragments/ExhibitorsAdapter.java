package com.dranomex.leader.biot.fragments;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.providers.Company;
import com.dranomex.leader.biot.providers.Exhibitor;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Exhibitor rows (company name, stand number, favourite checkbox, "show on map") for the
 * exhibitors tab and the favourites tab. Shows the filtered list, rebuilt from the full list by the
 * search text (company name or stand number) and the chosen rubrics.
 */
public class ExhibitorsAdapter extends RecyclerView.Adapter<ExhibitorViewHolder> {
    private final static String LOG_TAG = "ExhibitorsAdapter";

    private final Context mContext;
    private ArrayList<Exhibitor> mExhibitors;
    private ArrayList<Exhibitor> mFilteredExhibitors;
    private ExhibitorViewHolder.ExhibitorListener mExhibitorListener;
    private String mSearchString;
    private HashSet<Long> mCompanyIds;
    private ArrayList<Exhibitor> mShownExhibitors = new ArrayList<>();

    public ExhibitorsAdapter(Context context, ArrayList<Exhibitor> exhibitors, ArrayList<Exhibitor> filteredExhibitors,
                             ExhibitorViewHolder.ExhibitorListener listener) {
        mContext = context;
        mExhibitors = exhibitors;
        mFilteredExhibitors = filteredExhibitors;
        mExhibitorListener = listener;
        applyFilters();
    }

    public ArrayList<Exhibitor> getExhibitors() {
        return mExhibitors;
    }

    public ArrayList<Exhibitor> getFilteredExhibitors() {
        return mFilteredExhibitors;
    }

    public void setSearchString(String searchString) {
        mSearchString = searchString == null ? null : searchString.toLowerCase();
        applyFilters();
    }

    /**
     * Keeps only the exhibitors of these companies (the chosen rubrics); null keeps all.
     */
    public void setCompanyIds(HashSet<Long> companyIds) {
        mCompanyIds = companyIds;
        applyFilters();
    }

    private boolean matches(Exhibitor exhibitor) {
        if (mCompanyIds != null && !mCompanyIds.contains(exhibitor.getCompanyId())) {
            return false;
        }
        if (TextUtils.isEmpty(mSearchString)) {
            return true;
        }
        Company company = exhibitor.getCompany();
        if (company != null && company.getNameLocalized() != null
                && company.getNameLocalized().toLowerCase().contains(mSearchString)) {
            return true;
        }
        return exhibitor.getSpaceNumber() != null && exhibitor.getSpaceNumber().toLowerCase().contains(mSearchString);
    }

    /**
     * Rebuilds the filtered list from the full list. The favourites tab edits the filtered list
     * itself: a row it removed leaves the full list too, and a list it filled anew becomes the full
     * list.
     */
    public void applyFilters() {
        if (!mShownExhibitors.containsAll(mFilteredExhibitors)) {
            mExhibitors.clear();
            mExhibitors.addAll(mFilteredExhibitors);
        } else {
            mShownExhibitors.removeAll(mFilteredExhibitors);
            mExhibitors.removeAll(mShownExhibitors);
        }
        mFilteredExhibitors.clear();
        for (Exhibitor exhibitor : mExhibitors) {
            if (matches(exhibitor)) {
                mFilteredExhibitors.add(exhibitor);
            }
        }
        mShownExhibitors = new ArrayList<>(mFilteredExhibitors);
        mExhibitorListener.onDataSetChanged(mFilteredExhibitors.isEmpty());
        notifyDataSetChanged();
    }

    @Override
    public ExhibitorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_exhibitor, parent, false);
        return new ExhibitorViewHolder(v, mExhibitorListener);
    }

    @Override
    public void onBindViewHolder(final ExhibitorViewHolder holder, int position) {
        Exhibitor exhibitor = mFilteredExhibitors.get(position);
        Company company = exhibitor.getCompany();
        String name = company != null ? company.getNameLocalized() : null;
        holder.mNameTextView.setText(name != null ? Html.fromHtml(name) : "");

        if (!TextUtils.isEmpty(exhibitor.getSpaceNumber())) {
            holder.mSpaceNumberTextView.setText(mContext.getString(R.string.exhibitor_space_number, exhibitor.getSpaceNumber()));
            holder.mSpaceNumberTextView.setVisibility(View.VISIBLE);
        } else {
            holder.mSpaceNumberTextView.setVisibility(View.GONE);
        }
        holder.mShowOnMapButton.setVisibility(TextUtils.isEmpty(exhibitor.getSchemePos()) ? View.GONE : View.VISIBLE);

        // Detached first so setting a recycled checkbox does not report a change.
        holder.mCheckBox.setOnCheckedChangeListener(null);
        holder.mCheckBox.setChecked(company != null && company.isFavorite(exhibitor.getExpositionId()));
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mExhibitorListener.onCheckedChange(holder.getAdapterPosition(), isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFilteredExhibitors.size();
    }
}
