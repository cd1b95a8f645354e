/*
 * Tracks analytics events and user segments by building a tag of a fixed lowercase prefix, a
 * hyphen and a short name, then passing it to the shared Analytics instance. initAnalytics passes
 * the Context to that same instance.
 */
package app.jalleria;

import android.content.Context;

import java.util.Locale;

import app.push.Analytics;

public class AnalyticsEvents {

    /**
     * Lowercasing with Locale.US makes the result the same on every device locale:
     * "prod-noise_reducer".
     */
    private static String getAppPrefix() {
        return "prod-" + "Noise_Reducer".toLowerCase(Locale.US);
    }

    public static void initAnalytics(Context context) {
        Analytics.instance.initialize(context, 161);
    }

    private static void trackEvent(String eventName) {
        // For example, "free" is sent as "prod-noise_reducer-free".
        Analytics.instance.trackEvent(getAppPrefix()+"-"+eventName);
    }

    public static void logAllEvent() {
        trackEvent("all");
    }

    public static void logFreeEvent() {
        trackEvent("free");
    }

    public static void logProEvent() {
        trackEvent("pro");
    }

    private static void trackUserSegment(String segmentTag) {
          Analytics.instance.trackUserSegment(getAppPrefix()+"-"+segmentTag);
    }

    public static void trackFreeUser() {
        trackUserSegment("free");
    }

    public static void trackProUser() {
        trackUserSegment("pro");
    }
}
