/*
 * Binds a list of support chat contacts to a RecyclerView, one cell per contact, each showing a
 * rounded-corner icon. The activity supplies the list and a CallbackListener. Tapping an icon
 * passes that contact's link to the listener, which decides how to open it. The adapter keeps the
 * list reference it is given and does not copy it.
 */
package com.dranomex.leader.biot;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dranomex.leader.biot.helpers.SupportChat;

import java.util.ArrayList;

public class SupportContactsViewAdapter extends RecyclerView.Adapter<SupportContactsViewHolder> {
    private static final String TAG = "SupportContactsViewAdapter";

    /**
     * Receives the link of the tapped contact; the adapter does nothing else on a click.
     */
    public interface CallbackListener {
        void onClick(String link);

    }

    /**
     * Starts as 7 dp and is converted to pixels in the constructor; for example, 7 dp becomes 21
     * px at density 3.
     */
    int cornerRadius = 7;

    private Context mContext;
    private CallbackListener mCallbackListener;
    private ArrayList<SupportChat> mSupportChats;

    public SupportContactsViewAdapter(Context context, ArrayList<SupportChat> supportChats, CallbackListener callbackListener) {

        this.mContext = context;
        this.mCallbackListener = callbackListener;
        this.mSupportChats = supportChats;

        // The int cast truncates, so a fractional pixel value is rounded down.
        cornerRadius = (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, cornerRadius, context.getResources().getDisplayMetrics() ));
    }

    @Override
    public int getItemViewType(int position) {
        // Every cell uses the same layout, so the single view type 0 is returned.
        return 0;
    }

    @Override
    public SupportContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.cell_support_chart, parent, false);
        return new SupportContactsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SupportContactsViewHolder holder, int position) {

        final SupportChat supportChat = mSupportChats.get(position);

        RequestBuilder<Drawable> requestBuilder = Glide.with(mContext)
                .load(supportChat.getDrawable())

                .transform(new RoundedCorners(cornerRadius))

        ;

        requestBuilder.into(holder.imageView);

        // A new listener is set on each bind, so a recycled cell reports the link of its current
        // item, not the link of the item it showed before.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SupportContactsViewAdapter.this.mCallbackListener.onClick(supportChat.getLink());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must not be null; SupportActivity passes only a non-null, non-empty list.
        return mSupportChats.size();
    }

}
