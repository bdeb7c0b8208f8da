/*
 * Holds the spinner for one category row of the rubricator list and keeps a RubricatorListener,
 * declared here, for reporting changes to that row's selection.
 */
package com.dranomex.leader.biot.fragments;

import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.R;

public class RubricatorViewHolder extends RecyclerView.ViewHolder {

    private RubricatorListener mCallbackListener;
    public Spinner mSpinner;


    public RubricatorViewHolder(View itemView, RubricatorListener callbackListener) {
        super(itemView);
        mCallbackListener = callbackListener;

        mSpinner = itemView.findViewById(R.id.spinner);
    }

    public interface RubricatorListener {
        void onRubricatorChanged();
    }

}
