// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served): each logged
// event is written to the Android log (tag "FirebaseAnalytics") with its parameters; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /**
     * Event names and parameters are not checked here, unlike Firebase Analytics, which drops
     * events with invalid or reserved names.
     */
    public synchronized void logEvent(String name, Bundle params) {
        if (!collectionEnabled)
            return;
        StringBuilder text = new StringBuilder(name).append(" {");
        if (params != null) {
            String sep = "";
            for (String key : params.keySet()) {
                text.append(sep).append(key).append('=').append(params.get(key));
                sep = ", ";
            }
        }
        Log.i(TAG, text.append('}').toString());
    }
}
