package permission

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import com.draranor.noice_reducer.R
import app.ui.dialogs.PermissionDialogs
import helper.PermissionHelper
import lifecycle.Lifecycle2
import app.audio.JalleRiaHelper

/**
 * {@link PermissionUseCase} is a use case class which is initialized individually from each activity or fragment,
 * this class can handle all the work related to certain permission by itself, you just need to
 * register for the callback
 *
 */
class PermissionUseCase constructor(
    activity: Activity, private var permissionType: String, openedFrom: String
) {
    /**
     * The constructor value is copied in by init through setOpenedFrom.
     */
    private var openedFrom = ""
    val permissionHelper = PermissionHelper()

    private var prefs: SharedPreferences
    var callback: Lifecycle2? = null

    /**
     * Every instance shares the "permissionStatus" preferences file, so stored denial state
     * outlives this screen.
     */
    init {
        setOpenedFrom(openedFrom)
        prefs = activity.getSharedPreferences("permissionStatus", Context.MODE_PRIVATE)
        permissionHelper.setPermissionType(permissionType)
    }

    /**
     * for requesting permission from the calling activity, the logic simply is per the requested,
     * if permission already granted, the callback is notified, else we check if rationale should be
     * shown, if so we show a customized our own dialog, else we check if this permission is
     * permanently denied by checking from the {@link SharedPreferences}
     *
     * @param activity for this activity
     */
    fun requestPermission(activity: Activity) {
        // The rationale check runs before the permanent-denial check. When the system no longer
        // offers a rationale, the stored preferences decide whether only the settings route is
        // left.
        if (!permissionHelper.isGranted(activity)) {
            if (permissionHelper.shouldShowRationale(activity)) {
                showPermissionDialog(activity, false)
            } else if (permissionHelper.isPermanentlyDenied(prefs)) {
                showPermissionDialog(activity, true)
            } else {
                // 777 is the permission request code
                permissionHelper.askPermission(activity, 777)
            }
            // The editor goes to the helper after every branch, including both dialog branches.
            prefs.edit()
                .run {
                    permissionHelper.applyEditor(this)
                }
        } else {
            // When permission is already granted, no dialog or system prompt is shown and the
            // callback starts at once.
            callback?.onStarted()
        }
    }

    /**
     * Handles the return from the app settings and notifies the callback whether
     * the permission is granted or not
     *
     * @param context for this activity
     * @param requestCode with the request code to determine that this result is for which permission
     */
    fun onSettingsResult(context: Context, requestCode: Int) {
        // 888 is the app settings request code
        if (requestCode == 888) {
            // The live permission state is read again, because the user may leave settings without
            // changing anything.
            if (permissionHelper.isGranted(context))
                callback?.onStarted()
            else
                callback?.onStopped()
        }
    }

    /**
     * For receiving the request permission call back, this will determine that the permission is
     * granted or not, if not and the rationale should be shown we show our own permission dialog again
     *
     * @param activity for this activity
     * @param requestCode
     * @param grantResults based on this value we check it the permission granted or not via
     * {@link PermissionHelper#isGranted(Context)} method
     */
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, grantResults: IntArray) {

        if (requestCode == 777) {
            // An empty grantResults array means the request was interrupted. It is treated as a
            // denial.
            if (grantResults.isNotEmpty() && permissionHelper.isGranted(activity))
                callback?.onStarted()
            else {
                // If the rationale may still be shown, our dialog is offered again. Otherwise the
                // callback stops and a long toast explains why.
                if (permissionHelper.shouldShowRationale(activity)) {
                    showPermissionDialog(activity, false)
                } else {
                    callback?.onStopped()
                    JalleRiaHelper.showToast(
                        activity.baseContext,
                        activity.getString(R.string.unable_to_get_permission),
                        Toast.LENGTH_LONG
                    )
                }
            }
        }
    }

    /**
     * A public method for opening the app settings
     *
     * @param activity for this activity
     */
    fun openSettings(activity: Activity) {
        permissionHelper.openAppSettings(activity)
    }

    fun setOpenedFrom(openedFrom: String) {
        this.openedFrom = openedFrom
    }

    /**
     * showing our own permission dialog with the permission title and message
     *
     * @param activity for this activity
     * @param goSettings set it true, if you want to open the App settings
     */
    fun showPermissionDialog(activity: Activity, goSettings: Boolean) {
        PermissionDialogs.showPermissionDialog(
            activity,
            permissionHelper.getPermissionTitle(activity),
            permissionHelper.getPermissionMessage(activity),
            object : PermissionDialogs.PermissionCallback {
                override fun onAllowed() {
                    // goSettings is true only on the permanently denied path, where only app
                    // settings can grant the permission.
                    if (goSettings) {
                        showSettingsDialog(activity)
                    } else {
                        // This must be 777 so that onRequestPermissionsResult handles the answer.
                        permissionHelper.askPermission(activity, 777)
                    }
                }
                override fun onDenied() {
                    callback?.onStopped()
                }

            })
    }

    /**
     * showing our own dialog with the settings message, allowing it opens the app settings
     *
     * @param activity for this activity
     */
    fun showSettingsDialog(activity: Activity) {
        PermissionDialogs.showSettingsDialog(
            activity, permissionHelper.getSettingsMessage(activity),
            object : PermissionDialogs.PermissionCallback {
                override fun onAllowed() {
                    openSettings(activity)
                }

                override fun onDenied() {
                    // Nothing to do when the dialog is dismissed
                }

            },
        )
    }

    companion object UseCaseCompanion {
        private const val TAG = "PermissionUseCase"
    }
}
