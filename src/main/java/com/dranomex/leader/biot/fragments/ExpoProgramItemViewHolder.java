/*
 * Holds the views of one program row, found by id once per holder. Taps on the row and on the
 * broadcast button are passed to the listener with the row's current adapter position.
 */
package com.dranomex.leader.biot.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.R;

public class ExpoProgramItemViewHolder extends RecyclerView.ViewHolder {
    public TextView mPrenameTextView;
    public TextView mDateTextView;
    public TextView mDurationTextView;
    public TextView mHallNameTextView;
    public TextView mNameTextView;
    public LinearLayout mSpeakersLinearLayout;
    public TextView mSpeakersTextView;
    public TextView mDescriptionTextView;
    public Button mMoreImageButton;
    public Button mBroadcastImageButton;
    public CheckBox mCheckBox;

    /**
     * May be null, in which case taps do nothing.
     */
    private ExpoProgramItemListener mCallbackListener;

    public ExpoProgramItemViewHolder(View v, ExpoProgramItemListener viewHolderCallbackListener) {
        super(v);
        mCallbackListener = viewHolderCallbackListener;
        mPrenameTextView = v.findViewById(R.id.prenameTextView);
        mDateTextView = v.findViewById(R.id.dateTextView);
        mDurationTextView = v.findViewById(R.id.durationTextView);
        mHallNameTextView = v.findViewById(R.id.hallNameTextView);
        mNameTextView = v.findViewById(R.id.nameTextView);
        mSpeakersLinearLayout = v.findViewById(R.id.speakersLinearLayout);
        mSpeakersTextView = v.findViewById(R.id.speakersTextView);
        mDescriptionTextView = v.findViewById(R.id.descriptionTextView);
        mMoreImageButton = v.findViewById(R.id.moreImageButton);
        mBroadcastImageButton = v.findViewById(R.id.broadcastImageButton);
        mCheckBox = v.findViewById(R.id.checkBox);

        mBroadcastImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbackListener != null) {
                    // The position is read at tap time rather than at creation because the holder
                    // is reused for other items; it can be RecyclerView.NO_POSITION during an
                    // update.
                    mCallbackListener.onBroadcastClicked(getAdapterPosition());
                }
            }
        });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbackListener != null) {
                    mCallbackListener.onClick(getAdapterPosition());
                }
            }
        });

    }

    /**
     * Callbacks from the adapter and this holder: onReloadResult after each filter run with
     * whether the filtered list is empty, onCheckedChange from the favorite check box with its
     * bound position, and the two click methods from this holder's taps.
     */
    public interface ExpoProgramItemListener {
        void onReloadResult(boolean isEmpty);

        void onClick(int position);

        void onCheckedChange(int position, boolean isChecked);

        void onBroadcastClicked(int position);
    }
}
