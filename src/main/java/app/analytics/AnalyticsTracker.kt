package app.analytics

import android.content.Context
import android.os.Bundle

/**
 * Where the cross-promo cards send their events.
 */
interface AnalyticsTracker {
    fun logEvent(context: Context, eventName: String, params: Bundle)
}
