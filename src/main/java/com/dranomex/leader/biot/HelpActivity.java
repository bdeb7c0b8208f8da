package com.dranomex.leader.biot;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.providers.Faq;
import com.dranomex.leader.biot.providers.FaqProvider;
import com.dranomex.leader.biot.utils.DatabaseManager;

import java.util.ArrayList;

/**
 * The FAQ: the common entries (type 0) and those of extra "type_id" (1 visitors, 2 managers), as
 * question and answer in the user's language.
 */
public class HelpActivity extends LocalizedActivity {
    public static final String TYPE_ID_BUNDLE_KEY = "type_id";

    private ArrayList<Faq> mFaqs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.main_menu_item_help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DatabaseManager databaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        mFaqs = new FaqProvider(databaseManager.getDb(), mDesiredLanguage)
                .selectAll(getIntent().getIntExtra(TYPE_ID_BUNDLE_KEY, 1));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerView.Adapter<FaqViewHolder>() {
            @Override
            public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new FaqViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_faq, parent, false));
            }

            @Override
            public void onBindViewHolder(FaqViewHolder holder, int position) {
                Faq faq = mFaqs.get(position);
                holder.mTitleTextView.setText(Html.fromHtml(faq.getLocalizedTitle(mDesiredLanguage)));
                holder.mFaqTextView.setText(Html.fromHtml(faq.getLocalizedFaq(mDesiredLanguage)));
            }

            @Override
            public int getItemCount() {
                return mFaqs.size();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    static class FaqViewHolder extends RecyclerView.ViewHolder {
        TextView mTitleTextView;
        TextView mFaqTextView;

        FaqViewHolder(View itemView) {
            super(itemView);
            mTitleTextView = itemView.findViewById(R.id.titleTextView);
            mFaqTextView = itemView.findViewById(R.id.faqTextView);
        }
    }
}
