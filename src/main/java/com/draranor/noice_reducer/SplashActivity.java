/*
 * Shows a welcome screen while turning on crash reporting, initializing remote config and handing
 * its promo JSON to the ad controller. When not the task root, it forwards any intent data string
 * to the deep-link launcher and closes; otherwise it bumps the stored session count and opens the
 * navigation activity one second later, passing along any intent URI.
 */
package com.draranor.noice_reducer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager.newAdController.AdController;
import com.draranor.noice_reducer.activities.NavigationActivity;

import app.jalleria.DeepLinkLauncher;
import app.jalleria.PromoPurchaseHelper;
import promo.config.RemoteConfigRetriever;

public class SplashActivity extends AppCompatActivity {
    String deepLinkData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);

        // Remote config is initialized before loadAds, which reads the promo JSON from this same
        // retriever.
        RemoteConfigRetriever retriever = RemoteConfigRetriever.getInstance();
        retriever.initialize(this);
        loadAds();
        setContentView(R.layout.welcome_screen);



        // Other activities already sit below this one in its task, so the splash only passes on a
        // deep link and closes instead of starting navigation again.
        if (!isTaskRoot()) {
            if ((deepLinkData = getIntent().getDataString()) != null) {
                DeepLinkLauncher.openDeepLink(this, deepLinkData);
            }
            finish();
        } else {
            incrementLaunchCount();
            scheduleNavigation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void incrementLaunchCount() {
        try {
            // If either call throws, the exception is ignored and the stored count is not updated.
            int launchCount = PromoPurchaseHelper.getSessionCount(this);
            PromoPurchaseHelper.setSessionCount(this, ++launchCount);
        } catch (Exception e) {
            // do nothing
        }
    }

    private void scheduleNavigation() {
        // Schedule the function to run after the period
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openNavigationActivity();
            }
        }, 1000L); // Delay of 1 second
    }

    private void loadAds() {
        AdController.Companion
                .setPromoJson(this,
                        RemoteConfigRetriever.getInstance().getLanviTecJson(this));
    }

    private void openNavigationActivity() {

        Intent intent = new Intent(this, NavigationActivity.class);
        Uri data = getIntent().getData();
        if (data != null) {
            intent.putExtra("deep_link_uri", data.toString());
        }
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing back from navigation does
        // not return here.
        finish();
    }
}
