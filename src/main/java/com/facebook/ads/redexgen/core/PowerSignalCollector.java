/*
 * Holds the system PowerManager, fetched once in the constructor, and hands it to the
 * power-related signals it creates. Signals read the manager through getPowerManager and the
 * screen state through isScreenOn, which wraps the private checkScreenOn.
 */
package com.facebook.ads.redexgen.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import java.util.Arrays;

public final class PowerSignalCollector extends BaseSignalCollector {

    public static byte[] encodedBytes;

    public final PowerManager powerManager;

    public PowerSignalCollector(Context context, SignalCallback callback) {
        super(context, callback);
        // The service name comes from decryptString, which XORs each byte with key ^ 0x0e, here 27
        // ^ 14 = 21. getSystemService can return null, so signals check this field before use.
        this.powerManager = (PowerManager) context.getSystemService(decryptString(0, 5, 27));
    }

    public static PowerManager getPowerManager(PowerSignalCollector collector) {
        return collector.powerManager;
    }

    @SuppressLint({"DeprecatedMethod"})
    private boolean checkScreenOn() {
        // The result of isInteractive() is not used; isScreenOn() decides.
        if (android.os.Build.VERSION.SDK_INT >= 20) {
            this.powerManager.isInteractive();
        }
        return this.powerManager.isScreenOn();
    }

    public static boolean isScreenOn(PowerSignalCollector collector) {
        return collector.checkScreenOn();
    }

    public final DeviceSignal createInteractiveSignal() {
        return new InteractiveSignal(this);
    }

    @TargetApi(20)
    public final DeviceSignal createScreenOnSignal() {
        return new ScreenOnSignal(this);
    }

    public final DeviceSignal createWakeLockSignal() {
        return new WakeLockSignal(this);
    }

    /**
     * Same scheme as PackageDataCollector.decryptString, but the fixed constant here is 0x0e.
     */
    public static String decryptString(int offset, int length, int key) {
        byte[] bytes = Arrays.copyOfRange(encodedBytes, offset, offset + length);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ key ^ 0xe);
        }
        return new String(bytes);
    }

    public static void initEncodedBytes() {
        encodedBytes = new byte[]{};
    }

    static {
        initEncodedBytes();
    }
}
