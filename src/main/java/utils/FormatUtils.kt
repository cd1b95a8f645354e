package utils

import android.view.View
import java.util.Locale

/** Texts and visibility for the picker's rows. */
object FormatUtils {

    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Milliseconds as "m:ss", or "h:mm:ss" from an hour on; negative (unknown) as "0:00". */
    @JvmStatic
    fun formatDuration(durationMs: Long): String {
        val seconds = if (durationMs < 0) 0 else durationMs / 1000
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%d:%02d", m, s)
    }

    /** Bytes as "512 B", "1.5 KB", "3.2 MB" or "1.1 GB" (1024 per step). */
    @JvmStatic
    fun formatSize(bytes: Long): String {
        if (bytes < 1024) return "${maxOf(bytes, 0)} B"
        val units = arrayOf("KB", "MB", "GB", "TB")
        var value = bytes / 1024.0
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit])
    }
}
