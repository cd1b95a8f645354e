/*
 * Sets up app-wide services once when the process starts: Firebase is initialized first, then
 * preferences, messaging and analytics event logging, crash and analytics collection, the ad
 * controller, and finally billing. onCreate fixes this order so that Firebase exists before the
 * later Firebase calls run.
 */
package com.draranor.noice_reducer;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.draranor.audio_video_manager.newAdController.AdController;

import billing.BillingRepository;

import app.media.AppPrefs;

import app.jalleria.AnalyticsEvents;


public class CustomApplication extends Application {
    private void initAds() {
        AdController.Companion.init(getApplicationContext());
    }

    private void enableCrashlyticsAndAnalytics() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
    }

    private void initConfig() {
        AppPrefs.Companion.init(this);
    }

    private void initMessaging() {
        // Any exception from messaging or analytics setup is swallowed, so start-up still goes on
        // to crash reporting, ads and billing.
        try {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            AnalyticsEvents.initAnalytics(this);
            AnalyticsEvents.logAllEvent();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        initConfig();
        initMessaging();
        enableCrashlyticsAndAnalytics();
        initAds();
        BillingRepository.getInstance().init(this, false);
    }
}
