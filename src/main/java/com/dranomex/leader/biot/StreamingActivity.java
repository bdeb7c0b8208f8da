/*
 * Displays one broadcast inside a WebView, reading it from the local database by the id passed in
 * the intent. onCreate checks the id and the record and finishes at once when either is missing.
 * It then sets the toolbar title, configures the WebView and calls loadStreaming. loadStreaming
 * loads the broadcast's localized link either as a URL or as inline HTML. The progress bar stays
 * visible until the WebViewClient reports that the page has finished loading.
 */
package com.dranomex.leader.biot;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dranomex.leader.biot.providers.Broadcast;
import com.dranomex.leader.biot.providers.BroadcastProvider;
import com.dranomex.leader.biot.utils.DatabaseManager;

public class StreamingActivity extends LocalizedActivity {

    /**
     * Intent extra key that holds the broadcast id as a long.
     */
    public static final String BROADCAST_ID_BUNDLE_KEY = "broadcastId";
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";
    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Set once in onCreate before loadStreaming runs; loadStreaming relies on it being non-null.
     */
    private Broadcast mBroadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streaming);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();

        Intent intent = getIntent();
        // -1 marks a missing id, so a null intent and an absent extra both lead to finish below.
        long broadcastId = -1;
        if (intent != null) {
            broadcastId = intent.getLongExtra(BROADCAST_ID_BUNDLE_KEY, -1);
        }

        if (broadcastId < 0) {
            finish();
            return;
        }

        DatabaseManager databaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());

        BroadcastProvider broadcastProvider = new BroadcastProvider(databaseManager.getDb(), mDesiredLanguage);
        // A null result means no stored broadcast has that id, which also closes the screen.
        mBroadcast = broadcastProvider.selectByInternal(broadcastId);

        if (mBroadcast == null) {
            finish();
            return;
        }

        if (supportActionBar != null) {
            supportActionBar.setTitle(mBroadcast.getLocalizedName());
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        mWebView = findViewById(R.id.webView);
        mProgressBar = findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.VISIBLE);

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript starts disabled here; loadStreaming turns it on just before loading the
        // content.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        // A wide viewport together with overview mode lets a wide page zoom out to fit the screen
        // width.
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom works while the on-screen zoom buttons stay hidden.
        webSettings.setDisplayZoomControls(false);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the spinner, which was shown in onCreate and again in loadStreaming, once
                // a page load completes.
                mProgressBar.setVisibility(View.GONE);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView follow every link itself, so navigation stays
                // inside this screen instead of opening another app.
                return false;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient());

        // Lets embedded audio or video start without a tap, so a stream can play as soon as it
        // loads.
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        loadStreaming();
    }

    private void loadStreaming() {

        try {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // The link holds either a web address or an HTML snippet; the check below tells them
            // apart.
            String link = mBroadcast.getLinkLocalized();

            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            // With no link nothing is loaded and the progress bar keeps the visible state set in
            // onCreate.
            if (link == null) {
                return;
            }

            // Only text that starts exactly with "http" (which also covers "https") is loaded as a
            // URL. Anything else, such as an embed snippet, is rendered as UTF-8 HTML with a null
            // base URL.
            if (link.indexOf("http") == 0) {
                mWebView.loadUrl(link);
            } else {
                mWebView.loadDataWithBaseURL(null, link, "text/html", "UTF-8", null);
            }
            mProgressBar.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returning true marks every menu selection as handled, but only the home arrow closes the
        // screen.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
