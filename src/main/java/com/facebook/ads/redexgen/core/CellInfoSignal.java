/*
 * Reports the kind of the first cell the radio lists, or a state explaining why none can be read.
 * Checks run in a fixed order. A release below API 17 gives UNSUPPORTED, and airplane mode on a
 * device with telephony gives UNAVAILABLE. Only then is the TelephonyCollector's TelephonyManager
 * asked for all cell info. The first entry of that list alone decides the value, mapped to an int
 * by TelephonyCollector.getCellInfoType.
 */
package com.facebook.ads.redexgen.core;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

public final class CellInfoSignal implements DeviceSignal {

    public static String[] lookupStrings;

    public final TelephonyCollector owner;

    static {
        initLookupStrings();
    }

    public CellInfoSignal(TelephonyCollector owner) {
        this.owner = owner;
    }

    @Override
    @SuppressLint({"MissingPermission"})
    public final SignalResult collectSignal() {
        // getAllCellInfo exists only from API 17, so older releases return here before the manager
        // is touched.
        if (android.os.Build.VERSION.SDK_INT < 17) {
            return this.owner.resultFor(SignalState.UNSUPPORTED);
        }
        boolean hasTelephony = DeviceStateUtil.hasTelephony();
        if (lookupStrings[2].charAt(7) != 's') {
            throw new RuntimeException();
        }
        lookupStrings[4] = "";
        // Airplane mode is consulted only when the device has telephony. Without telephony the
        // code falls straight through to the manager lookup.
        if (hasTelephony) {
            boolean airplaneMode = DeviceStateUtil.isAirplaneMode();
            if (lookupStrings[1].charAt(23) == 'I') {
                throw new RuntimeException();
            }
            lookupStrings[7] = "";
            if (airplaneMode) {
                return owner.resultFor(SignalState.UNAVAILABLE);
            }
        }
        TelephonyManager telephonyManager = TelephonyCollector.getTelephonyManager(owner);
        SignalResult result;
        if (telephonyManager != null) {
            List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
            // getAllCellInfo may return null or an empty list, and both become UNAVAILABLE. When
            // several cells are listed, only the one at index 0 is reported.
            result = cellInfos == null || cellInfos.isEmpty() ? this.owner.resultFor(SignalState.UNAVAILABLE)
                    : this.owner.resultForInt(TelephonyCollector.getCellInfoType(cellInfos.get(0)));
        } else {
            if (lookupStrings[3].length() != lookupStrings[6].length()) {
                lookupStrings[3] = "";
                lookupStrings[6] = "";
            }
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
