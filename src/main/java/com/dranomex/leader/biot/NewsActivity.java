/*
 * Shows the news of one exposition as a scrolling list. onCreate reads the exposition id from the
 * launching intent, loads the rows once through NewsProvider from the user's database in the
 * screen's language, and hands them to an inline RecyclerView adapter that binds each row into a
 * NewsViewHolder. The list is read only in onCreate and the adapter is never told of changes. The
 * toolbar's up arrow closes the screen.
 */
package com.dranomex.leader.biot;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranomex.leader.biot.providers.News;
import com.dranomex.leader.biot.providers.NewsProvider;
import com.dranomex.leader.biot.system.SystemUtils;
import com.dranomex.leader.biot.utils.DatabaseManager;

import java.util.ArrayList;

/**
 * The news of one exposition (extra "expositionId"), newest first.
 */
public class NewsActivity extends LocalizedActivity {
    /**
     * Public so that screens launching this one put the id under the same key.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";

    /**
     * Replaced in onCreate by the provider's result; the adapter reads this field for both the row
     * count and each row.
     */
    private ArrayList<News> mNews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.main_menu_item_news);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The database is per user, picked by the guid of the inherited mUserProfile; the
        // inherited mDesiredLanguage picks the language of the rows.
        DatabaseManager databaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        // A launch without the extra gives -1, which is passed to the query as it is.
        mNews = new NewsProvider(databaseManager.getDb(), mDesiredLanguage)
                .selectByExpositionId(getIntent().getLongExtra(EXPOSITION_ID_BUNDLE_KEY, -1));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // An anonymous inner class, so it reads mNews of this activity directly.
        recyclerView.setAdapter(new RecyclerView.Adapter<NewsViewHolder>() {
            @Override
            public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new NewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_news, parent, false));
            }

            @Override
            public void onBindViewHolder(NewsViewHolder holder, int position) {
                News news = mNews.get(position);
                holder.mTitleTextView.setText(news.getTitle());
                // Shown as day.month.year hours:minutes, two digits each and a four-digit year.
                holder.mDateTextView.setText(SystemUtils.dateLongToString(news.getPublishUp(), "dd.MM.yyyy HH:mm"));
                // The text is HTML, rendered as styled text; a null text becomes an empty string
                // so fromHtml always gets a value.
                holder.mTextTextView.setText(Html.fromHtml(news.getFulltext() != null ? news.getFulltext() : ""));
                // Holders are recycled, so visibility is set in both branches; otherwise a reused
                // holder would keep the previous row's visibility and picture.
                if (TextUtils.isEmpty(news.getImage())) {
                    holder.mImageView.setVisibility(View.GONE);
                } else {
                    holder.mImageView.setVisibility(View.VISIBLE);
                    // Glide.with on the activity ties the load to this screen's lifecycle.
                    Glide.with(NewsActivity.this).load(news.getImage()).into(holder.mImageView);
                }
            }

            @Override
            public int getItemCount() {
                return mNews.size();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home; finish closes this screen
        // and returns to the one below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static so a holder keeps no reference to the activity; the four views are looked up once per
     * holder, not on every bind.
     */
    static class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView mTitleTextView;
        TextView mDateTextView;
        TextView mTextTextView;
        ImageView mImageView;

        NewsViewHolder(View itemView) {
            super(itemView);
            mTitleTextView = itemView.findViewById(R.id.titleTextView);
            mDateTextView = itemView.findViewById(R.id.dateTextView);
            mTextTextView = itemView.findViewById(R.id.textTextView);
            mImageView = itemView.findViewById(R.id.imageView);
        }
    }
}
