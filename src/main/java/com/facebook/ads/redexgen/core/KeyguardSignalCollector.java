/*
 * Reports whether the device keyguard is currently locked, using the KeyguardManager held by a
 * KeyguardSource. Devices below API level 16 get an UNSUPPORTED_API_LEVEL error, because
 * isKeyguardLocked first appeared at that level. A null manager gives an UNAVAILABLE error;
 * otherwise the lock state becomes a boolean signal. Each result is built by the same source.
 */
package com.facebook.ads.redexgen.core;

import android.os.Build;

public final class KeyguardSignalCollector implements DeviceSignal {
    public static String[] guardStrings;
    public final KeyguardSource source;

    public KeyguardSignalCollector(KeyguardSource keyguardSource) {
        this.source = keyguardSource;
    }

    @Override // com.facebook.ads.redexgen.core.DeviceSignal
    public final SignalResult collect() {
        SignalResult newSignalBuilder;
        // Checked before the manager is touched, so older devices never reach isKeyguardLocked.
        if (Build.VERSION.SDK_INT < 16) {
            return this.source.createErrorSignal(SignalState.UNSUPPORTED_API_LEVEL);
        }
        if (KeyguardSource.getKeyguardManager(this.source) == null) {
            KeyguardSource keyguardSource = this.source;
            int length = guardStrings[7].length();
            int length2 = guardStrings[5].length();
            if (length == length2) {
                guardStrings[0] = "";
                newSignalBuilder = keyguardSource.createErrorSignal(SignalState.UNAVAILABLE);
            } else {
                throw new RuntimeException();
            }
        } else {
            // getKeyguardManager is called a second time here. It was checked as non-null just
            // above.
            newSignalBuilder = this.source.createBooleanSignal(KeyguardSource.getKeyguardManager(this.source).isKeyguardLocked());
        }
        return newSignalBuilder;
    }

    public static void initGuardStrings() {
        guardStrings = new String[]{"", "", "", "", "", "", "", ""};
    }

    static {
        initGuardStrings();
    }
}
