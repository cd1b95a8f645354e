/*
 * Describes one media source. The name, current position, total time in milliseconds, label and
 * url are final and set once by the constructor, while tag, loaded and an optional listener can
 * change later. A new instance starts with loaded set to false and a tag decoded from the shared
 * byte table. The static block must therefore have built the guard strings and then that table
 * first.
 */
package com.facebook.ads.redexgen.core;

import androidx.annotation.Nullable;

import java.util.Arrays;

public final class SourceInfo {
    public static byte[] sEncodedBytes;
    public static String[] sGuardStrings;
    @Nullable
    public SourceInfoListener listener;
    public String tag;
    public final String name;
    public final int currentPosition;
    public final int totalTimeMs;
    public final String label;
    public final String url;
    /**
     * Starts false in the constructor and changes only when other code marks the source as loaded.
     */
    public boolean loaded;

    static {
        initGuardStrings();
        initEncodedBytes();
    }

    public SourceInfo(String name, int currentPosition, int totalTimeMs, String label, String url) {
        this.tag = decode(0, 4, 69);
        this.name = name;
        this.currentPosition = currentPosition;
        this.totalTimeMs = totalTimeMs;
        this.label = label;
        this.url = url;
        this.loaded = false;
    }

    // Decodes a string from the obfuscated byte table.
    public static String decode(int offset, int length, int key) {
        byte[] copyOfRange = Arrays.copyOfRange(sEncodedBytes, offset, offset + length);
        for (int i = 0; i < copyOfRange.length; i++) {
            // XORs each byte with key and then with 34; the trailing ^ 0 has no effect.
            copyOfRange[i] = (byte) (((copyOfRange[i] ^ key) ^ 34) ^ 0);
        }
        return new String(copyOfRange);
    }

    /**
     * Reads sGuardStrings, so it must run after initGuardStrings; the static block calls them in
     * that order.
     */
    public static void initEncodedBytes() {
        // Tamper check against the guard strings.
        String[] guards = sGuardStrings;
        if (guards[1].charAt(7) == guards[2].charAt(7)) {
            throw new RuntimeException();
        }
        guards[0] = "";
        guards[3] = "";
        sEncodedBytes = new byte[]{};
    }

    public static void initGuardStrings() {
        String[] guards = new String[8];
        guards[0] = "";
        guards[1] = "";
        guards[2] = "";
        guards[3] = "";
        guards[4] = "";
        guards[5] = "";
        guards[6] = "";
        guards[7] = "";
        sGuardStrings = guards;
    }
}
