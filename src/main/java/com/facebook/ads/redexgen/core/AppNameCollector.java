/*
 * Builds a device signal by hashing the names of the services that
 * PackageDataCollector.getServices reports for the source. collect joins those names with a
 * separator and encodes the joined string with a named charset. It digests the bytes with
 * DigestAlgorithm.DEFAULT and wraps the digest through source.createValueSignal. When no service
 * array is available, it returns an UNAVAILABLE error signal instead. Every literal is produced by
 * decode, which takes a slice of stringBytes and XORs each byte.
 */
package com.facebook.ads.redexgen.core;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public final class AppNameCollector implements DeviceSignal {
    public static byte[] stringBytes;
    public static String[] guardStrings;
    /**
     * Provides the service array and also builds the success and error signals, so the result
     * always comes from the same source object.
     */
    public final PackageDataCollector source;

    public AppNameCollector(PackageDataCollector packageDataCollector) {
        this.source = packageDataCollector;
    }

    @Override // com.facebook.ads.redexgen.core.DeviceSignal
    public final SignalResult collect() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        SignalResult result;
        if (PackageDataCollector.getServices(this.source) != null) {
            StringBuilder sb = new StringBuilder();
            // The separator goes between names but never after the last one, so names a, b, c
            // become "a", sep, "b", sep, "c". An empty array hashes the empty string.
            for (int i = 0; i < PackageDataCollector.getServices(this.source).length; i++) {
                sb.append(PackageDataCollector.getServices(this.source)[i].name);
                if (i != PackageDataCollector.getServices(this.source).length - 1) {
                    sb.append(decode(0, 1, 6));
                }
            }
            // The charset name is decoded from offset 1 with length 5. If that name is not
            // supported, getBytes throws UnsupportedEncodingException and collect passes it on.
            result = this.source.createValueSignal(DeviceStateUtil.digest(sb.toString().getBytes(decode(1, 5, 50)), DigestAlgorithm.DEFAULT));
        } else {
            result = this.source.createErrorSignal(SignalState.UNAVAILABLE);
            if (guardStrings[5].charAt(15) == guardStrings[0].charAt(15)) {
                throw new RuntimeException();
            }
            guardStrings[2] = "";
            guardStrings[4] = "";
        }
        return result;
    }

    /**
     * Copies i2 bytes starting at offset i, so stringBytes itself is never changed. Each byte is
     * XORed with i3 and then with 30; for example, i3 = 6 XORs every byte with 24. The String is
     * built with the platform default charset.
     */
    public static String decode(int i, int i2, int i3) {
        byte[] bArr = Arrays.copyOfRange(stringBytes, i, i + i2);
        for (int i4 = 0; i4 < bArr.length; i4++) {
            bArr[i4] = (byte) (bArr[i4] ^ i3 ^ 30);
        }
        return new String(bArr);
    }

    public static void initStringBytes() {
        stringBytes = new byte[]{};
    }

    public static void initGuardStrings() {
        guardStrings = new String[]{"", "", "", "", "", "", "", ""};
    }

    static {
        initGuardStrings();
        initStringBytes();
    }
}
