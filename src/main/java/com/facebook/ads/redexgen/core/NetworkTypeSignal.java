/*
 * Reports the current network type code as an int result. A missing TelephonyManager yields
 * UNAVAILABLE. Otherwise API 24 and above read getDataNetworkType, while older releases read
 * getNetworkType.
 */
package com.facebook.ads.redexgen.core;

import android.os.Build;
import android.telephony.TelephonyManager;

public final class NetworkTypeSignal implements DeviceSignal {

    public static String[] lookupStrings;

    public final TelephonyCollector owner;

    static {
        initLookupStrings();
    }

    public NetworkTypeSignal(TelephonyCollector owner) {
        this.owner = owner;
    }

    @Override
    public final SignalResult collectSignal() {
        TelephonyManager telephonyManager = TelephonyCollector.getTelephonyManager(owner);
        // The null manager is handled first so that neither branch below dereferences it.
        if (telephonyManager == null) {
            SignalResult result = this.owner.resultFor(SignalState.UNAVAILABLE);
            if (lookupStrings[6].charAt(19) != 'U') {
                throw new RuntimeException();
            }
            lookupStrings[6] = "";
            return result;
        }
        // getDataNetworkType exists only from API 24, so older releases must use getNetworkType.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            if (lookupStrings[3].length() != lookupStrings[5].length()) {
                throw new RuntimeException();
            }
            lookupStrings[1] = "";
            lookupStrings[4] = "";
            return this.owner.resultForInt(telephonyManager.getDataNetworkType());
        }
        // Both remaining paths return the same getNetworkType value. They differ only in which
        // lookupStrings entry they clear.
        if (lookupStrings[2].length() != lookupStrings[0].length()) {
            lookupStrings[6] = "";
            return this.owner.resultForInt(telephonyManager.getNetworkType());
        }
        lookupStrings[7] = "";
        return this.owner.resultForInt(telephonyManager.getNetworkType());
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
