package app.util

import android.os.SystemClock

/**
 * Drops repeated taps: a click within 500 ms of the last accepted one counts as too fast.
 */
object ClickThrottle {
    private const val MIN_INTERVAL_MS = 500L
    private var lastClick = 0L

    @JvmStatic
    @Synchronized
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClick != 0L && now - lastClick < MIN_INTERVAL_MS) return true
        lastClick = now
        return false
    }
}
