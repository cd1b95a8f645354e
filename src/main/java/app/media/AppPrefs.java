package app.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.jalleria.AppConstants;

/**
 * The app's settings in the default SharedPreferences: the storage folder chosen through the
 * storage framework (one tree Uri under AppConstants.directoryUriKey, whichever screen picked
 * it), whether the user chose that custom folder over device storage, the launch count and the
 * rating state. Callers reach it as AppPrefs.INSTANCE, AppPrefs.StorageSettings (the same
 * object), through the statics, and set it up once with AppPrefs.Companion.init(context).
 */
public class AppPrefs {
    public static final AppPrefs INSTANCE = new AppPrefs();
    public static final AppPrefs StorageSettings = INSTANCE;
    public static final Companion Companion = new Companion();

    static final String CUSTOM_STORAGE_SELECTED = "custom_storage_selected";
    static final String LAUNCH_COUNT = "launch_count";
    static final String RATED_VERSION = "rated_version";

    /** The application context given to init; the context-free getters read through it. */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static final class Companion {
        public void init(Context context) {
            appContext = context.getApplicationContext();
        }
    }

    static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences prefs() {
        if (appContext == null)
            throw new IllegalStateException("AppPrefs.Companion.init(context) was not called");
        return prefs(appContext);
    }

    // ---- storage folder (tree Uri picked through ACTION_OPEN_DOCUMENT_TREE), null = none ----

    public String getFolderUri(Context context) {
        return prefs(context).getString(AppConstants.directoryUriKey, null);
    }

    /** null removes the folder, which means device storage again. */
    public void setFolderUri(Context context, String treeUri) {
        if (treeUri == null)
            prefs(context).edit().remove(AppConstants.directoryUriKey).apply();
        else
            prefs(context).edit().putString(AppConstants.directoryUriKey, treeUri).apply();
    }

    public String getSafFolderUri(Context context) { return getFolderUri(context); }
    public void setSafFolderUri(Context context, String treeUri) { setFolderUri(context, treeUri); }
    public String getStorageUri(Context context) { return getFolderUri(context); }
    public String getTreeUri(Context context) { return getFolderUri(context); }
    public void setTreeUri(Context context, String treeUri) { setFolderUri(context, treeUri); }
    public String getCustomStorageUri(Context context) { return getFolderUri(context); }
    public void setCustomStorageUri(Context context, String treeUri) { setFolderUri(context, treeUri); }

    // ---- custom storage chosen in the storage dialog (false = device storage) ----

    public void setCustomStorageSelected(boolean selected) {
        prefs().edit().putBoolean(CUSTOM_STORAGE_SELECTED, selected).apply();
    }

    public boolean isCustomStorage() {
        return prefs().getBoolean(CUSTOM_STORAGE_SELECTED, false);
    }

    public boolean isSafFolderSelected() { return isCustomStorage(); }
    public boolean isSignedIn() { return isCustomStorage(); }

    /** Count of files the tools saved, kept across sessions. */
    public void saveFileCount(Context context, int count) {
        prefs(context).edit().putInt(AppConstants.totalSaveKey, count).apply();
    }

    // ---- launches and rating ----

    public static int getLaunchCount() {
        return prefs().getInt(LAUNCH_COUNT, 0);
    }

    public static void setLaunchCount(int count) {
        prefs().edit().putInt(LAUNCH_COUNT, count).apply();
    }

    /** The version code the user last gave a rating in; 0 before any. */
    public static int getVersionCode() {
        return prefs().getInt(RATED_VERSION, 0);
    }

    public static void setRatedVersion(int versionCode) {
        prefs().edit().putInt(RATED_VERSION, versionCode).apply();
    }

    /** Rated = the user went on to the store page; the prompt is then never shown again. */
    public static boolean isRated() {
        return "RATED".equals(prefs().getString(AppPaths.RATING_STATUS, null));
    }

    public static void setNeverAskAgain(boolean neverAsk) {
        if (neverAsk)
            prefs().edit().putString(AppPaths.RATING_STATUS, "RATED").apply();
        else
            prefs().edit().remove(AppPaths.RATING_STATUS).apply();
    }
}
