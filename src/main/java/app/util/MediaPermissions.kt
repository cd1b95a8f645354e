package app.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.brarazo.mediapicker.domain.enums.MediaType

/**
 * The runtime permissions the picker needs to read media of a type, and whether they are held.
 */
object MediaPermissions {

    /** Android 13+: the media permission of the type; earlier: read external storage. */
    @JvmStatic
    fun requiredPermissions(mediaType: MediaType): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            when (mediaType) {
                MediaType.AUDIO -> arrayOf(Manifest.permission.READ_MEDIA_AUDIO)
                MediaType.VIDEO -> arrayOf(Manifest.permission.READ_MEDIA_VIDEO)
                MediaType.IMAGE -> arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
            }
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

    /**
     * (any access, full access). Android 14+ may grant only the photos and videos the user chose:
     * that is access without full access. Audio has no such partial grant.
     */
    @JvmStatic
    fun checkAccess(context: Context, mediaType: MediaType): Pair<Boolean, Boolean> {
        val full = requiredPermissions(mediaType).all { granted(context, it) }
        if (full) return Pair(true, true)
        val partial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                mediaType != MediaType.AUDIO &&
                granted(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        return Pair(partial, false)
    }

    private fun granted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
