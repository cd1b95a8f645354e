/*
 * Reports whether mobile data is enabled, as a boolean result, through the TelephonyCollector's
 * TelephonyManager. Releases before API 26 get UNSUPPORTED and a missing manager gets UNAVAILABLE.
 */
package com.facebook.ads.redexgen.core;

import android.os.Build;
import android.telephony.TelephonyManager;

public final class MobileDataSignal implements DeviceSignal {

    public static String[] lookupStrings;

    public final TelephonyCollector owner;

    static {
        initLookupStrings();
    }

    public MobileDataSignal(TelephonyCollector owner) {
        this.owner = owner;
    }

    @Override
    public final SignalResult collectSignal() {
        // TelephonyManager.isDataEnabled was added in API 26, so this check must come before any
        // call on the manager.
        if (android.os.Build.VERSION.SDK_INT < 26) {
            if (lookupStrings[2].length() != lookupStrings[3].length()) {
                throw new RuntimeException();
            }
            lookupStrings[2] = "";
            lookupStrings[3] = "";
            return this.owner.resultFor(SignalState.UNSUPPORTED);
        }
        TelephonyManager telephonyManager = TelephonyCollector.getTelephonyManager(owner);
        // Only a non-null manager is queried. A null one, as handed back by the collector, maps to
        // UNAVAILABLE.
        return telephonyManager != null ? this.owner.resultForBoolean(telephonyManager.isDataEnabled()) : this.owner.resultFor(SignalState.UNAVAILABLE);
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
