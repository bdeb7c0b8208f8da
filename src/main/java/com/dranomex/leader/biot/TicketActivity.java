/*
 * Shows the visitor's ticket for one exposition, whose id arrives as an intent extra. It loads the
 * exposition from the user's local database and draws its visitor code as an EAN-13 barcode across
 * the screen width. It fills the name, company, post and visitor-status labels, taking the status
 * from a code profile looked up by the code plus its computed check digit and the exposition id.
 * The ticket button opens a stored PDF through a FileProvider URI and falls back to the ticket web
 * address. Window brightness is forced to full while the activity is resumed and put back on
 * pause.
 */
package com.dranomex.leader.biot;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.dranomex.leader.biot.providers.CodeUserProfile;
import com.dranomex.leader.biot.providers.CodeUserProfileProvider;
import com.dranomex.leader.biot.providers.Directory;
import com.dranomex.leader.biot.providers.DirectoryProvider;
import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.providers.ExpositionProvider;
import com.dranomex.leader.biot.ui.TouchImageView;
import com.dranomex.leader.biot.userProfile.UserProfile;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.util.List;

public class TicketActivity extends BottomNavBarActivity {

    private static final String LOG_TAG = "TicketFragment";
    /**
     * Intent extra key holding the exposition id as a long; when it is absent the id stays -1.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";

    private Button mTicketButton;
    private TouchImageView mTouchImageView;
    private TextView mCompanyTextView;
    private TextView mFullNameTextView;
    private TextView mPostTextView;
    private TextView mVisitorStatusTextView;

    private UserProfile mUserProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ticket);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        // Tapping anywhere on the toolbar acts like the back button, not only the up arrow.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);

        // Non-null here because setSupportActionBar has just installed the toolbar.
        final ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        mTicketButton = findViewById(R.id.ticketButton);
        mTouchImageView = findViewById(R.id.touchImageView);

        mUserProfile = UserProfile.getInstance();
        // The database handle is keyed by the current user's guid, so each user reads their own
        // expositions.
        final DatabaseManager databaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        final ExpositionProvider expositionProvider = new ExpositionProvider(databaseManager.getDb(), AuxManager.getInstance(this).getDesiredLanguage());
        final Intent intent = getIntent();
        // -1 stays when there is no intent or no extra; if select then finds no exposition, the
        // else branch at the end finishes the activity at once.
        long expositionId = -1;
        if (intent != null) {
            expositionId = intent.getLongExtra(EXPOSITION_ID_BUNDLE_KEY, -1);
        }
        final Exposition exposition = expositionProvider.select(expositionId);

        if (exposition != null) {
            if (exposition.getVisitorCode() == null) {
                // placeholder visitor code when none is stored
                exposition.setVisitorCode("123456789012");
            }

            mTicketButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final File ticketFile = exposition.getTicketLocalFile(TicketActivity.this);

                        // If the file exists, the PDF viewer opens and returns. Otherwise, or when
                        // an exception here (no PDF viewer) stops it, control falls through to the
                        // ticket URL.
                        if (ticketFile != null && ticketFile.exists()) {

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The authority must match the FileProvider declared in the manifest,
                            // otherwise getUriForFile throws and control drops to the URL
                            // fallback.
                            Uri uri = FileProvider.getUriForFile(TicketActivity.this, "com.dranomex.leader.biot.provider", ticketFile);

                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            // Each app able to handle the intent gets read and write grants on the
                            // content URI.
                            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }

                            intent.setDataAndType(uri, "application/pdf");
                            startActivity(intent);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // no local ticket file or no viewer for it: open the ticket URL instead
                    try {
                        // A null URL, or no app to open it, throws here and is only logged, so the
                        // tap does nothing visible.
                        final String ticketUrl = exposition.getTicketUrl();
                        final Uri webpage = Uri.parse(ticketUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            setupBottomNavBar(exposition, databaseManager,
                    (BottomNavigationView) findViewById(R.id.bottomNavigationView),
                    null, R.id.navigation_about);

            supportActionBar.setTitle(getResources().getString(R.string.main_menu_item_ticket));

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            // Uri.encode leaves ASCII digits unchanged, so a numeric code reaches the writer as it
            // is.
            String finaldata = Uri.encode(exposition.getVisitorCode(), "utf-8");
            BitMatrix bm = null;

            try {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                // The barcode spans the full screen width in pixels at a fixed height of 320 px.
                int width = displaymetrics.widthPixels;
                Float realPixScreenWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
                realPixScreenWidth.intValue();
                int height = 320;

                // The loop below reads only the first width by height cells of this matrix.
                bm = multiFormatWriter.encode(finaldata, BarcodeFormat.EAN_13, width, height);

                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                // Each matrix cell becomes one pixel: set cells black, clear cells white.
                for (int i = 0; i < width; i++) {//width
                    for (int j = 0; j < height; j++) {//height
                        bitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK : Color.WHITE);
                    }
                }

                if (bitmap != null) {
                    mTouchImageView.setImageBitmap(bitmap);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_other), Toast.LENGTH_SHORT).show();
                }

                mVisitorStatusTextView = findViewById(R.id.visitorStatusTextView);
                mFullNameTextView = findViewById(R.id.fullNameTextView);
                mCompanyTextView = findViewById(R.id.companyTextView);
                mPostTextView = findViewById(R.id.postTextView);

                // EAN-13 check digit of the 12-digit code: positions count from the left, even
                // positions weigh 3, odd ones 1, and the digit tops the sum up to a multiple of
                // 10. Example: 400638133393 gives even sum 23 and odd sum 20, so 3*23+20 = 89, 89
                // % 10 = 9, check digit 10-9 = 1. A code shorter than 12 characters throws here
                // and the catch below skips all remaining labels.
                final String code = exposition.getVisitorCode();
                int sum_odd = 0;
                int sum_even = 0;
                int sum = 0;
                int calcCheckDigit = 0;
                for (int i = 12; i >= 1; i--) {
                    if (i % 2 == 0) {
                        sum_even += Character.getNumericValue(code.charAt(i - 1));
                    } else {
                        sum_odd += Character.getNumericValue(code.charAt(i - 1));
                    }
                }

                sum = 3 * sum_even + sum_odd;
                calcCheckDigit = sum % 10;

                // A sum already divisible by 10 keeps 0 rather than becoming 10.
                if (calcCheckDigit != 0)
                    calcCheckDigit = 10 - calcCheckDigit;

                final CodeUserProfileProvider codeUserProfileProvider = new CodeUserProfileProvider(databaseManager.getDb(), AuxManager.getInstance(this).getDesiredLanguage());
                final long expoId = exposition.getId();
                // The lookup key is the 13-digit code, a dash and the exposition id, e.g.
                // 4006381333931-5; the second argument is the intent's id narrowed to int.
                final CodeUserProfile codeUserProfile = codeUserProfileProvider.select(code + calcCheckDigit + "-" + expoId, Long.valueOf(expositionId).intValue());

                final DirectoryProvider directoryProvider = new DirectoryProvider(databaseManager.getDb(), AuxManager.getInstance(this).getDesiredLanguage());
                // With no profile there is no status lookup, and the status label is hidden.
                final Directory visitorStatus = codeUserProfile == null ? null : directoryProvider.select(codeUserProfile.getVisitorStatusId());

                if (visitorStatus != null) {
                    mVisitorStatusTextView.setText(visitorStatus.getTitle());
                } else {
                    mVisitorStatusTextView.setVisibility(View.GONE);
                }

                final String fullName = mUserProfile.getFullName();
                final String company = mUserProfile.getCompany();
                final String post = mUserProfile.getPost();

                // Each profile field is shown only when non-empty; otherwise its view is removed
                // from layout with GONE.
                if (!TextUtils.isEmpty(fullName)) {
                    mFullNameTextView.setText(fullName);
                    mFullNameTextView.setVisibility(View.VISIBLE);
                } else {
                    mFullNameTextView.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(company)) {
                    mCompanyTextView.setText(company);
                    mCompanyTextView.setVisibility(View.VISIBLE);
                } else {
                    mCompanyTextView.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(post)) {
                    mPostTextView.setText(post);
                    mPostTextView.setVisibility(View.VISIBLE);
                } else {
                    mPostTextView.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }
    }

    /**
     * Holds the window brightness saved in onResume so onPause can put it back.
     */
    float defaultBrightness = 128;

    @Override
    protected void onResume() {
        super.onResume();

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Saves the window's current brightness override before forcing the maximum of 1.0.
        defaultBrightness = params.screenBrightness;
        params.screenBrightness = 1;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onPause() {
        super.onPause();

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Restores the saved value so the window does not keep full brightness after leaving.
        params.screenBrightness = defaultBrightness;
        getWindow().setAttributes(params);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow closes the activity; every item, handled or not, reports true.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

}
