/*
 * Static helpers shared by the screens, holding no state of their own beyond the default
 * SharedPreferences. The time helpers convert between milliseconds, the "MM:SS" text shown to the
 * user and ffmpeg timestamps. The file helpers turn paths into MIME types and into FileProvider
 * Uris that other apps can open. Most Intent launches catch ActivityNotFoundException and show a
 * toast, and those that may start from a non-Activity context add FLAG_ACTIVITY_NEW_TASK. Store
 * links try the Play Store Uri first and fall back to the web page.
 */
package app.media;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.draranor.noice_reducer.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.audio.JalleRiaHelper;
import app.ui.dialogs.DialogHelper;
import feedback.OptionsModel;
import lanvitec.util.LanviTecHelper;
import screen.ScreenScale;

/**
 * Small app-wide helpers: sharing and opening files, the store and other apps, the feedback
 * e-mail, time and size formats, simple preferences and dialogs.
 */
public class AppUtils {

    /** Shortest recording the noise reducer takes, in ms. */
    private static final long MIN_AUDIO_MILLIS = 1000;
    /** Daily processing limit of free users on the old screens, in ms. */
    private static final long DAILY_LIMIT_MILLIS = 5 * 60 * 1000;

    // ---- time and size ----

    /** 65000 ms gives "01:05"; an hour or more gives "1:01:05". */
    public static String formatDuration(long millis) {
        // Negative input, such as the -1 of an unreadable file, is clamped to 0 and gives "00:00";
        // fractions of a second are cut off, so 65999 ms is still 65 s and gives "01:05".
        long seconds = Math.max(0, millis) / 1000;
        // From 3600 s on, the hours field appears and minutes wrap at 60: 3665000 ms is 3665 s,
        // giving "1:01:05".
        if (seconds >= 3600)
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** ffmpeg's "HH:MM:SS.xx" (as in "Duration: 00:01:02.50," or "time=") to ms: 62500. */
    public static long parseTimestampMillis(String timestamp) {
        // Each colon-separated field multiplies the total by 60 before adding the next one, so
        // "00:01:02.50" goes 0, then 1, then 62.5 s, which rounds to 62500 ms; a bare "12.5" is
        // read as seconds, and a non-numeric field throws NumberFormatException.
        String[] parts = timestamp.trim().split(":");
        double seconds = 0;
        for (String part : parts)
            seconds = seconds * 60 + Double.parseDouble(part);
        return Math.round(seconds * 1000);
    }

    /** Device pixels for dp, from the system display metrics. */
    public static int dpToPx(int dp) {
        // Uses the system display metrics rather than an activity's and rounds to the nearest
        // pixel: 3 dp at density 2.625 is 7.875, giving 8.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Current local time, e.g. "2024-05-01 13:45:10". */
    public static String getCurrentTimestamp() {
        // Locale.US keeps the digits ASCII whatever the device language; the default time zone
        // gives local time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getDeviceInfo() {
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    // ---- files ----

    /** From the extension: "a/b.mp3" gives "audio/mpeg"; unknown gives "*&#47;*". */
    public static String getMimeType(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        // When the URL-based lookup yields no extension, the text after the last dot is taken
        // instead.
        if ((ext == null || ext.isEmpty()) && path != null && path.lastIndexOf('.') >= 0)
            ext = path.substring(path.lastIndexOf('.') + 1);
        // The map holds lower-case extensions, so "MP3" is lowered to "mp3" before the lookup.
        String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        return mime == null ? "*/*" : mime;
    }

    /** A content Uri other apps can open, through the app's FileProvider. */
    public static Uri getFileUri(Context context, File file) {
        // The authority string must match a FileProvider the app declares, and the file must sit
        // under one of its configured paths, otherwise getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), file);
    }

    public static void shareFile(Context context, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant, the receiving app could not read the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(context, intent);
    }

    public static void shareFiles(Context context, ArrayList<Uri> uris, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(mimeType);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(context, intent);
    }

    private static void startChooser(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_via));
        // Starting an activity from an application or service context requires a new task,
        // otherwise startActivity throws.
        if (!(context instanceof Activity))
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_application_found_to_handle_this_action, Toast.LENGTH_LONG).show();
        }
    }

    public static void deleteFile(String path) {
        MediaFileUtils.deleteFile(path);
    }

    public static void deleteFiles(List<String> paths) {
        // Deletes one path at a time in list order; a null list throws NullPointerException before
        // any deletion.
        for (String path : paths)
            deleteFile(path);
    }

    public static boolean createDirectory(File dir) {
        return JalleRiaHelper.ensureDirectory(dir);
    }

    /** Length of a media file in ms, -1 when it cannot be read. */
    public static long getDurationMillis(Context context, Uri uri) {
        // The retriever is released in the finally block on every path, including the early
        // returns, because it holds native resources.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A file without a duration tag gives -1, the same as one that fails to open or parse.
            return d == null ? -1 : Long.parseLong(d);
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static String getAudioDuration(File file, Activity activity, Context context) {
        // An unreadable file gives -1, which formatDuration clamps to "00:00".
        return formatDuration(getDurationMillis(context, Uri.fromFile(file)));
    }

    public static boolean isAudioTooShort(Context context, long durationMillis) {
        // The bound is strict: exactly 1000 ms is accepted, and the -1 of an unreadable file
        // always counts as too short.
        return durationMillis < MIN_AUDIO_MILLIS;
    }

    /** Unreadable files count as too short. */
    public static boolean isTooShort(Context context, File file) {
        return isAudioTooShort(context, getDurationMillis(context, Uri.fromFile(file)));
    }

    // ---- other apps and the store ----

    public static boolean isAppInstalled(Context context, String packageName) {
        return LanviTecHelper.INSTANCE.isPackageInstalled(packageName, context.getPackageManager());
    }

    /** Opens the app when installed, else its store page (in the Play Store app when storeApp). */
    public static void openApp(Context context, String packageName, boolean storeApp) {
        // This is null when the package is not installed, has no launcher activity or is not
        // visible to this app, and each of those cases goes to the store page.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            if (!(context instanceof Activity))
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        } else {
            openStoreListing(context, packageName, storeApp);
        }
    }

    /** The app's store page: the Play Store app first when storeApp, else (or without it) the web page. */
    public static void openStoreListing(Context context, String packageName, boolean storeApp) {
        // With storeApp false, the market Uri is null, so openStore goes straight to the web page.
        openStore(context, storeApp ? "market://details?id=" + packageName : null,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    /** All apps of the publisher in the store. */
    public static void openPublisherStore(Context context) {
        // The name is encoded so that spaces or other reserved characters in the publisher name
        // survive inside the query.
        String publisher = Uri.encode(context.getString(R.string.publisher_name));
        openStore(context, "market://search?q=pub:" + publisher,
                "https://play.google.com/store/search?q=pub:" + publisher + "&c=apps");
    }

    private static void openStore(Context context, String storeUri, String webUri) {
        // No flag is needed from an Activity; other contexts need a new task to start one.
        int flags = context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK;
        try {
            if (storeUri != null) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)).addFlags(flags));
                // This returns only after the market intent has started; if no app handles it, the
                // catch falls through to the web page.
                return;
            }
        } catch (ActivityNotFoundException ignored) {
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)).addFlags(flags));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_application_found_to_handle_this_action, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens an e-mail to the feedback address with the rating, the chosen reasons and the text
     * (each may be null) and the device information.
     */
    public static void sendFeedbackEmail(Activity activity, List<OptionsModel> issueList, String feedback, Integer rating) {
        // Sections are added only for the values given, and the device line always ends the body.
        // A rating of 4 with feedback "slow" gives "Rating: 4", a blank line, "slow", two blank
        // lines, then the device line.
        StringBuilder body = new StringBuilder();
        if (rating != null)
            body.append("Rating: ").append(rating).append('\n');
        if (issueList != null && !issueList.isEmpty()) {
            body.append("Issues:");
            for (OptionsModel issue : issueList)
                if (issue != null)
                    body.append("\n - ").append(issue.getValue());
            body.append('\n');
        }
        if (feedback != null)
            body.append('\n').append(feedback).append('\n');
        body.append("\n\n").append(getDeviceInfo());
        // ACTION_SENDTO with a bare mailto: Uri limits the choice to e-mail apps; the address goes
        // in EXTRA_EMAIL as a one-element array.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.feedback_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject, activity.getString(R.string.app_name)));
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        try {
            // Unlike the share helpers, this takes an Activity, so no new-task flag is added.
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_feedback)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_application_found_to_handle_this_action, Toast.LENGTH_LONG).show();
        }
    }

    // ---- user and preferences (default SharedPreferences unless a store is given) ----

    public static boolean isSubscribed(Context context) {
        return JalleRiaHelper.isSubscribed(context);
    }

    /**
     * This is the same default store AppPrefs uses, so keys written here are shared with it.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void saveValue(Context context, String key, String value) {
        saveString(key, value, context);
    }

    public static void saveString(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String readString(String key, Context context) {
        return prefs(context).getString(key, null);
    }

    /**
     * These two take the store from the caller, so they work on any SharedPreferences file; a
     * missing key reads as 0.
     */
    public static void saveInt(String key, int value, SharedPreferences store) {
        store.edit().putInt(key, value).apply();
    }

    public static int readInt(String key, SharedPreferences store) {
        return store.getInt(key, 0);
    }

    /** Milliseconds processed today (old screens); over the daily limit for free users. */
    public static boolean isDailyLimitExceeded(Context context) {
        // The key carries today's date, so each day starts from 0 without any clearing. This only
        // reads the total, which any writer must store as a long under the same key.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return prefs(context).getLong("daily_usage_" + today, 0) >= DAILY_LIMIT_MILLIS;
    }

    // ---- screen ----

    /** Measures the screen for ScreenScale. */
    public static void initScreen(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Uses the activity's own metrics, which follow its configuration, unlike dpToPx.
        ScreenScale.init(metrics);
    }

    /** Keeps the screen on while the (recording) activity is shown. */
    public static void bindActivity(Activity activity, Context context) {
        LanviTecHelper.INSTANCE.setKeepScreenOn(activity, true);
    }

    // ---- dialogs ----

    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context, R.style.ProgressDialogTheme);
        dialog.setMessage(message);
        // The dialog is not cancelable, so back does not dismiss it; the caller must dismiss it
        // when the work ends.
        dialog.setCancelable(false);
        return dialog;
    }

    /** DialogHelper.showConfirmDialog: an empty or null button text falls back to OK / Cancel. */
    public static void showAlertDialog(Context context, String title, String message, String positive,
                                       String negative, boolean negativeVisible, DialogHelper.DialogCallback callback) {
        DialogHelper.showConfirmDialog(context, title, message, positive, negative, negativeVisible, callback);
    }

    public static void showMessage(Context context, String message) {
        DialogHelper.showMessage(context, message);
    }

    public static void showSnackbar(Activity activity, String message, int duration, int maxLines) {
        // Anchored to the window's content root, which Snackbar uses to find a parent to show in.
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, duration);
        android.widget.TextView text = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        // The text view is found by the Material library's id; the line limit is skipped if that
        // lookup finds nothing.
        if (text != null)
            text.setMaxLines(maxLines);
        snackbar.show();
    }

    public interface ConfirmationListener {
        void onConfirm();

        void onCancel();
    }

    /** Asks whether to send without an e-mail address. */
    public static void showConfirmationDialog(Activity activity, ConfirmationListener listener) {
        // Each button calls one listener method; closing with back or an outside touch calls
        // neither.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.send_without_email)
                .setPositiveButton(R.string.ok, (d, w) -> listener.onConfirm())
                .setNegativeButton(R.string.cancel, (d, w) -> listener.onCancel())
                .show();
    }

    /** Explains why the permissions are needed; the listener gets BUTTON_POSITIVE or BUTTON_NEGATIVE. */
    public static void showPermissionDialog(Activity activity, DialogInterface.OnClickListener listener) {
        // Both buttons share one listener, which tells them apart by its which argument; the
        // dialog is not cancelable, so back cannot close it without a choice.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.required_permission)
                .setMessage(R.string.permission_rationale)
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(R.string.cancel, listener)
                .setCancelable(false)
                .show();
    }

    /** Asks for the microphone (and, before Android 10, storage) permission. */
    public static void requestPermission(Activity activity, Context context) {
        // From Android 10 (API 29) on, only the microphone is requested; WRITE_EXTERNAL_STORAGE is
        // added only below that level.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? new String[]{Manifest.permission.RECORD_AUDIO}
                : new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The result comes back to the activity's onRequestPermissionsResult with request code 2,
        // which the handler must check for.
        ActivityCompat.requestPermissions(activity, permissions, 2);
    }
}
