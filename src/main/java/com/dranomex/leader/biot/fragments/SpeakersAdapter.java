/*
 * Feeds a RecyclerView with speaker rows. Each row shows an avatar loaded by Glide, center-inside
 * with rounded corners, and the speaker's name in the language AuxManager currently prefers. The
 * list is held by reference and swapped whole through setSpeakers, which triggers a full rebind.
 * Row clicks go to the SpeakerListener handed to every new view holder, and avatar URLs are either
 * absolute or relative to the API host read once in the constructor.
 */
package com.dranomex.leader.biot.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.providers.Speaker;
import com.dranomex.leader.biot.utils.AuxManager;

import java.util.ArrayList;

/**
 * List adapter for SpeakersFragment
 */

public class SpeakersAdapter extends RecyclerView.Adapter<SpeakerViewHolder> {
    private final static String LOG_TAG = "SpeakersAdapter";

    private final Context mContext;
    private SpeakerViewHolder.SpeakerListener mSpeakerListener;
    private ArrayList<Speaker> mSpeakers;
    private String mApiHost;
    /**
     * Corner radius for avatars, in pixels; the constructor replaces this 7 with 7dp converted for
     * the screen density.
     */
    private int mCornerRadius = 7;

    /**
     * Constructor
     *
     * @param context       context
     * @param speakers      Speakers
     * @param speakerListener click listener
     */
    public SpeakersAdapter(Context context, ArrayList<Speaker> speakers, SpeakerViewHolder.SpeakerListener speakerListener) {
        mContext = context;
        mSpeakers = speakers;
        AuxManager auxManager = AuxManager.getInstance(mContext);
        // The host is read once, so a host change after construction is not seen here; relative
        // image paths are appended to it.
        mApiHost = auxManager.getApiHost();
        this.mSpeakerListener = speakerListener;

        // 7dp is converted to pixels and truncated toward zero by intValue: density 2.0 gives 14,
        // and density 1.5 gives 10 (10.5 truncated).
        mCornerRadius = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, mContext.getResources().getDisplayMetrics())).intValue();
    }

    /**
     * setSpeakers
     * Replaces the speakers list and refreshes the view
     */
    public void setSpeakers(ArrayList<Speaker> speakers) {
        this.mSpeakers = speakers;
        // Full refresh with no item-level diff, so every visible row rebinds.
        this.notifyDataSetChanged();
    }

    public ArrayList<Speaker> getSpeakers() {
        return mSpeakers;
    }

    @Override
    public SpeakerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_speaker_single, parent, false);

        return new SpeakerViewHolder(view, mSpeakerListener);
    }

    @Override
    public void onBindViewHolder(SpeakerViewHolder holder, int position) {
        AuxManager auxManager = AuxManager.getInstance(mContext);
        // Read on every bind, so rows bound after a language change show the name in the new
        // language.
        String lang = auxManager.getDesiredLanguage();

        Speaker speaker = mSpeakers.get(position);

        String imageUrl = speaker.getImage();
        // A null or empty URL falls back to the bundled no_image drawable with the same
        // transformation, so placeholder rows match real avatars.
        if (TextUtils.isEmpty(imageUrl)) {
            Glide.with(mContext)
                    .load(mContext.getDrawable(R.drawable.no_image))
                    .transform(new MultiTransformation<>(new CenterInside(), new RoundedCorners(mCornerRadius)))
                    .into(holder.mAvatarImageView);
        } else {
            if (imageUrl.toLowerCase().startsWith("http://") || imageUrl.toLowerCase().startsWith("https://")) {
                Glide.with(mContext)
                        .load(imageUrl)
                        .transform(new MultiTransformation<>(new CenterInside(), new RoundedCorners(mCornerRadius)))
                        .into(holder.mAvatarImageView);
            } else {
                // relative path, resolved against the API host
                Glide.with(mContext)
                        .load(mApiHost + imageUrl)
                        .transform(new MultiTransformation<>(new CenterInside(), new RoundedCorners(mCornerRadius)))
                        .into(holder.mAvatarImageView);
            }
        }

        holder.mFullNameTextView.setText(speaker.getLocalizedName(lang));
    }

    @Override
    public int getItemCount() {
        return mSpeakers.size();
    }
}
