/*
 * Shows a list of MeetCard entries, using one row layout chosen by the caller. Each row shows a
 * meeting date line, then the visitor name, company and post, and hides any of these fields that
 * is empty. A tap passes the row's bound position and card to the listener given through
 * setOnItemTouchListener.
 */
package com.dranomex.leader.biot.fragments;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.providers.MeetCard;
import com.dranomex.leader.biot.system.SystemUtils;

import java.util.ArrayList;
import java.util.Locale;

public class MeetCardRecycleViewAdapter extends RecyclerView.Adapter<MeetCardRecycleViewAdapter.ViewHolder> {

    private static final String TAG = "recyclerViewAdapter";
    private static final boolean SHOW_DEBUG_INFO = false;
    private final Context mContext;
    /**
     * This is the caller's own list object, and getItems hands back that same reference.
     */
    private ArrayList<MeetCard> mItems;
    private int mItemLayout;
    private boolean mForSearch;
    private OnItemActionListener mOnItemActionListener;
    private boolean mIsVisitorMode;

    public ArrayList<MeetCard> getItems() {
        return mItems;
    }

    /**
     * Gives null instead of throwing when the list is null or the position is at or past its end.
     */
    public MeetCard getMeetCardByPosition(int position) {
        if (null == mItems || mItems.size() <= position)
            return null;

        return mItems.get(position);
    }

    /**
     * The layout in layoutId must contain views with the ids visitorName, visitorPost,
     * visitorCompany and meetDate, because ViewHolder looks them up.
     */
    public MeetCardRecycleViewAdapter(Context context, ArrayList<MeetCard> items, int layoutId, boolean isSearchResult, boolean isVisitorMode) {
        mContext = context;
        mItems = items;
        mItemLayout = layoutId;
        mForSearch = isSearchResult;
        mIsVisitorMode = isVisitorMode;
    }

    /**
     * Must be called before any row is tapped, since the click handler calls the listener without
     * a null check.
     */
    public void setOnItemTouchListener(OnItemActionListener listener) {
        mOnItemActionListener = listener;
    }

    @Override
    public MeetCardRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mItemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MeetCardRecycleViewAdapter.ViewHolder holder, int position) {
        MeetCard meetCard = mItems.get(position);
        // Storing the position and card on the holder lets the click handler report the row as it
        // is currently bound after recycling.
        holder.mIndex = position;
        holder.mMeetCard = meetCard;

        String meetNum = meetCard.getMeetNum();
        // With no meet number, the date is shown relative to now with minute resolution. Dates
        // more than three days away switch to an absolute form.
        if ((null == meetNum) || (meetNum.length() == 0)) {
            holder.mMeetDate.setText(String.format(Locale.US, "%s",
                    DateUtils.getRelativeDateTimeString(mContext, meetCard.getDate(),
                            DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 3, 0)));
        } else {
            // With a number, the line reads the number, a space, and then the date formatted with
            // the R.string.date_format pattern.
            holder.mMeetDate.setText(String.format(Locale.US, "%s %s",
                    meetNum, SystemUtils.dateLongToString(meetCard.getDate(), mContext.getString(R.string.date_format))));
        }
        String visitorName = meetCard.getVisitorFullName();
        // A null name is replaced by a placeholder text whose wording depends on visitor mode. The
        // next check then hides the view for empty or single-space names.
        if (null == visitorName)
            visitorName = mIsVisitorMode ?
                    mContext.getResources().getString(R.string.dialog_cart_details_not_exhibitor) :
                    mContext.getResources().getString(R.string.barcode_not_recognized);
        if (null == visitorName || visitorName.length() == 0 || visitorName.equals(" ")) {
            holder.mVisitorName.setVisibility(View.GONE);
        } else {
            holder.mVisitorName.setVisibility(View.VISIBLE);
            holder.mVisitorName.setText(visitorName);
        }
        // The company and post rows set visibility in both branches, because a recycled holder may
        // still be hidden or showing an earlier card's text.
        if (meetCard.getVisitorCompany() != null && meetCard.getVisitorCompany().length() > 0) {
            holder.mVisitorCompany.setVisibility(View.VISIBLE);
            holder.mVisitorCompany.setText(meetCard.getVisitorCompany());
        } else {
            holder.mVisitorCompany.setVisibility(View.GONE);
        }

        if (meetCard.getVisitorPost() != null && meetCard.getVisitorPost().length() > 0) {
            holder.mVisitorPost.setVisibility(View.VISIBLE);
            holder.mVisitorPost.setText(meetCard.getVisitorPost());
        } else {
            holder.mVisitorPost.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mVisitorName;
        public TextView mVisitorPost;
        public TextView mVisitorCompany;
        public TextView mMeetDate;
        public MeetCard mMeetCard;
        public int mIndex;
        public int mIsArchived;

        public ViewHolder(View itemView) {
            super(itemView);
            mVisitorName = (TextView) itemView.findViewById(R.id.visitorName);
            mVisitorPost = (TextView) itemView.findViewById(R.id.visitorPost);
            mVisitorCompany = (TextView) itemView.findViewById(R.id.visitorCompany);
            mMeetDate = (TextView) itemView.findViewById(R.id.meetDate);

            // The listener is created once per holder and reads mIndex and mMeetCard when the tap
            // happens, not when the holder is created.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemActionListener.onActionTapCard(mIndex, mMeetCard);
                }
            });
        }
    }
}
