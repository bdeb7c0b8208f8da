package com.dranomex.leader.biot.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.R;

// View holder of a visitor cell on the Visitors tab.

public class VisitorViewHolder extends RecyclerView.ViewHolder {

    /**
     * May be null. Clicks are then ignored.
     */
    private VisitorListener mCallbackListener;
    public TextView mCompanyNameTextView;
    public TextView mPostTextView;
    public ImageView mAvatarImageView;
    public TextView mFullNameTextView;

    public interface VisitorListener {
        void onVisitorClick(int position);
    }

    public VisitorViewHolder(@NonNull View itemView, VisitorListener callbackListener) {
        super(itemView);

        // Click callback
        mCallbackListener = callbackListener;

        // Pull out the fields and store them in the corresponding fields
        mCompanyNameTextView = (TextView)itemView.findViewById(R.id.companyNameTextView);
        mPostTextView = (TextView)itemView.findViewById(R.id.postTextView);
        mAvatarImageView = (ImageView)itemView.findViewById(R.id.avatarImageView);
        mFullNameTextView = (TextView)itemView.findViewById(R.id.fullnameTextView);

        // Set listener when user clicks on item
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbackListener != null) {
                    // Clicking while the item is being removed or relaid out passes
                    // RecyclerView.NO_POSITION (-1). Listeners must check for it before indexing.
                    mCallbackListener.onVisitorClick(getAdapterPosition());
                }
            }
        });
    }
}
