/*
 * Holds the views of one speaker list row and forwards a tap on the whole row to a SpeakerListener
 * with the row's adapter position; the adapter fills the public view fields.
 */
package com.dranomex.leader.biot.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.R;

public class SpeakerViewHolder extends RecyclerView.ViewHolder {

    private SpeakerListener mCallbackListener;
    public TextView mCompanyNameTextView;
    public TextView mPostTextView;
    public ImageView mAvatarImageView;
    public TextView mFullNameTextView;

    public SpeakerViewHolder(View itemView, SpeakerListener callbackListener) {
        super(itemView);

        mCallbackListener = callbackListener;

        mCompanyNameTextView = itemView.findViewById(R.id.companyNameTextView);
        mPostTextView = itemView.findViewById(R.id.postTextView);
        mAvatarImageView = itemView.findViewById(R.id.avatarImageView);
        mFullNameTextView = itemView.findViewById(R.id.fullnameTextView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when the listener is null. The position is read at tap time, so
                // it reflects moves since binding, and it can be NO_POSITION (-1) if the item was
                // just removed.
                if (mCallbackListener != null)
                    mCallbackListener.onSpeakerClick(getAdapterPosition());
            }
        });
    }

    public interface SpeakerListener {
        /**
         * Called when speaker item (view) is clicked.
         *
         * @param adapterPosition Speaker adapter position.
         */
        void onSpeakerClick(int adapterPosition);
    }
}
