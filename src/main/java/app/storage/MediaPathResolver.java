package app.storage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.draranor.noice_reducer.R;

import java.io.File;
import java.util.Locale;

import app.audio.JalleRiaHelper;
import app.jalleria.AppConstants;
import app.media.AppPaths;
import app.media.AppState;
import app.media.SavedOutput;
import app.ui.dialogs.DialogHelper;

/**
 * Paths of the tools' jobs: the string values they keep between steps (default
 * SharedPreferences, keys in AppState), the temp and cache folders, the chosen storage-framework
 * folder (AppPrefs) and how a path or content Uri is handed to ffmpeg (content Uris become
 * FFmpegKit's SAF parameters), plus the requests for storage access.
 */
public class MediaPathResolver {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // ---- values kept between steps ----

    public static void putString(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).commit();
    }

    /** null when never stored. */
    public static String getString(String key, Context context) {
        return prefs(context).getString(key, null);
    }

    public static void storePath(String key, String value, Context context) { putString(key, value, context); }
    public static String getStoredPath(String key, Context context) { return getString(key, context); }
    public static void registerOutput(String key, String value, Context context) { putString(key, value, context); }
    public static void storeFormat(String key, String format, Context context) { putString(key, format, context); }

    /** true until the app's first session has been marked done ("is_first_time"). */
    public static boolean readSessionFlag(Context context) {
        return JalleRiaHelper.isFirstTime(context);
    }

    // ---- folders ----

    /** The app's temp folder (AppPaths.tempDirectory), created when missing. */
    public static File getTempDirectory(Context context) {
        File dir = new File(AppPaths.tempDirectory);
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    /** A working file in the app's cache folder, e.g. getCachePath(ctx, "part_1.mp3"). */
    public static String getCachePath(Context context, String fileName) {
        return new File(context.getCacheDir(), fileName).getAbsolutePath();
    }

    /** Creates the temp and output folders on device storage ahead of the first job. */
    public static void warmUp() {
        String[] dirs = {AppPaths.tempDirectory, AppState.outputDir, AppState.videoOutputDir,
                AppState.recordingsDirectory, AppState.OUTPUT_DIR, AppState.outputDirectory};
        for (String dir : dirs) {
            File f = new File(dir);
            if (!f.exists())
                f.mkdirs();
        }
    }

    /** ffmpeg time: 3723456 ms gives "01:02:03.456". */
    public static String formatTime(long millis) {
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", millis / 3600000,
                (millis / 60000) % 60, (millis / 1000) % 60, millis % 1000);
    }

    // ---- paths handed to ffmpeg ----

    private static boolean isContentUri(String path) {
        return path != null && path.startsWith("content://");
    }

    /** An input: a content Uri becomes FFmpegKit's SAF read parameter, a file path stays. */
    public static String resolveFilePath(String path, Context context) {
        return isContentUri(path) ? FFmpegKitConfig.getSafParameterForRead(context, Uri.parse(path)) : path;
    }

    public static String resolveInputPath(String path, Context context) { return resolveFilePath(path, context); }

    /** An output: a content Uri becomes FFmpegKit's SAF write parameter, a file path stays. */
    public static String resolveOutputPath(String path, Context context) {
        return isContentUri(path) ? JalleRiaHelper.getSafWriteParameter(path, context) : path;
    }

    public static String getOutputPath(String path, Context context) { return resolveOutputPath(path, context); }

    /**
     * An output in the chosen SAF folder. A content Uri is written as it is and a file path (a
     * working file) stays local. With no path, a new document is made in
     * &lt;chosen folder&gt;/&lt;OUTPUT_SUBFOLDER&gt; named OUTPUT_FILE_NAME.OUTPUT_FORMAT (a free name:
     * "cut", "cut_1", ...); its Uri is kept in AppState.SAF_OUTPUT_URI.
     * Returns null when the document cannot be made.
     */
    public static String resolveSafOutputPath(String path, Context context) {
        if (path != null)
            return resolveOutputPath(path, context);
        Uri doc = createSafDocument(context, getString(AppState.OUTPUT_SUBFOLDER, context),
                getString(AppState.OUTPUT_FILE_NAME, context), getString(AppState.OUTPUT_FORMAT, context));
        if (doc == null)
            return null;
        AppState.SAF_OUTPUT_URI = doc.toString();
        return resolveOutputPath(doc.toString(), context);
    }

    /** subFolder starts with "Noise_Reducer/", which createOutputFile puts in front itself. */
    private static Uri createSafDocument(Context context, String subFolder, String name, String extension) {
        SavedOutput out = JalleRiaHelper.createOutputFile(context, name, extension, true,
                subFolder.substring(subFolder.indexOf('/') + 1));
        return out == null ? null : out.uri;
    }

    /** A file path or Uri that ffmpeg can open: content Uris are opened through their provider. */
    public static boolean isAccessibleUri(Uri uri) {
        if ("content".equals(uri.getScheme()))
            return true;
        String path = uri.getPath();
        return path != null && new File(path).canRead();
    }

    /** The MediaStore DATA column (file path) of a content Uri, or null. */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        return JalleRiaHelper.getFilePathFromUri(context, uri, selection, selectionArgs);
    }

    // ---- the chosen SAF folder ----

    /** Remembers the root document of a tree the user just picked (AppState.folderRootUri). */
    public static void loadUri(Context context, Uri treeUri) {
        JalleRiaHelper.setSavedFolderUri(context, treeUri);
    }

    public static void loadTree(Context context, Uri treeUri) { loadUri(context, treeUri); }
    public static void persistStorageUri(Context context, Uri treeUri) { loadUri(context, treeUri); }

    // ---- storage access ----

    /** Before Android 10, asks for the storage permission when it is not granted yet. */
    public static void requestStoragePermission(Activity activity, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    AppConstants.requestCode + 1);
        }
    }

    /**
     * Asks the user to pick the output folder through the system folder picker; the activity
     * gets the tree Uri in onActivityResult with AppConstants.requestCode.
     */
    public static void requestFolderAccess(Activity activity, Context context) {
        Toast.makeText(context, R.string.select_your_location, Toast.LENGTH_LONG).show();
        DialogHelper.openDocumentTree(activity, context);
    }

    public static void requestStorageAccess(Activity activity, Context context) { requestFolderAccess(activity, context); }
}
