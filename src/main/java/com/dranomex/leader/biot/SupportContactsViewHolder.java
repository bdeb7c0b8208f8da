/*
 * Holds the icon view of one support contact cell, found once when the cell is created so that
 * binding does not search the layout again.
 */
package com.dranomex.leader.biot;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class SupportContactsViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;

    public SupportContactsViewHolder(View itemView) {
        super(itemView);

        imageView = itemView.findViewById(R.id.imageView);
    }
}
