package helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.draranor.noice_reducer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One kind of permission the app asks for (permissionName, e.g. "NEED_RECORD_AUDIO_PERMISSION"),
 * mapped to the Android permissions this release needs for it. Whether the user was already asked
 * is kept in the caller's preferences under each Android permission name: asked once, and no
 * rationale offered any more, means the user chose "don't ask again" and only the app settings can
 * grant it.
 */
public class PermissionHelper {
    /** Request code of the app settings screen; results come back in onSettingsResult. */
    public static final int SETTINGS_REQUEST_CODE = 888;

    public String permissionName = "";
    private String[] permissions = new String[0];

    public void setPermissionType(String permissionType) {
        permissionName = permissionType;
        permissions = permissionsFor(permissionType);
    }

    static String[] permissionsFor(String type) {
        int sdk = Build.VERSION.SDK_INT;
        List<String> list = new ArrayList<>();
        switch (type) {
            case "NEED_RECORD_AUDIO_PERMISSION":
            case "NEED_RECORD_AUDIO_PERMISSION_FOR_WAVEFORM":
                list.add(Manifest.permission.RECORD_AUDIO);
                break;
            case "NEED_NOTIFICATION_PERMISSION":
                if (sdk >= Build.VERSION_CODES.TIRAMISU)
                    list.add(Manifest.permission.POST_NOTIFICATIONS);
                break;
            case "NEED_VIDEO_PERMISSION":
                addStorage(list, sdk, Manifest.permission.READ_MEDIA_VIDEO);
                break;
            case "NEED_STORAGE_PERMISSION":
                addStorage(list, sdk, Manifest.permission.READ_MEDIA_AUDIO);
                if (sdk >= Build.VERSION_CODES.TIRAMISU)
                    list.add(Manifest.permission.READ_MEDIA_VIDEO);
                break;
            default: // NEED_AUDIO_PERMISSION: reading and saving audio
                addStorage(list, sdk, Manifest.permission.READ_MEDIA_AUDIO);
                break;
        }
        return list.toArray(new String[0]);
    }

    /** Android 13+: the media permission; 10-12: read storage; before 10: write (and read) storage. */
    private static void addStorage(List<String> list, int sdk, String mediaPermission) {
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            list.add(mediaPermission);
        } else {
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (sdk < Build.VERSION_CODES.Q)
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /** Every Android permission of this kind is granted (none needed counts as granted). */
    public boolean isGranted(Context context) {
        for (String p : permissions)
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }

    public boolean hasPermission(Context context) {
        return isGranted(context);
    }

    public boolean shouldShowRationale(Activity activity) {
        for (String p : permissions)
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p))
                return true;
        return false;
    }

    /** Asked before (kept by applyEditor) and still not granted without a rationale to show. */
    public boolean isPermanentlyDenied(SharedPreferences prefs) {
        for (String p : permissions)
            if (prefs.getBoolean(p, false))
                return true;
        return false;
    }

    public void askPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** Marks this kind's permissions as asked and saves. */
    public void applyEditor(SharedPreferences.Editor editor) {
        for (String p : permissions)
            editor.putBoolean(p, true);
        editor.apply();
    }

    /** The app's page in the system settings, answered with SETTINGS_REQUEST_CODE. */
    public void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, SETTINGS_REQUEST_CODE);
    }

    public String getPermissionTitle(Context context) {
        return context.getString(isMicrophone() ? R.string.permission_title_microphone
                : isNotification() ? R.string.permission_title_notification : R.string.permission_title_storage);
    }

    public String getPermissionMessage(Context context) {
        if (permissionName.equals("NEED_RECORD_AUDIO_PERMISSION_FOR_WAVEFORM"))
            return context.getString(R.string.permission_message_waveform);
        return context.getString(isMicrophone() ? R.string.permission_message_microphone
                : isNotification() ? R.string.permission_message_notification : R.string.permission_message_storage);
    }

    public String getSettingsMessage(Context context) {
        return context.getString(R.string.permission_settings_message, getPermissionTitle(context));
    }

    private boolean isMicrophone() {
        return permissionName.startsWith("NEED_RECORD_AUDIO");
    }

    private boolean isNotification() {
        return permissionName.equals("NEED_NOTIFICATION_PERMISSION");
    }
}
