/*
 * Feeds a list of visitors into RecyclerView grid cells, each showing an avatar loaded by Glide
 * plus the company, post and full name. Avatar paths that are not absolute web addresses get the
 * API host, read once in the constructor, added in front. Each cell's VisitorViewHolder gets the
 * same VisitorListener, so a tap on a cell reports its adapter position to the listener.
 * setVisitors replaces the whole list and redraws every row.
 */
package com.dranomex.leader.biot.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.providers.Visitor;
import com.dranomex.leader.biot.utils.AuxManager;

import java.util.ArrayList;

// Adapter to display users on the Visitors tab on the screen.

public class VisitorsAdapter extends RecyclerView.Adapter<VisitorViewHolder> {

    private static final String LOG_TAG = "VisitorsAdapter";

    private ArrayList<Visitor> mVisitors;
    private final Context mContext;

    private String mApiHost;
    /**
     * The default of 7 is replaced in the constructor by 7 dp converted to whole pixels, for
     * example 14 px at density 2.0.
     */
    private int mCornerRadius = 7;
    private VisitorViewHolder.VisitorListener mVisitorListener;

    // Adapter constructor
    public VisitorsAdapter(Context context, ArrayList<Visitor> visitors,
                           VisitorViewHolder.VisitorListener visitorListener) {
        this.mContext = context;
        // The list is stored by reference, and getVisitors returns that same object. If the caller
        // changes the list directly, it must notify the adapter itself.
        this.mVisitors = visitors;
        this.mApiHost = AuxManager.getInstance(context).getApiHost();
        this.mVisitorListener = visitorListener;
        this.mCornerRadius = Float.valueOf(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 7, mContext.getResources().getDisplayMetrics())).intValue();
    }

    // set list of visitors and update view
    public void setVisitors(ArrayList<Visitor> visitors) {
        // notifyDataSetChanged rebinds every visible cell, because the new list may differ in
        // length and order.
        this.mVisitors = visitors;
        this.notifyDataSetChanged();
    }

    // Get list of visitors
    public ArrayList<Visitor> getVisitors() {
        return this.mVisitors;
    }

    // Implement onCreateViewHolder
    @NonNull
    @Override
    public VisitorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflate the visitor cell layout
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_cell_visitor, parent, false);

        // Return a new holder instance
        return new VisitorViewHolder(view, mVisitorListener);
    }

    // Implement onBindViewHolder
    @Override
    public void onBindViewHolder(@NonNull VisitorViewHolder holder, int position) {

        // position ranges from 0 to getItemCount() - 1 within the current list.
        Visitor visitor = mVisitors.get(position);

        // Set avatar by visitor holders url
        String avatarUrl = visitor.getAvatar();
        if (!TextUtils.isEmpty(avatarUrl)) {
            if (!avatarUrl.toLowerCase().startsWith("http://") && !avatarUrl.toLowerCase().startsWith("https://")) {
                Glide.with(mContext)
                        .load(mApiHost + avatarUrl)
                        .transform(new MultiTransformation(new CenterInside(), new RoundedCorners(mCornerRadius)))
                        .into(holder.mAvatarImageView);
            } else {
                Glide.with(mContext)
                        .load(avatarUrl)
                        .transform(new MultiTransformation(new CenterInside(), new RoundedCorners(mCornerRadius)))
                        .into(holder.mAvatarImageView);
            }
        } else {
            // A visitor with no avatar gets the placeholder drawable. Each bind loads a new image,
            // so a recycled cell never keeps the previous visitor's avatar.
            Glide.with(mContext).
                    load(mContext.getDrawable(R.drawable.no_image)).
                    transform(new MultiTransformation(new CenterInside(), new RoundedCorners(mCornerRadius))).
                    into(holder.mAvatarImageView);
        }

        // Set company name, post and full name in holder fields
        holder.mCompanyNameTextView.setText(visitor.getCompany());
        holder.mPostTextView.setText(visitor.getPost());
        holder.mFullNameTextView.setText(visitor.getFullName());
    }

    // Implement getItemCount
    @Override
    public int getItemCount() {
        // The count comes from the current list, so a null list makes this throw.
        return mVisitors.size();
    }
}
