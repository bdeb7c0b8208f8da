package com.dranomex.leader.biot;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the views of one material (item) row and reports row taps to the listener.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView mImageView;
    public TextView mTitleTextView;
    public TextView mExpositionTextView;
    public TextView mAttachesTextView;

    private ItemCallbackListener mCallbackListener;

    public ItemViewHolder(View itemView, ItemCallbackListener callbackListener) {
        super(itemView);
        mCallbackListener = callbackListener;
        mImageView = itemView.findViewById(R.id.imageView);
        mTitleTextView = itemView.findViewById(R.id.titleTextView);
        mExpositionTextView = itemView.findViewById(R.id.expositionTextView);
        mAttachesTextView = itemView.findViewById(R.id.attachesTextView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbackListener != null)
                    mCallbackListener.onClicked(getAdapterPosition());
            }
        });
    }

    public interface ItemCallbackListener {
        void onClicked(int position);
    }
}
