/*
 * Shows one company's details within one exposition and reports what the user did back to the
 * screen that opened it. onCreate reads the company id, list position, exposition id and space
 * number from the intent, loads the company and finishes at once if none is found, then loads the
 * exhibitor record. After that, loadData fills the views and builds the persons list, the gallery
 * grid and the rubricator chip groups. Toggling the favorite box writes or deletes a FavComp row,
 * starts an upload and sets result code 901 with the new state. The map link and the FAB instead
 * finish with RESULT_OK carrying either map_exhibitor_id or create_new_meet. Adding a person to
 * the address book may wait for WRITE_CONTACTS, so the clicked person is kept until the permission
 * callback arrives.
 */
package com.dranomex.leader.biot;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranomex.leader.biot.fragments.CompanyPersonsAdapter;
import com.dranomex.leader.biot.fragments.SpeakerDetailsFragment;
import com.dranomex.leader.biot.menu.MainMenuItemType;
import com.dranomex.leader.biot.providers.CodeUserProfile;
import com.dranomex.leader.biot.providers.CompGalleryProvider;
import com.dranomex.leader.biot.providers.Company;
import com.dranomex.leader.biot.providers.CompanyPerson;
import com.dranomex.leader.biot.providers.CompanyProvider;
import com.dranomex.leader.biot.providers.Directory;
import com.dranomex.leader.biot.providers.DirectoryProvider;
import com.dranomex.leader.biot.providers.Exhibitor;
import com.dranomex.leader.biot.providers.ExhibitorProvider;
import com.dranomex.leader.biot.providers.ExpositionProvider;
import com.dranomex.leader.biot.providers.FavComp;
import com.dranomex.leader.biot.providers.FavCompProvider;
import com.dranomex.leader.biot.providers.Gallery;
import com.dranomex.leader.biot.providers.RubricatorProvider;
import com.dranomex.leader.biot.service.ServiceDranomexApi;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;

public class CompanyDetailsActivity extends BottomNavBarActivity {

    private static final String LOG_TAG = "CompanyDetailsDialog";

    /**
     * Used to read the requested company from the launching intent and also to name the company in
     * the result sent back after a favorite toggle.
     */
    public static final String COMPANY_ID_JSON_KEY = "company_id";
    public static final String SPACE_NUMBER_BUNDLE_KEY = "space_number";
    private String mSpaceNumber;
    /**
     * The list position is passed through unchanged into the favorite result so the opener can
     * update the right row; it is -1 when the extra is absent.
     */
    public static final String COMPANY_POSITION_JSON_KEY = "company_position";
    /**
     * Scopes the exhibitor lookup, the favorite state, the rubricator list and the bottom
     * navigation; it is -1 when the extra is missing.
     */
    public static final String EXPOSITION_ID_JSON_KEY = "exposition_id";
    public static final String IS_FAVORITE_STATE = "is_favorite";
    /**
     * Set as the result on every favorite toggle. A later map or FAB tap replaces it with
     * RESULT_OK, because only the last setResult before finishing reaches the opener.
     */
    public static final int COMPANY_CHANGED_RESULT_CODE = 901;
    public static final String HIDE_BOTTOM_BAR = "hide_bottom_bar";

    private long mExpositionId = -1L;
    private long mCompanyId = -1L;
    /**
     * Package-private so that CompanyCatalogClickListener can read the company id. Once onCreate
     * passes its null check, this field is non-null for the rest of the activity.
     */
    Company mCompany;
    private int mCompanyPosition;
    private DatabaseManager mDatabaseManager;
    private CompanyProvider mCompanyProvider;
    private Exhibitor mExhibitor;
    private CodeUserProfile mCodeUserProfile;
    private CheckBox mFavoriteCheckBox;
    private TextView mSpaceNumberTextView;
    private TextView mCompanyNameTextView;
    private TextView mCompanyDescriptionTextView;
    private Button mMoreButton;
    private TextView mShowOnMapTextView;
    private TextView mWebsiteTextView;
    private TextView mEmailTextView;
    private TextView mContactsTextView;
    private Button mShowOnMapButton;
    private RecyclerView mPersonsRecyclerView;
    private ProgressBar mProgressBar;

