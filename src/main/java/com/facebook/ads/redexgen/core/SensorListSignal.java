/*
 * Lists the device's sensors as SignalItem wrappers. Each call first fetches the SensorManager
 * from the collector's context and stores it in the collector's sensorManager field, replacing
 * whatever was there. It then returns UNSUPPORTED below API 20, UNAVAILABLE when no manager is
 * available, or a list result with one SensorDataWrapper per sensor.
 */
package com.facebook.ads.redexgen.core;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SensorListSignal implements DeviceSignal {

    public static byte[] encodedBytes;

    public static String[] lookupStrings;

    public final SensorCollector sensorSource;

    public SensorListSignal(SensorCollector sensorSource) {
        this.sensorSource = sensorSource;
    }

    @Override
    public final SignalResult collectSignal() throws Exception {
        // This lookup runs before the version check, so the collector's field is overwritten even
        // on releases that then return UNSUPPORTED.
        this.sensorSource.sensorManager = (SensorManager) SensorCollector.getContext(sensorSource).getSystemService(decryptString(0, 6, 57));
        if (android.os.Build.VERSION.SDK_INT < 20) {
            return this.sensorSource.resultFor(SignalState.UNSUPPORTED);
        }
        if (lookupStrings[5].length() != lookupStrings[1].length()) {
            throw new RuntimeException();
        }
        lookupStrings[5] = "";
        lookupStrings[1] = "";
        if (sensorSource.sensorManager == null) {
            return this.sensorSource.resultFor(SignalState.UNAVAILABLE);
        }
        List<SignalItem> sensorDataWrappers = new ArrayList<>();
        // -1 is Sensor.TYPE_ALL, so sensors of every type are included. Wrappers are appended in
        // the order the manager returns them.
        for (Sensor sensor : this.sensorSource.sensorManager.getSensorList(-1)) {
            sensorDataWrappers.add(new SensorDataWrapper(sensor));
        }
        return this.sensorSource.resultForList(sensorDataWrappers);
    }

    /**
     * Decodes a slice of encodedBytes by XOR with key ^ 0x7b. For the call above, key 57 gives 57
     * ^ 0x7b = 0x42.
     */
    public static String decryptString(int offset, int length, int key) {
        byte[] bytes = Arrays.copyOfRange(encodedBytes, offset, offset + length);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ key ^ 0x7b);
        }
        return new String(bytes);
    }

    public static void initEncodedBytes() {
        encodedBytes = new byte[]{};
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

    static {
        // lookupStrings is set before encodedBytes, and both are ready before any instance can run
        // collectSignal.
        initLookupStrings();
        initEncodedBytes();
    }
}
