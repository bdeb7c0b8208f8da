/*
 * Shows expo program entries in a RecyclerView, keeping the full list given at construction and a
 * filtered list that every binding and count reads. Changing the search text, day or hall clears
 * the set of expanded descriptions and calls applyFilters. applyFilters rebuilds the filtered
 * list, tells the listener whether it is empty and refreshes the view. In favorites-only mode the
 * day and hall filters are skipped and only the search text applies. Each bound row shows times,
 * date, hall, speakers, a favorite check box and a description that collapses to three lines when
 * it is longer than five.
 */
package com.dranomex.leader.biot.fragments;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.contracts.AppContract;
import com.dranomex.leader.biot.providers.ExpoProgramItem;
import com.dranomex.leader.biot.providers.Speaker;
import com.dranomex.leader.biot.utils.AuxManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class ExpoProgramItemAdapter extends RecyclerView.Adapter<ExpoProgramItemViewHolder> {
    private static final String LOG_TAG = ExpoProgramItemAdapter.class.getSimpleName();

    private final Context mContext;

    /**
     * Unfiltered items; the adapter holds the caller's list itself, so edits to that list show
     * only after applyFilters runs again.
     */
    private ArrayList<ExpoProgramItem> mExpoProgramItems;
    private ExpoProgramItemViewHolder.ExpoProgramItemListener mExpoProgramItemListener;

    private String mSearchString;
    private Long mSelectedDayTimestamp;
    private String mSelectedHallName;

    /**
     * Formats start and end times such as 10:00 in the device locale; the day format below gives
     * text like 05 March.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private SimpleDateFormat mDaySimpleDateFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());
    private String mApiHost;
    /**
     * Items that passed the last applyFilters run; positions used in binding, in getItemCount and
     * in listener callbacks index this list.
     */
    private ArrayList<ExpoProgramItem> mFilteredProgramItems = new ArrayList<>();
    private Boolean mFavoritesOnlyMode;
    /**
     * Positions in the filtered list whose description the user expanded; cleared whenever a
     * filter changes, because the same position then refers to another item.
     */
    private HashSet<Integer> mExpandedPositions = new HashSet<>();
    private String mDesiredLanguage;

    public ExpoProgramItemAdapter(Context context, ArrayList<ExpoProgramItem> programItems,
                                  ExpoProgramItemViewHolder.ExpoProgramItemListener listener,
                                  Boolean aFavoritesOnlyMode) {
        this.mContext = context;
        this.mExpoProgramItems = programItems;
        this.mExpoProgramItemListener = listener;
        AuxManager auxManager = AuxManager.getInstance(context);
        this.mApiHost = auxManager.getApiHost();
        this.mFavoritesOnlyMode = aFavoritesOnlyMode;
        // applyFilters runs here and calls the listener, so the listener and the favorites flag
        // must be set before it; the language is read afterwards, which works because filtering
        // does not use it.
        applyFilters();
        mDesiredLanguage = auxManager.getDesiredLanguage();
    }

    public ArrayList<ExpoProgramItem> getExpoProgramItems() {
        return this.mExpoProgramItems;
    }

    public void setSearchString(String searchString) {
        // Stored lower-cased; the argument must not be null, and an empty string turns the search
        // filter off.
        this.mSearchString = searchString.toLowerCase();
        mExpandedPositions.clear();
        applyFilters();
    }

    public void setSelectedDayTimestamp(Long selectedDayTimestamp) {
        this.mSelectedDayTimestamp = selectedDayTimestamp;
        mExpandedPositions.clear();
        applyFilters();
    }

    public String getSelectedHallName() {
        return mSelectedHallName;
    }

    public void setSelectedHallName(String selectedHallName) {
        this.mSelectedHallName = selectedHallName;
        // clear expanded positions
        mExpandedPositions.clear();
        applyFilters();
    }

    /**
     * Last filter step: adds the item when no search text is set, or when its search string
     * contains the search text ignoring case, so a search for "ai" matches "AI Trends".
     */
    private void checkExpoProgramItem(ExpoProgramItem programItem) {
        if (!TextUtils.isEmpty(mSearchString)) {
            if (programItem.getSearchString().toLowerCase().contains(mSearchString.toLowerCase())) {
                mFilteredProgramItems.add(programItem);
            }
        } else {
            mFilteredProgramItems.add(programItem);
        }
    }

    /**
     * Rebuilds the filtered list from scratch on each call. Outside favorites-only mode an item
     * must first match the selected hall, compared case-insensitively with any hall accepted when
     * none is selected, and for dated programs also the selected day, before the search check.
     */
    public void applyFilters() {
        mFilteredProgramItems.clear();
        for (ExpoProgramItem expoProgramItem : mExpoProgramItems) {
            if (!mFavoritesOnlyMode) {

                if (AppContract.isExpoProgramWithDate()) {
                    // With dated programs and no day selected, no item passes. For a day starting
                    // at T, starts from T up to, but not including, T + 86,400,000 ms (24 h)
                    // match, so an item starting exactly at T + 86,400,000 belongs to the next
                    // day only.
                    if (mSelectedDayTimestamp != null
                            && expoProgramItem.getDateStart() >= mSelectedDayTimestamp
                            && expoProgramItem.getDateStart() < mSelectedDayTimestamp + DateUtils.DAY_IN_MILLIS) {
                        if (mSelectedHallName != null) {
                            if (expoProgramItem.getHallNameLocalized().equalsIgnoreCase(mSelectedHallName)) {
                                checkExpoProgramItem(expoProgramItem);
                            }
                        } else {
                            checkExpoProgramItem(expoProgramItem);
                        }
                    }
                } else {
                    if (mSelectedHallName != null) {
                        if (expoProgramItem.getHallNameLocalized().equalsIgnoreCase(mSelectedHallName)) {
                            checkExpoProgramItem(expoProgramItem);
                        }
                    } else {
                        checkExpoProgramItem(expoProgramItem);
                    }
                }
            } else {
                checkExpoProgramItem(expoProgramItem);
            }
        }
        // Reported on every run, including the one made from the constructor, and before the view
        // is refreshed.
        mExpoProgramItemListener.onReloadResult(mFilteredProgramItems.isEmpty());
        notifyDataSetChanged();
    }

    public ArrayList<ExpoProgramItem> getFilteredProgramItems() {
        return mFilteredProgramItems;
    }

    @Override
    public ExpoProgramItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout parameters but not attached, since RecyclerView
        // attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_expo_program_item, parent, false);
        return new ExpoProgramItemViewHolder(v, mExpoProgramItemListener);
    }

    /**
     * Builds one detached speaker row: name and description in the given language, and a round
     * avatar that Glide loads from the API host joined with the speaker's image path, with a
     * placeholder shown until it arrives. Both text views are excluded from accessibility.
     */
    private static View getSpeakerView(Context context, String apiHost, String desiredLanguage, Speaker speaker) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.grid_cell_speaker, null, false);

        TextView nameTextView = rootView.findViewById(R.id.nameTextView);
        TextView descriptionTextView = rootView.findViewById(R.id.descriptionTextView);

        nameTextView.setText(speaker.getLocalizedName(desiredLanguage));
        descriptionTextView.setText(speaker.getLocalizedDescription(desiredLanguage));

        ImageView avatarImageView = rootView.findViewById(R.id.avatarImageView);

        Glide.with(context)
                .load(apiHost + speaker.getImage())
                .placeholder(R.drawable.no_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
                .circleCrop()
                .into(avatarImageView);

        nameTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        descriptionTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        return rootView;
    }

    @Override
    public void onBindViewHolder(final ExpoProgramItemViewHolder holder, final int position) {
        final ExpoProgramItem expoProgramItem = mFilteredProgramItems.get(position);

        // speakers
        holder.mSpeakersLinearLayout.removeAllViews();
        if (expoProgramItem.getSpeakers().size() > 0) {
            holder.mSpeakersLinearLayout.setVisibility(View.VISIBLE);
            holder.mSpeakersTextView.setVisibility(View.VISIBLE);
            for (Speaker speaker : expoProgramItem.getSpeakers()) {
                // A failure while building one speaker's view is printed and skipped, so the other
                // speakers still show.
                try {
                    holder.mSpeakersLinearLayout.setDividerPadding(8);
                    holder.mSpeakersLinearLayout.addView(getSpeakerView(mContext, mApiHost, mDesiredLanguage, speaker));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            holder.mSpeakersLinearLayout.setVisibility(View.GONE);
            holder.mSpeakersTextView.setVisibility(View.GONE);
        }

        // broadcast button
        if (TextUtils.isEmpty(expoProgramItem.getLink())) {
            holder.mBroadcastImageButton.setVisibility(View.GONE);
        } else {
            holder.mBroadcastImageButton.setVisibility(View.VISIBLE);
        }

        // The name keeps its HTML styling, while the description is flattened to plain text and
        // trimmed of surrounding whitespace.
        holder.mNameTextView.setText(Html.fromHtml(expoProgramItem.getNameLocalized()));
        if (!TextUtils.isEmpty(expoProgramItem.getDescriptionLocalized())) {
            holder.mDescriptionTextView.setText(Html.fromHtml(expoProgramItem.getDescriptionLocalized()).toString().trim());
            holder.mDescriptionTextView.setVisibility(View.VISIBLE);
        } else {
            holder.mDescriptionTextView.setText(null);
            holder.mDescriptionTextView.setVisibility(View.GONE);
        }
        // Shows a range such as 09:30 — 11:00 built from the local start and end times.
        holder.mDurationTextView.setText(String.format(Locale.US, "%s — %s",
                mSimpleDateFormat.format(expoProgramItem.getLocalDateStart()),
                mSimpleDateFormat.format(expoProgramItem.getLocalDateEnd())));
        holder.mDateTextView.setText(mDaySimpleDateFormat.format(expoProgramItem.getLocalDateStart()));
        if (!TextUtils.isEmpty(expoProgramItem.getHallNameLocalized())) {
            holder.mHallNameTextView.setText(Html.fromHtml(expoProgramItem.getHallNameLocalized()));
            holder.mHallNameTextView.setVisibility(View.VISIBLE);
        } else {
            holder.mHallNameTextView.setVisibility(View.GONE);
        }
        String prenameLocalized = expoProgramItem.getPrenameLocalized();
        if (!TextUtils.isEmpty(prenameLocalized)) {
            holder.mPrenameTextView.setText(prenameLocalized);
            holder.mPrenameTextView.setVisibility(View.VISIBLE);
        } else {
            holder.mPrenameTextView.setVisibility(View.GONE);
        }

        // The old listener is removed first, so setting the checked state of a reused row does not
        // report a change for another item's position.
        holder.mCheckBox.setOnCheckedChangeListener(null);
        holder.mCheckBox.setChecked(expoProgramItem.isFavorite(expoProgramItem.getExpositionId()));
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reports the position captured when this row was bound.
                mExpoProgramItemListener.onCheckedChange(position, isChecked);
            }
        });

        // Kept hidden until the deferred check below decides whether it is needed.
        holder.mMoreImageButton.setVisibility(View.GONE);
        // The line count is known only after the text view is laid out, so this check is posted to
        // run afterwards. An unexpanded description of 7 lines is cut to 3 and the more button is
        // shown. A description of 5 lines or fewer, or one already expanded, shows all its lines.
        holder.mDescriptionTextView.post(new Runnable() {
            @Override
            public void run() {
                if ((!mExpandedPositions.contains(position)) && (holder.mDescriptionTextView.getLineCount() > 5)) {
                    holder.mDescriptionTextView.setMaxLines(3);
                    holder.mMoreImageButton.setVisibility(View.VISIBLE);
                } else {
                    holder.mDescriptionTextView.setMaxLines(holder.mDescriptionTextView.getLineCount());
                    holder.mMoreImageButton.setVisibility(View.GONE);
                }
            }
        });

        holder.mMoreImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording the position keeps the description open when the row is bound again.
                // The animation grows maxLines from its current value to the full line count over
                // 300 ms, and the button then hides itself.
                mExpandedPositions.add(position);
                ObjectAnimator animation = ObjectAnimator.ofInt(
                        holder.mDescriptionTextView,
                        "maxLines",
                        holder.mDescriptionTextView.getLineCount());
                animation.setDuration(300).start();
                v.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFilteredProgramItems.size();
    }
}
