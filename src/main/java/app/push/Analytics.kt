package app.push

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Push audiences: an event or a user segment is a messaging topic the device subscribes to, so a
 * push can be sent to "all", "free" or "pro" users of the app. A user is in one segment at a time:
 * tracking a new one leaves the previous one.
 */
class Analytics private constructor() {

    private var context: Context? = null

    fun initialize(context: Context, versionCode: Int) {
        this.context = context.applicationContext
    }

    fun trackEvent(eventName: String) {
        subscribe(eventName, true)
    }

    fun trackUserSegment(segmentTag: String) {
        val prefs = context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE) ?: return
        val previous = prefs.getString(KEY_SEGMENT, null)
        if (previous == segmentTag) return
        if (previous != null) subscribe(previous, false)
        if (subscribe(segmentTag, true)) prefs.edit().putString(KEY_SEGMENT, segmentTag).apply()
    }

    /** False when messaging is not set up (no Firebase app): the topic is then left alone. */
    private fun subscribe(topic: String, join: Boolean): Boolean {
        return try {
            val messaging = FirebaseMessaging.getInstance()
            if (join) messaging.subscribeToTopic(topic) else messaging.unsubscribeFromTopic(topic)
            true
        } catch (e: IllegalStateException) {
            Log.w(TAG, "messaging not available, topic $topic skipped", e)
            false
        }
    }

    companion object {
        private const val TAG = "PushAnalytics"
        private const val PREFS = "push_analytics"
        private const val KEY_SEGMENT = "segment"

        @JvmField
        val instance = Analytics()
    }
}
