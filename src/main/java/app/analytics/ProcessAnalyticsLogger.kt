/*
 * Reports process lifecycle stages to Firebase Analytics, all under the one event name
 * "PROCESS_ANALYTICS". Each method builds a fresh Bundle with a single key naming the stage and
 * the process name as its value. It then logs that Bundle through the FirebaseAnalytics instance
 * for the given context. No state is kept between calls.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object ProcessAnalyticsLogger {

    private val TAG = "ProcessAnalyticsEventTr"

    fun logStarted(context: Context, processName:String?){
        val bundle = Bundle()
        // A null processName is still put under the key, as a null value.
        bundle.putString("STARTED", processName)
        FirebaseAnalytics.getInstance(context)
            .logEvent("PROCESS_ANALYTICS", bundle)
    }

    fun logCanceled(context: Context, processName:String?){
        val bundle = Bundle()
        bundle.putString("CANCELED", processName)
        FirebaseAnalytics.getInstance(context)
            .logEvent("PROCESS_ANALYTICS", bundle)
    }

    fun logFailed(context: Context, processName:String?){
        val bundle = Bundle()
        bundle.putString("FAILED", processName)
        FirebaseAnalytics.getInstance(context)
            .logEvent("PROCESS_ANALYTICS", bundle)
    }

    fun logSucceeded(context: Context, processName:String?){
        val bundle = Bundle()
        // The stage key here is "SUCCEED", so queries for success must match that exact string.
        bundle.putString("SUCCEED", processName)
        FirebaseAnalytics.getInstance(context)
            .logEvent("PROCESS_ANALYTICS", bundle)
    }


}
