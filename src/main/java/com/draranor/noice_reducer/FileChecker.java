package com.draranor.noice_reducer;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

/**
 * Checks on the files the older screens keep by path.
 */
public class FileChecker {
    private static final String TAG = "FileChecker";

    /** True for a path that names an existing file (not a folder). */
    public static boolean isValidFile(String path) {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }

    /** A free user went over the daily limit; the caller has told the user. Noted in the crash log. */
    public static void onDailyLimitReached() {
        Log.d(TAG, "daily limit reached");
        FirebaseCrashlytics.getInstance().log("daily limit reached");
    }
}