    private View mWebsiteContainer;
    private View mEmailContainer;
    private View mShowOnMapContainer;

    private Button mMatchmakingButton;
    private LinearLayout mRubricatorsLinearLayout;
    private RecyclerView mCompGalleryRecyclerView;

    private ImageView mLogoImageView;

    /**
     * Kept across a permission request so that onRequestPermissionsResult knows which person to
     * add once access is granted.
     */
    private CompanyPerson mLastClickedCompanyPerson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // A tap anywhere on the toolbar goes back, while the navigation icon set below calls
        // finish directly.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        mCompanyId = 0;
        if (getIntent() != null) {
            // Each missing extra falls back to -1, or to null for the space number. A company id
            // that selects nothing makes the check below close the screen.
            mCompanyId = getIntent().getLongExtra(COMPANY_ID_JSON_KEY, -1);
            mCompanyPosition = getIntent().getIntExtra(COMPANY_POSITION_JSON_KEY, -1);
            mExpositionId = getIntent().getLongExtra(EXPOSITION_ID_JSON_KEY, -1);
            mSpaceNumber = getIntent().getStringExtra(SPACE_NUMBER_BUNDLE_KEY);
        }

        // Opens the database for the current user's guid. Every provider in this class reads
        // through this one instance.
        mDatabaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        mMatchmakingButton = findViewById(R.id.matchmakingButton);
		mMatchmakingButton.setVisibility(View.GONE);
        mCompanyProvider = new CompanyProvider(mDatabaseManager.getDb(), AuxManager.getInstance(this).getDesiredLanguage());
        mCompany = mCompanyProvider.select(mCompanyId);
        // The early return comes before any views are looked up, so no later step runs for a
        // missing company.
        if (mCompany == null) {
            finish();
            return;
        }
        // Supplies the scheme position for the map link and the company id used by showMap. Null
        // when the company has no stand in this exposition.
        mExhibitor = new ExhibitorProvider(mDatabaseManager.getDb(), AuxManager.getInstance(this).getDesiredLanguage()).select(mExpositionId, mCompanyId);

        mWebsiteContainer = findViewById(R.id.websiteContainer);
        mEmailContainer = findViewById(R.id.emailContainer);
        mShowOnMapContainer = findViewById(R.id.showOnMapContainer);
        mSpaceNumberTextView = findViewById(R.id.spaceNumberTextView);
        mCompanyNameTextView = findViewById(R.id.companyNameTextView);
        mCompanyDescriptionTextView = findViewById(R.id.companyDescriptionTextView);
        mLogoImageView = findViewById(R.id.logoImageView);
        mMoreButton = findViewById(R.id.moreButton);
        mShowOnMapTextView = findViewById(R.id.showOnMapTextView);
        mWebsiteTextView = findViewById(R.id.websiteTextView);
        mEmailTextView = findViewById(R.id.emailTextView);
        mContactsTextView = findViewById(R.id.contactsTextView);
        mProgressBar = findViewById(R.id.progressBar);
        mPersonsRecyclerView = findViewById(R.id.personsRecyclerView);
        mShowOnMapButton = findViewById(R.id.showOnMapButton);
        mRubricatorsLinearLayout = findViewById(R.id.rubricatorsLinearLayout);
        mCompGalleryRecyclerView = findViewById(R.id.compGalleryRecyclerView);

        getSupportActionBar().setTitle(mCompany.getNameLocalized());
        toolbar.setTitle(Html.fromHtml(mCompany.getNameLocalized()));

        // loadData must run after the views above are found and after mExhibitor is set, because
        // it fills those views and decides from the exhibitor whether the map link appears.
        loadData();

        mFavoriteCheckBox = findViewById(R.id.checkBox);
        // The stored state is applied before the listener is attached, so showing the screen
        // neither flips the favorite nor triggers an upload.
        mFavoriteCheckBox.setChecked(mCompany.isFavorite(mExpositionId));
        mFavoriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // toggleFavorite flips the in-memory state while isChecked decides the database
                // row. The two stay in step because the listener fires only on real changes of the
                // box.
                mCompany.toggleFavorite(mExpositionId);

