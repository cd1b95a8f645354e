/*
 * Reports the app's base revision code from the collector's cached PackageInfo as an int result.
 * It returns UNAVAILABLE when that info is missing or the release is older than API 22.
 */
package com.facebook.ads.redexgen.core;

import android.os.Build;

public final class PackageRevisionSignal implements DeviceSignal {

    public static String[] lookupStrings;

    public final PackageDataCollector owner;

    static {
        initLookupStrings();
    }

    public PackageRevisionSignal(PackageDataCollector owner) {
        this.owner = owner;
    }

    @Override
    public final SignalResult collectSignal() {
        SignalResult result;
        // baseRevisionCode exists from API 22. The null test comes first, so a failed package
        // lookup short-circuits before the version is checked.
        if (PackageDataCollector.getPackageInfo(this.owner) != null && Build.VERSION.SDK_INT >= 22) {
            PackageDataCollector collector = this.owner;
            if (lookupStrings[1].length() != 30) {
                throw new RuntimeException();
            }
            lookupStrings[6] = "";
            result = collector.resultForInt(PackageDataCollector.getPackageInfo(collector).baseRevisionCode);
        } else {
            result = this.owner.resultFor(SignalState.UNAVAILABLE);
        }
        return result;
    }

    public static void initLookupStrings() {
        lookupStrings = new String[]{"", "",
                "", "", "", "",
                "", ""};
    }
}
