package app.media;

import android.content.Context;
import android.os.Build;

import app.jalleria.AppConstants;

/**
 * Where outputs go: the folder chosen through the storage framework (kept by AppPrefs), or the
 * app's folder on device storage. Kotlin-style companion: StorageSettings.Companion.x(...).
 */
public class StorageSettings {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        /** The stored tree Uri string ("content://..."), or null when device storage is used. */
        public String getStoragePath(Context context) {
            return AppPrefs.INSTANCE.getFolderUri(context);
        }

        public String getSavedUri(Context context) {
            return AppPrefs.INSTANCE.getFolderUri(context);
        }

        public void saveUri(Context context, String treeUri) {
            AppPrefs.INSTANCE.setFolderUri(context, treeUri);
        }

        /** Android 10 and later: shared storage is scoped and writable only through the framework. */
        public boolean isScopedStorage() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        }

        /** The user chose a custom folder in the storage dialog. */
        public boolean useSafStorage() {
            return AppPrefs.INSTANCE.isCustomStorage();
        }

        /** The chosen folder (its tree Uri string) while custom storage is in use, else the app's own folder. */
        public String resolveStorageRoot(Context context) {
            String tree = getStoragePath(context);
            return useSafStorage() && tree != null ? tree : AppConstants.rootDir;
        }

        public void persistCount(Context context, int count) {
            AppPrefs.INSTANCE.saveFileCount(context, count);
        }
    }
}
