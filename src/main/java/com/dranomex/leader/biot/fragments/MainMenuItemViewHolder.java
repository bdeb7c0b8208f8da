/*
 * Holds the title and icon views of one menu tile and reports taps by adapter position through
 * MainMenuItemListener.
 */
package com.dranomex.leader.biot.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.R;

public class MainMenuItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView mIconImageView;

    public TextView mTitleTextView;

    private MainMenuItemListener mCallbackListener;

    public MainMenuItemViewHolder(View itemView, MainMenuItemListener callbackListener) {
        super(itemView);

        mCallbackListener = callbackListener;

        mTitleTextView = itemView.findViewById(R.id.titleTextView);
        mIconImageView = itemView.findViewById(R.id.iconImageView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallbackListener != null) {
                    // The position is read at tap time, so it takes account of inserts or removals
                    // made after the tile was bound.
                    mCallbackListener.onClick(getAdapterPosition());
                }
            }
        });
    }

    public interface MainMenuItemListener {
        void onClick(int position);
    }
}
