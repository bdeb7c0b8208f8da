package com.dranomex.leader.biot;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.dranomex.leader.biot.providers.Attach;
import com.dranomex.leader.biot.providers.Company;
import com.dranomex.leader.biot.providers.CompanyProvider;
import com.dranomex.leader.biot.providers.ItemCard;
import com.dranomex.leader.biot.providers.ItemProvider;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;

/**
 * One material (item): image, title, company, text and its attached files, each opened in the
 * browser. Extra "itemId" (long); closes when the item is not found.
 */
public class ItemDetailsActivity extends LocalizedActivity {
    public static final String ITEM_ID_BUNDLE_KEY = "itemId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String lang = AuxManager.getInstance(this).getDesiredLanguage();
        DatabaseManager databaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        ItemCard itemCard = new ItemProvider(databaseManager.getDb(), lang)
                .selectById(getIntent().getLongExtra(ITEM_ID_BUNDLE_KEY, -1));
        if (itemCard == null) {
            finish();
            return;
        }

        String title = ItemsAdapter.getTitleLocalized(itemCard, lang);
        getSupportActionBar().setTitle(Html.fromHtml(title));
        ((TextView) findViewById(R.id.titleTextView)).setText(Html.fromHtml(title));

        TextView companyTextView = findViewById(R.id.companyTextView);
        Company company = new CompanyProvider(databaseManager.getDb(), lang).select(itemCard.getCompanyId());
        if (company != null && !TextUtils.isEmpty(company.getNameLocalized())) {
            companyTextView.setText(Html.fromHtml(company.getNameLocalized()));
        } else {
            companyTextView.setVisibility(View.GONE);
        }

        TextView fulltextTextView = findViewById(R.id.fulltextTextView);
        String fulltext = "en".equalsIgnoreCase(lang) ? itemCard.getFulltextEn() : itemCard.getFulltext();
        if (!TextUtils.isEmpty(fulltext)) {
            fulltextTextView.setText(Html.fromHtml(fulltext.replace("\n", "<br/>")));
        } else {
            fulltextTextView.setVisibility(View.GONE);
        }

        ImageView imageView = findViewById(R.id.imageView);
        if (!TextUtils.isEmpty(itemCard.getImage())) {
            Glide.with(this).load(ItemsAdapter.getImageUrl(this, itemCard.getImage()))
                    .placeholder(R.drawable.no_image)
                    .fitCenter()
                    .into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        LinearLayout attachesLinearLayout = findViewById(R.id.attachesLinearLayout);
        for (final Attach attach : itemCard.getAttaches()) {
            Button button = new Button(this);
            String attachTitle = "en".equalsIgnoreCase(lang) && !TextUtils.isEmpty(attach.getTitleEn()) ? attach.getTitleEn() : attach.getTitle();
            button.setText(TextUtils.isEmpty(attachTitle) ? attach.getFilename() : attachTitle);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ItemsAdapter.getImageUrl(ItemDetailsActivity.this, attach.getLink()))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            attachesLinearLayout.addView(button);
        }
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
