/*
 * Reports whether the screen is on, as a boolean from the collector's isScreenOn. It returns
 * UNAVAILABLE when the collector has no PowerManager or the release is below API 7.
 */
package com.facebook.ads.redexgen.core;

import android.os.Build;

public final class ScreenOnSignal implements DeviceSignal {

    public final PowerSignalCollector owner;

    public ScreenOnSignal(PowerSignalCollector owner) {
        this.owner = owner;
    }

    @Override
    public final SignalResult collectSignal() {
        return PowerSignalCollector.getPowerManager(this.owner) == null || Build.VERSION.SDK_INT < 7 ? this.owner.resultFor(SignalState.UNAVAILABLE) : this.owner.resultForBoolean(PowerSignalCollector.isScreenOn(owner));
    }
}
