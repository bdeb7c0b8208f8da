package com.dranomex.leader.biot;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranomex.leader.biot.providers.ItemCard;
import com.dranomex.leader.biot.utils.AuxManager;

import java.util.ArrayList;

/**
 * Material (item) rows: image, title, the exposition's name and the number of attached files.
 */
public class ItemsAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    private final Context mContext;
    private ArrayList<ItemCard> mItemCards;
    private final String mExpositionName;
    private final ItemViewHolder.ItemCallbackListener mCallbackListener;

    public ItemsAdapter(Context context, ArrayList<ItemCard> itemCards, String expositionName,
                        ItemViewHolder.ItemCallbackListener callbackListener) {
        mContext = context;
        mItemCards = itemCards;
        mExpositionName = expositionName;
        mCallbackListener = callbackListener;
    }

    public ArrayList<ItemCard> getItemCards() {
        return mItemCards;
    }

    public void setItemCards(ArrayList<ItemCard> itemCards) {
        mItemCards = itemCards;
    }

    /**
     * The title in the language, falling back to the other one when it is empty.
     */
    static String getTitleLocalized(ItemCard itemCard, String lang) {
        String title = "en".equalsIgnoreCase(lang) ? itemCard.getTitleEn() : itemCard.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = "en".equalsIgnoreCase(lang) ? itemCard.getTitle() : itemCard.getTitleEn();
        }
        return title != null ? title : "";
    }

    /**
     * Absolute links are kept, anything else is taken relative to the API host.
     */
    static String getImageUrl(Context context, String image) {
        if (TextUtils.isEmpty(image) || image.toLowerCase().startsWith("http://") || image.toLowerCase().startsWith("https://")) {
            return image;
        }
        return AuxManager.getInstance(context).getApiHost() + image;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_item, parent, false);
        return new ItemViewHolder(view, mCallbackListener);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ItemCard itemCard = mItemCards.get(position);
        String lang = AuxManager.getInstance(mContext).getDesiredLanguage();
        holder.mTitleTextView.setText(Html.fromHtml(getTitleLocalized(itemCard, lang)));
        holder.mExpositionTextView.setText(mExpositionName);
        if (itemCard.getAttaches().isEmpty()) {
            holder.mAttachesTextView.setVisibility(View.GONE);
        } else {
            holder.mAttachesTextView.setText(mContext.getString(R.string.item_attaches_count, itemCard.getAttaches().size()));
            holder.mAttachesTextView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(itemCard.getImage())) {
            holder.mImageView.setVisibility(View.GONE);
        } else {
            holder.mImageView.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(getImageUrl(mContext, itemCard.getImage()))
                    .placeholder(R.drawable.no_image)
                    .centerCrop()
                    .into(holder.mImageView);
        }
    }

    @Override
    public int getItemCount() {
        return mItemCards.size();
    }
}
