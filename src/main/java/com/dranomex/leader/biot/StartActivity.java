/*
 * Shows the splash screen and, after a one-second delay, routes the user onward. onCreate clears
 * the saved server token, shows the first stored image of type 1 as the background, and then calls
 * proceed, which runs on the main looper after 1000 ms. proceed sends the user to login when a
 * credential is blank or expositions have never been synchronized. Otherwise it starts a data sync
 * and opens either the single activated exposition or the exposition list. Each route ends in
 * finish, so the splash screen is not left on the back stack.
 */
package com.dranomex.leader.biot;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranomex.leader.biot.login.LoginActivity;
import com.dranomex.leader.biot.providers.DranomexParams;
import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.providers.ExpositionProvider;
import com.dranomex.leader.biot.providers.MobAppImage;
import com.dranomex.leader.biot.providers.MobAppImageProvider;
import com.dranomex.leader.biot.service.ServiceDranomexApi;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;

import java.util.ArrayList;

public class StartActivity extends LocalizedActivity {

    private AuxManager mAuxManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAuxManager = AuxManager.getInstance(this);
        // Passing null clears any stored server token on every launch, so a token from an earlier
        // session is not reused.
        mAuxManager.saveServerToken(null);

        setContentView(R.layout.activity_splashscreen);

        try {

            DatabaseManager dm = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());

            MobAppImageProvider mobAppImageProvider = new MobAppImageProvider(dm.getDb(), mAuxManager.getDesiredLanguage());

            // type id 1: splash screen images
            ArrayList<MobAppImage> splashscreenImages = mobAppImageProvider.selectByTypeId(1L);

            // With no splash image the layout keeps its default look, including the center image.
            if (splashscreenImages.size() > 0) {
                MobAppImage image = splashscreenImages.get(0);

                ImageView backgroundImageView = findViewById(R.id.backgroundImageView);
                ImageView centerImageView = findViewById(R.id.centerImageView);

                // Disk caching is off, so each launch decodes the local file again; the no_image
                // placeholder shows until it loads, and fitCenter scales the whole image to fit
                // inside the view.
                RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                        .load(image.getImageLocalFile(this, mAuxManager.getDesiredLanguage()))
                        .placeholder(R.drawable.no_image)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .fitCenter();

                requestBuilder.into(backgroundImageView);

                // The center image is hidden only when a custom background was applied.
                centerImageView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A failure while loading the image is only logged, so the app still reaches proceed.
            e.printStackTrace();
        }

        proceed();
    }

    public void proceed() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                DatabaseManager dm = null;
                // 0 means the data was synchronized before; 1 forces the login screen.
                int synchronizationStatus = 0;

                dm = DatabaseManager.getInstance(StartActivity.this, mUserProfile.getUserGuid());

                try {
                    DranomexParams params = new DranomexParams(dm.getDb());

                    // A missing last-update value means expositions were never fetched, for
                    // example on a fresh install, so the user must log in and sync first.
                    String lastUpdate = params.getParam("GET_EXPOSITIONS_LAST_UPDATE", null);
                    if (lastUpdate == null) {
                        synchronizationStatus = 1;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure reading the parameters is treated the same as never having
                    // synchronized.
                    synchronizationStatus = 1;
                }

                // Either blank credential or an unsynchronized database sends the user to login,
                // and the return skips the sync and the exposition routing below.
                if ((mUserProfile.getLogin().isEmpty() || mUserProfile.getPassword().isEmpty()) || synchronizationStatus != 0) {

                    startNewActivity(LoginActivity.class);
                    return;
                }

                ExpositionProvider expositionProvider = new ExpositionProvider(dm.getDb(), AuxManager.getInstance(StartActivity.this).getDesiredLanguage());

                final ArrayList<Exposition> expositions = expositionProvider.selectActivatedExpositionsAsManagerOrVisitor();

                // A failure to start the sync service is only logged, so routing still happens.
                try {
                    startService(new Intent(StartActivity.this, ServiceDranomexApi.class)
                            .putExtra("COMMAND_NAME", "SYNC_DATA"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Zero or several activated expositions open the list. Exactly one skips the list
                // and opens MainActivity with that exposition's id as a Long extra.
                if (expositions.size() != 1) {
                    startNewActivity(ExpositionsActivity.class);

                } else {
                    StartActivity.this.startActivity(new Intent(StartActivity.this, MainActivity.class)
                            .putExtra("exposition_id", Long.valueOf(expositions.get(0).getId())));

                    // finish removes the splash screen; unlike startNewActivity, this path adds no
                    // task flags.
                    finish();
                }
            }
        }, 1000);
    }

    /**
     * Opens cls with the CLEAR_TOP and NEW_TASK flags and then finishes this activity, so going
     * back from the target does not return to the splash screen.
     */
    void startNewActivity(Class<?> cls) {
        Intent intent = new Intent(StartActivity.this, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        finish();
    }
}
