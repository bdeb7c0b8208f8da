package com.dranomex.leader.biot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.dranomex.leader.biot.providers.CompGalleryProvider;
import com.dranomex.leader.biot.providers.Gallery;
import com.dranomex.leader.biot.ui.TouchImageView;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;

import java.util.ArrayList;

/**
 * A company's gallery full screen, one zoomable photo per page, opened at the tapped photo.
 * Extras: "title", "index", "compId", "userGuid" (whose database holds the gallery).
 */
public class ImageUrlActivity extends LocalizedActivity {
    public static final String TITLE_BUNDLE_KEY = "title";
    public static final String INDEX_BUNDLE_KEY = "index";
    public static final String COMPANY_ID_BUNDLE_KEY = "compId";
    public static final String USER_GUID_BUNDLE_KEY = "userGuid";

    private ArrayList<Gallery> mGallery = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_url);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra(TITLE_BUNDLE_KEY));

        long companyId = getIntent().getLongExtra(COMPANY_ID_BUNDLE_KEY, -1);
        String userGuid = getIntent().getStringExtra(USER_GUID_BUNDLE_KEY);
        if (userGuid == null) {
            userGuid = mUserProfile.getUserGuid();
        }
        DatabaseManager databaseManager = DatabaseManager.getInstance(this, userGuid);
        mGallery = new CompGalleryProvider(databaseManager.getDb(), AuxManager.getInstance(this).getDesiredLanguage()).selectByCompId(companyId);

        ViewPager2 viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_image_url, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                TouchImageView imageView = holder.itemView.findViewById(R.id.touchImageView);
                Glide.with(ImageUrlActivity.this)
                        .load(GalleryViewAdapter.getImageUrl(ImageUrlActivity.this, mGallery.get(position)))
                        .placeholder(R.drawable.no_image)
                        .into(imageView);
            }

            @Override
            public int getItemCount() {
                return mGallery.size();
            }
        });
        viewPager.setCurrentItem(getIntent().getIntExtra(INDEX_BUNDLE_KEY, 0), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
