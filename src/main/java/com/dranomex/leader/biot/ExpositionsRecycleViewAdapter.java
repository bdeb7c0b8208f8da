package com.dranomex.leader.biot;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.utils.AuxManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * List adapter for ExpositionsActivity. Rows are the expositions whose search string contains the
 * current search text; every position is an index into that filtered list.
 */
public class ExpositionsRecycleViewAdapter extends RecyclerView.Adapter<ExpositionsRecycleViewAdapter.ViewHolder> {

    private final Context mContext;
    private ArrayList<Exposition> mExpositions;
    private ArrayList<Exposition> mFilteredExpositions = new ArrayList<>();
    private CallbackListener mCallbackListener;
    private String mSearchString;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    public ExpositionsRecycleViewAdapter(Context context, ArrayList<Exposition> expositions, CallbackListener callbackListener) {
        mContext = context;
        mExpositions = expositions;
        mCallbackListener = callbackListener;
        applyFilter();
    }

    /**
     * A null or empty search string shows every exposition.
     */
    public void setSearchString(String searchString) {
        mSearchString = searchString;
        applyFilter();
    }

    /**
     * Replaces the list; the current search text stays applied.
     */
    public void reloadExpositions(ArrayList<Exposition> expositions) {
        mExpositions = expositions;
        applyFilter();
    }

    /**
     * Exposition.getSearchString() is already lower case, so only the search text is lowered.
     */
    private void applyFilter() {
        mFilteredExpositions.clear();
        for (Exposition exposition : mExpositions) {
            if (TextUtils.isEmpty(mSearchString)
                    || (exposition.getSearchString() != null && exposition.getSearchString().contains(mSearchString.toLowerCase()))) {
                mFilteredExpositions.add(exposition);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_exposition, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String lang = AuxManager.getInstance(mContext).getDesiredLanguage();
        Exposition exposition = mFilteredExpositions.get(position);
        holder.mExposition = exposition;

        holder.mNameTextView.setText(exposition.getName(lang));
        holder.mDatesTextView.setText(mDateFormat.format(exposition.getStartDate()) + " - " + mDateFormat.format(exposition.getFinishDate()));
        holder.mCityTextView.setText(exposition.getCity());
    }

    @Override
    public int getItemCount() {
        return mFilteredExpositions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mNameTextView;
        public TextView mDatesTextView;
        public TextView mCityTextView;
        public Exposition mExposition;

        public ViewHolder(View itemView) {
            super(itemView);
            mNameTextView = itemView.findViewById(R.id.nameTextView);
            mDatesTextView = itemView.findViewById(R.id.datesTextView);
            mCityTextView = itemView.findViewById(R.id.cityTextView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallbackListener.onClick(mExposition);
                }
            });
        }
    }

    public interface CallbackListener {
        void onClick(Exposition exposition);
    }
}
