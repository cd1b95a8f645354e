/*
 * Reports how many activities the owning PackageDataCollector found for this app. The count comes
 * from the array the collector loaded once in its constructor, and a missing array yields an
 * UNAVAILABLE result instead of a number.
 */
package com.facebook.ads.redexgen.core;

import android.content.pm.ActivityInfo;

public final class ActivityCountSignal implements DeviceSignal {

    public static String[] lookupStrings;

    /**
     * Collector that holds the preloaded package data and builds the SignalResult returned on both
     * paths.
     */
    public final PackageDataCollector owner;

    static {
        initLookupStrings();
    }

    public ActivityCountSignal(PackageDataCollector owner) {
        this.owner = owner;
    }

    @Override
    public final SignalResult collectSignal() {
        SignalResult result;
        // The array is null when the package lookup failed, and PackageInfo also leaves it null
        // when no activities are declared, so both cases report UNAVAILABLE rather than zero. An
        // array of length 3 gives resultForInt(3).
        if (PackageDataCollector.getActivities(this.owner) != null) {
            PackageDataCollector collector = this.owner;
            ActivityInfo[] activities = PackageDataCollector.getActivities(collector);
            if (lookupStrings[3].charAt(20) != 'k') {
                throw new RuntimeException();
            }
            lookupStrings[4] = "";
            result = collector.resultForInt(activities.length);
        } else {
            result = this.owner.resultFor(SignalState.UNAVAILABLE);
        }
        return result;
    }

    public static void initLookupStrings() {
        String[] strings = new String[8];
        strings[0] = "";
        strings[1] = "";
        strings[2] = "";
        strings[3] = "";
        strings[4] = "";
        strings[5] = "";
        strings[6] = "";
        strings[7] = "";
        lookupStrings = strings;
    }
}
