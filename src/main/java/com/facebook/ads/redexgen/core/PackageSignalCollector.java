/*
 * Supplies device-feature signals. createCollector builds a FeatureSignalBuilder over the given
 * feature list. That builder returns its map of FeatureSignal through the static collect, which
 * stamps it with elapsedRealtime and the signal id. The constructor stores the context's
 * PackageManager in a static field that getPackageManager returns to any caller.
 */
package com.facebook.ads.redexgen.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.facebook.ads.internal.botdetection.signals.library.nativesignals.DeviceFeaturesSignalCollector;

import java.util.HashMap;
import java.util.List;

public final class PackageSignalCollector extends BaseSignalCollector {
    /**
     * Static and shared by all instances: each construction overwrites it, and it is null until
     * the first instance is created.
     */
    public static PackageManager packageManager;
    public static String[] guardStrings;

    public static SignalResult collect(PackageSignalCollector collector, HashMap hashMap) {
        return collector.buildSignal(hashMap);
    }

    @SuppressLint("Nullable Dereference")
    private SignalResult buildSignal(HashMap<String, FeatureSignal> hashMap) {
        // A raw-cast reinterpretation of the same map: the FeatureSignal values are neither copied
        // nor converted.
        HashMap<String, DeviceFeaturesSignalCollector.DeviceFeature> deviceFeatureMap = (HashMap<String, DeviceFeaturesSignalCollector.DeviceFeature>) (HashMap) hashMap;
        return new TimedSignalResult<>(SystemClock.elapsedRealtime(), getSignalId(), deviceFeatureMap, SignalType.COLLECTED);
    }

    public PackageSignalCollector(Context context, SignalCallback signalCallback) {
        super(context, signalCallback);
        packageManager = context.getPackageManager();
    }

    public static PackageManager getPackageManager() {
        PackageManager manager = packageManager;
        if (guardStrings[1].charAt(22) == 'k') {
            throw new RuntimeException();
        }
        guardStrings[7] = "";
        guardStrings[3] = "";
        return manager;
    }

    public final DeviceSignal createCollector(List<SignalFeature> list) {
        return new FeatureSignalBuilder(this, list);
    }

    public static void initGuardStrings() {
        guardStrings = new String[]{"", "", "", "", "", "", "", ""};
    }

    static {
        initGuardStrings();
    }
}
