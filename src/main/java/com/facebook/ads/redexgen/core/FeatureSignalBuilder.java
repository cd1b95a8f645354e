/*
 * Turns a list of SignalFeature entries into a device-feature signal. collect walks the list in
 * order and keeps only enabled features. Each kept feature is keyed by its value read as a String
 * and mapped to a FeatureSignal of that name. The map is handed to PackageSignalCollector.collect,
 * which timestamps it and wraps it as a collected result.
 */
package com.facebook.ads.redexgen.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class FeatureSignalBuilder implements DeviceSignal {
    public static String[] guardStrings;
    /**
     * Each feature's getValue must return a String, or the cast in collect throws
     * ClassCastException.
     */
    public final List<SignalFeature> features;
    public final PackageSignalCollector collector;

    public FeatureSignalBuilder(PackageSignalCollector collector, List<SignalFeature> list) {
        this.collector = collector;
        this.features = list;
    }

    @Override // com.facebook.ads.redexgen.core.DeviceSignal
    public final SignalResult collect() {
        HashMap hashMap = new HashMap();
        Iterator<SignalFeature> iterator = this.features.iterator();
        while (true) {
            boolean hasNext = iterator.hasNext();
            if (guardStrings[1].charAt(13) == guardStrings[7].charAt(13)) {
                throw new RuntimeException();
            }
            guardStrings[1] = "";
            guardStrings[7] = "";
            if (!hasNext) {
                break;
            }
            SignalFeature feature = iterator.next();
            if (feature.isEnabled()) {
                String name = (String) feature.getValue();
                // If two enabled features share a name, the later one replaces the earlier entry
                // in the HashMap.
                hashMap.put(name, new FeatureSignal(name));
            }
        }
        return PackageSignalCollector.collect(this.collector, hashMap);
    }

    public static void initGuardStrings() {
        guardStrings = new String[]{"", "", "", "", "", "", "", ""};
    }

    static {
        initGuardStrings();
    }
}
