package com.dranomex.leader.biot;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranomex.leader.biot.providers.Gallery;
import com.dranomex.leader.biot.utils.AuxManager;

import java.util.ArrayList;

/**
 * Company gallery thumbnails; a tap reports the position.
 */
public class GalleryViewAdapter extends RecyclerView.Adapter<GalleryViewAdapter.GalleryViewHolder> {

    private final Context mContext;
    private final ArrayList<Gallery> mGallery;
    private final CallbackListener mCallbackListener;

    public GalleryViewAdapter(Context context, ArrayList<Gallery> gallery, CallbackListener callbackListener) {
        mContext = context;
        mGallery = gallery != null ? gallery : new ArrayList<Gallery>();
        mCallbackListener = callbackListener;
    }

    /**
     * Absolute links are kept, anything else is taken relative to the API host.
     */
    static String getImageUrl(Context context, Gallery gallery) {
        String url = gallery.getUrl();
        if (TextUtils.isEmpty(url) || url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
            return url;
        }
        return AuxManager.getInstance(context).getApiHost() + url;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_gallery, parent, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GalleryViewHolder holder, int position) {
        Glide.with(mContext)
                .load(getImageUrl(mContext, mGallery.get(position)))
                .placeholder(R.drawable.no_image)
                .centerCrop()
                .into(holder.mImageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallbackListener != null)
                    mCallbackListener.onClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mGallery.size();
    }

    static class GalleryViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;

        GalleryViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.imageView);
        }
    }

    public interface CallbackListener {
        void onClick(int position);
    }
}
