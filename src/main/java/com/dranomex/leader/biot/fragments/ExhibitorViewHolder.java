/*
 * Finds the views of one exhibitor row once and installs the row and map-button click listeners
 * when the holder is created, so they stay with it across recycling. Taps report the holder's
 * current adapter position, not one captured at bind time, so a row reused for another exhibitor
 * reports its new index.
 */
package com.dranomex.leader.biot.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.R;

/**
 * Holds the views of one exhibitor row and forwards row and "show on map" taps to the listener.
 */
public class ExhibitorViewHolder extends RecyclerView.ViewHolder {
    public TextView mNameTextView;
    public TextView mSpaceNumberTextView;
    public CheckBox mCheckBox;
    public Button mShowOnMapButton;

    /**
     * May be null; each tap checks it and does nothing without it.
     */
    private ExhibitorListener mCallbackListener;

    public ExhibitorViewHolder(View v, ExhibitorListener callbackListener) {
        super(v);
        mCallbackListener = callbackListener;
        mNameTextView = v.findViewById(R.id.nameTextView);
        mSpaceNumberTextView = v.findViewById(R.id.spaceNumberTextView);
        mCheckBox = v.findViewById(R.id.checkBox);
        mShowOnMapButton = v.findViewById(R.id.showOnMapButton);

        // The map button has its own listener and consumes its clicks, so a tap on it does not
        // also reach the row listener.
        mShowOnMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallbackListener != null) {
                    mCallbackListener.onShowOnMapClicked(getAdapterPosition());
                }
            }
        });

        // The whole row view is the click target for opening the exhibitor.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallbackListener != null) {
                    mCallbackListener.onClick(getAdapterPosition());
                }
            }
        });
    }

    /**
     * Positions index the adapter's filtered list. onDataSetChanged is called after every filter
     * pass with whether nothing matched.
     */
    public interface ExhibitorListener {
        void onDataSetChanged(boolean empty);

        void onCheckedChange(int position, boolean checked);

        void onShowOnMapClicked(int position);

        void onClick(int position);
    }
}