                // save FavComp
                FavCompProvider favCompProvider = new FavCompProvider(mDatabaseManager.getDb(),
                        AuxManager.getInstance(CompanyDetailsActivity.this).getDesiredLanguage());
                if (isChecked) {
                    favCompProvider.replace(new FavComp(mExpositionId, mCompany.getId()));
                } else {
                    favCompProvider.deleteByCompanyId(mExpositionId, mCompany.getId());
                }
                try {
                    // The upload service is asked to push local data. If it cannot be started, the
                    // error is only printed and the local favorite change stays in place.
                    Intent uploadIntent = new Intent(CompanyDetailsActivity.this, ServiceDranomexApi.class)
                            .putExtra("COMMAND_NAME", "UPLOAD_DATA");
                    startService(uploadIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The result is built after the toggle, so IS_FAVORITE_STATE carries the new state
                // and not the old one.
                Intent intent = new Intent();
                intent.putExtra(COMPANY_ID_JSON_KEY, mCompany.getId());
                intent.putExtra(IS_FAVORITE_STATE, mCompany.isFavorite(mExpositionId));
                intent.putExtra(COMPANY_POSITION_JSON_KEY, mCompanyPosition);
                setResult(COMPANY_CHANGED_RESULT_CODE, intent);
            }
        });

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationView);
        try {
            bottomNavigationView.setSelectedItemId(R.id.navigation_exhibitors);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passes the exposition loaded by mExpositionId so the bottom bar shows that exposition's
        // items with the exhibitors entry marked.
        MainActivity.setupBottomNavigationItems(new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(this).getDesiredLanguage()).select(mExpositionId),
                mDatabaseManager, this, bottomNavigationView, this, this, MainMenuItemType.EXHIBITORS);

        findViewById(R.id.fabImageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only signals the opener to create a meeting and then closes; this screen creates
                // nothing itself.
                Intent data = new Intent();
                data.putExtra("create_new_meet", true);
                setResult(RESULT_OK, data);
                finish();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {
            // An empty grant array, as from a cancelled request, throws here and is swallowed by
            // the catch. When access has just been granted, checkAddrBookPermissions returns true
            // without asking again, and the remembered person is added.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && mLastClickedCompanyPerson != null) {
                if (checkAddrBookPermissions(this)) {
                    addCompanyPersonToAddrBook(mLastClickedCompanyPerson);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when WRITE_CONTACTS is already granted. Otherwise, on API 23 and up, it
     * requests the permission with request code 0 and returns false, and the answer arrives later
     * in onRequestPermissionsResult.
     */
    public boolean checkAddrBookPermissions(Activity activity) {

        int hasContactsPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS);

        if (hasContactsPermission != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // если мы запрашивали разрешение 2 и более раз и сказали никогда
            // не спрашивать, то dontAskPermission станет true
            boolean dontAskPermission = !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS);

            if (dontAskPermission) {
                requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 0);
            } else {
                // запрос разрешения
                requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 0);
            }

            // False tells the caller to wait for the permission callback rather than write
            // contacts now.
            return false;
        }

        return true;
    }

    private void loadData() {
        try {
            // The host is used as a prefix for logo paths that are not absolute addresses.
            String host = AuxManager.getInstance(this).getApiHost();

            String imageURL = mCompany.getImage();
            String companyLogo = mCompany.getLogo();

            if (imageURL != null && !imageURL.toLowerCase().startsWith("http://")) {
                imageURL.toLowerCase().startsWith("https://");
            }

            if (companyLogo != null && !companyLogo.toLowerCase().startsWith("http://")) {
                companyLogo.toLowerCase().startsWith("https://");
            }

            String logo = mCompany.getLogo();
            if (!TextUtils.isEmpty(logo)) {
                if (logo.toLowerCase().startsWith("http://") || logo.toLowerCase().startsWith("https://")) {
                    Glide.with(this).load(logo).
                            fitCenter().
                            into(mLogoImageView);
                } else {
                    Glide.with(this).load(host + logo)
                            .fitCenter().
                            into(mLogoImageView);
                }
                mLogoImageView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the logo's space in the layout when there is no
                // logo.
                mLogoImageView.setVisibility(View.INVISIBLE);
            }

            String descr = mCompany.getDescriptionLocalized();

            if (!TextUtils.isEmpty(descr)) {
                // HTML collapses plain newlines, so each one becomes a <br/> to keep the paragraph
                // breaks after Html.fromHtml.
                String formattedDescr = descr.replace("\n", "<br/>");
                mCompanyDescriptionTextView.setText(Html.fromHtml(formattedDescr));
                mCompanyDescriptionTextView.setVisibility(View.VISIBLE);
            } else {
                mCompanyDescriptionTextView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mCompany.getNameLocalized())) {
                mCompanyNameTextView.setText(Html.fromHtml(mCompany.getNameLocalized()));
                mCompanyNameTextView.setVisibility(View.VISIBLE);
            } else {
                mCompanyNameTextView.setVisibility(View.GONE);
            }
            // The space number comes from the launching intent, not from the database, so it is
            // shown only when the opener supplied it.
            if (!TextUtils.isEmpty(mSpaceNumber)) {
                mSpaceNumberTextView.setText(mSpaceNumber);
                mSpaceNumberTextView.setVisibility(View.VISIBLE);
            } else {
                mSpaceNumberTextView.setVisibility(View.GONE);
            }
            mShowOnMapButton.setVisibility(View.GONE);
            // The map link needs an exhibitor with a scheme position. Without one, the container
            // is hidden and the space number gets no click handler.
            if (mExhibitor == null || TextUtils.isEmpty(mExhibitor.getSchemePos())) {
                mShowOnMapContainer.setVisibility(View.GONE);
            } else {

                mSpaceNumberTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMap();
                    }
                });
                String showOnMapText = getResources().getString(R.string.exhibitor_show_on_map);
                // With a space number of "B12", for example, the label becomes the map text
                // followed by ", B12".
                if (!TextUtils.isEmpty(mSpaceNumber)) {
                    showOnMapText += ", " + mSpaceNumber;
                }
                SpannableString spanString = new SpannableString(showOnMapText);
                spanString.setSpan(new UnderlineSpan(), 0, showOnMapText.length(), 0);
                mShowOnMapTextView.setText(spanString);
                mShowOnMapContainer.setVisibility(View.VISIBLE);
                mShowOnMapContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMap();
                    }
                });
            }

            // A description longer than 5 lines is cut to 3 lines; otherwise More is hidden. Line
            // counts depend on layout, so the posted runnable and the one-shot layout listener
            // below check again once the text is measured, showing More only while lines exceed
            // max lines.
            if (mCompanyDescriptionTextView.getLineCount() > 5) {
                mCompanyDescriptionTextView.setMaxLines(3);
            } else {
                mMoreButton.setVisibility(View.GONE);
            }
            mCompanyDescriptionTextView.post(new Runnable() {
                @Override
                public void run() {
                    if (mCompanyDescriptionTextView.getLineCount() > mCompanyDescriptionTextView.getMaxLines()) {
                        mMoreButton.setVisibility(View.VISIBLE);
                    } else {
                        mMoreButton.setVisibility(View.GONE);
                    }
                }
            });

            mCompanyDescriptionTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the check runs after the first layout
                    // pass only and not after every later one.
                    mCompanyDescriptionTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mCompanyDescriptionTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCompanyDescriptionTextView.getLineCount() > mCompanyDescriptionTextView.getMaxLines()) {
                                mMoreButton.setVisibility(View.VISIBLE);
                            } else {
                                mMoreButton.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });

            mMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With a single value, the animator starts from the current maxLines and ends
                    // at the full line count, for example from 3 to 12 over 300 ms. The button
                    // then hides because the text is fully shown.
                    ObjectAnimator anim = ObjectAnimator.ofInt(mCompanyDescriptionTextView, "maxLines", mCompanyDescriptionTextView.getLineCount());
                    anim.setDuration(300).start();
                    view.setVisibility(View.GONE);
                }
            });

            if (!TextUtils.isEmpty(mCompany.getWebsite())) {
                mWebsiteTextView.setText(mCompany.getWebsite());
                mWebsiteContainer.setVisibility(View.VISIBLE);
            } else {
                mWebsiteContainer.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mCompany.getEmail())) {
                mEmailTextView.setText(mCompany.getEmail());
                mEmailContainer.setVisibility(View.VISIBLE);
            } else {
                mEmailContainer.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mCompany.getContactsLocalized())) {
                // The HTML is converted back to plain text with toString, which drops the markup
                // but keeps line breaks. trim removes the break left at either end.
                String contacts = mCompany.getContactsLocalized().replace("\n", "<br/>");
                mContactsTextView.setText(Html.fromHtml(contacts).toString().trim());
            } else {
                mContactsTextView.setVisibility(View.GONE);
            }

            // All three run inside the same try, so an exception in one skips the ones after it; a
            // gallery failure, for example, leaves the rubricators unbuilt.
            setupRecyclerView();
            setupCompGallery();
            setupRubricators();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupRubricators() {

        // Clearing first keeps a repeated call from adding duplicate category groups.
        mRubricatorsLinearLayout.removeAllViews();


        String lang = AuxManager.getInstance(this).getDesiredLanguage();
        RubricatorProvider rubricatorProvider = new RubricatorProvider(mDatabaseManager.getDb(), lang);
        ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), lang);
        // The exposition keeps its rubricator ids as a comma list. Empty pieces are skipped and
        // order is kept, so "4,,7," becomes {4, 7}, while a non-numeric piece throws and ends up
        // in loadData's catch.
        String[] rubIds = expositionProvider.select(mExpositionId).getRubricators().split(",");
        LinkedHashSet<Long> ids = new LinkedHashSet<>();
        for (String id : rubIds) {
            if (!TextUtils.isEmpty(id)) {
                ids.add(Long.valueOf(id));
            }
        }

        // Maps each rubricator, limited to this exposition's ids, to the item ids this company has
        // selected in it. An empty map hides the whole section.
        HashMap<Long, HashSet<Long>> rubricatorIdsWithCompIds = rubricatorProvider.selectByCompanyId(mCompanyId, ids);
        if (rubricatorIdsWithCompIds.size() == 0) {
            mRubricatorsLinearLayout.setVisibility(View.GONE);
            return;
        }
        mRubricatorsLinearLayout.setVisibility(View.VISIBLE);

        DirectoryProvider directoryProvider = new DirectoryProvider(mDatabaseManager.getDb(), lang);
        Directory directory;

        int categoryTitleId = 13211;

        for (Map.Entry<Long, HashSet<Long>> entry : rubricatorIdsWithCompIds.entrySet()) {
            if (entry.getKey() == 0) {
                continue;
            }
            directory = directoryProvider.select(entry.getKey());

            // Only the items the company chose are loaded. A category that yields none is skipped
            // so no header appears without chips.
            ArrayList<Directory> filteredParams = directoryProvider.selectAllFromCategory(entry.getKey(), "_id", entry.getValue());
            if (filteredParams.size() == 0) {
                continue;
            }

            TextView categoryTextView = new TextView(this);
            categoryTextView.setText(directory.getTitle(lang));

            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams innerPanelLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            float d = 8;
            // Converts 8 dp to pixels for the gap under each chip group, for example 24 px on a
            // display with density 3.
            innerPanelLayoutParams.bottomMargin = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, d, getResources().getDisplayMetrics())).intValue();
            categoryTextView.setLayoutParams(textLayoutParams);
            categoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            categoryTextView.setTextColor(Color.parseColor("#000000"));
            categoryTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mRubricatorsLinearLayout.addView(categoryTextView);

            ChipGroup innerPanel = new ChipGroup(this);

            // Each chip group gets the next id counting up from the fixed start value, one per
            // shown category.
            innerPanel.setId(categoryTitleId++);
            innerPanel.setLayoutParams(innerPanelLayoutParams);

            // chip ids start over for every group
            int paramId = 129830;

            for (Directory filteredParam: filteredParams) {
                Chip chip = new Chip(this);
                chip.setId(paramId++);
                chip.setText(filteredParam.getLeveledTitle(lang));

                chip.setChipBackgroundColorResource(R.color.readQrSecondaryButtonBackgroundColor);
                chip.setCloseIconVisible(false);
                chip.setTextColor(Color.parseColor("#000000"));
                chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                chip.setChipCornerRadius(getResources().getDimension(R.dimen.defaultCornerRadius));

                innerPanel.addView(chip);
            }
            mRubricatorsLinearLayout.addView(innerPanel);

        }
    }

    private void showMap() {
        Intent data = new Intent();
        // Reached only through listeners set up when mExhibitor is non-null. The opener receives
        // the exhibitor's company id and handles showing the map.
        data.putExtra("map_exhibitor_id", mExhibitor.getCompanyId());
        setResult(RESULT_OK, data);
        finish();
    }

    private void setupCompGallery() {
        CompGalleryProvider compGalleryProvider = new CompGalleryProvider(mDatabaseManager.getDb(), AuxManager.getInstance(this).getDesiredLanguage());
        ArrayList<Gallery> gallery = compGalleryProvider.selectByCompId(mCompanyId);
        // Lays the gallery out in 3 columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mCompGalleryRecyclerView.setLayoutManager(layoutManager);
        mCompGalleryRecyclerView.setHasFixedSize(true);
        // The decoration is added only once, so a repeated setup does not stack extra margins.
        if (mCompGalleryRecyclerView.getItemDecorationCount() == 0) {
            mCompGalleryRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    int itemPosition = parent.getChildAdapterPosition(view);
                    if (parent.getAdapter() == null) {
                        return;
                    }
                    int itemCount = parent.getAdapter().getItemCount();

                    // Gives every item 8 dp on each side, which puts 16 dp between neighbouring
                    // images.
                    float d = 8;
                    int px = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            d, getResources().getDisplayMetrics())).intValue();
                    outRect.left = px;
                    outRect.right = px;
                    outRect.top = px;
                    outRect.bottom = px;
                }
            });
        }
        GalleryViewAdapter adapter = new GalleryViewAdapter(this, gallery,
                new GalleryViewAdapter.CallbackListener() {
                    @Override
                    public void onClick(int position) {
                        // The image viewer gets the company id, the tapped index and the user
                        // guid, so it can load the same gallery for itself and open it at that
                        // image.
                        Intent intent = new Intent(CompanyDetailsActivity.this, ImageUrlActivity.class);
                        intent.putExtra("title", mCompany.getNameLocalized());
                        intent.putExtra("index", position);
                        intent.putExtra("compId", mCompanyId);
                        intent.putExtra("userGuid", mUserProfile.getUserGuid());
                        startActivity(intent);
                    }
                });
        mCompGalleryRecyclerView.setAdapter(adapter);
    }

    private void setupRecyclerView() {
        mPersonsRecyclerView.setLayoutManager(
				new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        ArrayList<CompanyPerson> persons = mCompany.getCompanyPersons();


        CompanyPersonsAdapter adapter = new CompanyPersonsAdapter(this, persons, new CompanyPersonsAdapter.CompanyPersonListener() {
            @Override
            public void onCompanyPersonAddToAddrBookClicked(CompanyPerson companyPerson) {

                // The person is stored before the permission check so that, if a request is
                // needed, the callback can still add this person.
                mLastClickedCompanyPerson = companyPerson;
                if (checkAddrBookPermissions(CompanyDetailsActivity.this)) {
                    addCompanyPersonToAddrBook(companyPerson);

                }

            }
        });
        mPersonsRecyclerView.setAdapter(adapter);
    }

    private void addCompanyPersonToAddrBook(CompanyPerson companyPerson) {

        String email = companyPerson.getEmail();
        String company = mCompany.getNameLocalized();

        String fullName = companyPerson.getFullName();
        String post = companyPerson.getPost();
        String phone = companyPerson.getPhone();
        String mobilePhone = companyPerson.getMobilePhone();

        // Argument order matters here: the mobile phone comes before the email, and the office
        // phone comes after the post.
        SpeakerDetailsFragment.addToAddressBook(CompanyDetailsActivity.this,
                fullName, mobilePhone, email, company, post, phone, true, true, true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_back, menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item does anything, yet true is returned for every item, so all menu
        // selections are consumed here.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
        }
        return true;
    }

    @Override
    public void finish() {
        // Every exit through finish, including showMap, the FAB and the early exit in onCreate,
        // plays the fade-out animation after closing.
        super.finish();
        MeetExtActivity.setFadeOutAnimation(this);
    }
}
