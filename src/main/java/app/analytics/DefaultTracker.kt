package app.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sends the events to Firebase Analytics, like ProcessAnalyticsLogger.
 */
class DefaultTracker : AnalyticsTracker {
    override fun logEvent(context: Context, eventName: String, params: Bundle) {
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params)
    }
}
