/*
 * Holds one cache record. The key, url and local path are final and fixed at construction. Status,
 * the cached and failed flags, an extra string, a timestamp and an optional error code can change
 * later. Both constructors set the same starting status from the decode table; the second also
 * records a timestamp supplied by the caller.
 */
package com.facebook.ads.redexgen.core;

import androidx.annotation.Nullable;

import java.util.Arrays;

public final class CacheEntry {
    public static byte[] sEncodedBytes;
    public boolean cached;
    public boolean failed;
    /**
     * Decoding a zero-length slice gives an empty string, so extra starts empty.
     */
    public String extra = decode(0, 0, 9);
    public String status;
    public long timestampMs;
    public final String key;
    public final String url;
    public final String localPath;

    @Nullable
    public Integer errorCode;

    static {
        initEncodedBytes();
    }

    public CacheEntry(String key, String url, String localPath) {
        this.status = decode(0, 4, 123);
        // -1 means no time has been set. The three-argument constructor keeps that value, and the
        // four-argument one overwrites it at its end.
        this.timestampMs = -1L;
        this.key = key;
        this.url = url;
        this.localPath = localPath;
        // Null means no error has been recorded; the field is nullable so the error code can stay
        // absent.
        this.errorCode = null;
    }

    public CacheEntry(String key, String url, String localPath, long timestampMs) {
        this.status = decode(0, 4, 123);
        this.timestampMs = -1L;
        this.key = key;
        this.url = url;
        this.localPath = localPath;
        this.errorCode = null;
        this.timestampMs = timestampMs;
    }

    // Decodes a string from the obfuscated byte table.
    public static String decode(int offset, int length, int key) {
        byte[] copyOfRange = Arrays.copyOfRange(sEncodedBytes, offset, offset + length);
        for (int i = 0; i < copyOfRange.length; i++) {
            // XORs each byte with key and then with 79; the final ^ 0 leaves the value unchanged.
            copyOfRange[i] = (byte) (((copyOfRange[i] ^ key) ^ 79) ^ 0);
        }
        return new String(copyOfRange);
    }

    public static void initEncodedBytes() {
        sEncodedBytes = new byte[]{};
    }
}
