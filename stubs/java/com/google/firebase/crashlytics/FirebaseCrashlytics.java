// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served): keeps what
// it is given in memory and writes every record to the Android log (tag "FirebaseCrashlytics"),
// nothing is sent anywhere.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private boolean collectionEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void log(String message) {
        Log.i(TAG, "log: " + message);
    }

    /** A recorded exception is logged together with the custom keys set so far. */
    public synchronized void recordException(Throwable throwable) {
        if (collectionEnabled)
            Log.w(TAG, "recordException (keys " + customKeys + ")", throwable);
    }

    public void setCustomKey(String key, String value) {
        putKey(key, value);
    }

    public void setCustomKey(String key, boolean value) {
        putKey(key, String.valueOf(value));
    }

    private synchronized void putKey(String key, String value) {
        customKeys.put(key, value);
        Log.d(TAG, "setCustomKey: " + key + "=" + value);
    }
}
