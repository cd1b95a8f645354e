/*
 * Keeps one lazily created background HandlerThread that callers share. getInstance builds and
 * starts it on first use, and getHandlerThread exposes it so callers can build Handlers on its
 * looper. quit stops it and clears the static instance, so the next getInstance starts a new
 * thread. The static block fills the guard strings before the byte table, because initEncodedBytes
 * reads them.
 */
package com.facebook.ads.redexgen.core;

import android.annotation.SuppressLint;
import android.os.HandlerThread;

import java.util.Arrays;

import javax.annotation.Nullable;

@SuppressLint({"BadMethodUse-android.os.HandlerThread._Constructor", "BadMethodUse-java.lang.Thread.start"})
public final class SingletonWorkerThread {
    public static byte[] sEncodedBytes;
    public static String[] sGuardStrings;
    @Nullable
    public static SingletonWorkerThread sSingletonWorkerThread;
    public final HandlerThread handlerThread;

    static {
        initGuardStrings();
        initEncodedBytes();
        sSingletonWorkerThread = null;
    }

    public SingletonWorkerThread() {
        // Priority 10 is Process.THREAD_PRIORITY_BACKGROUND. The thread starts right away so
        // callers can ask for its looper as soon as construction returns.
        this.handlerThread = new HandlerThread(decode(0, 17, 18), 10);
        this.handlerThread.start();
    }

    public static SingletonWorkerThread getInstance() {
        if (sSingletonWorkerThread == null) {
            // Created only when no instance is held, which happens on first use or after quit has
            // cleared the field.
            sSingletonWorkerThread = new SingletonWorkerThread();
        }
        return sSingletonWorkerThread;
    }

    public final HandlerThread getHandlerThread() {
        return this.handlerThread;
    }

    public final void quit() {
        // Clearing the static field after quitting means a later getInstance call creates and
        // starts a fresh thread instead of returning the stopped one.
        this.handlerThread.quit();
        sSingletonWorkerThread = null;
    }

    // Decodes a string from the obfuscated byte table.
    public static String decode(int offset, int length, int key) {
        byte[] copyOfRange = Arrays.copyOfRange(sEncodedBytes, offset, offset + length);
        for (int i = 0; i < copyOfRange.length; i++) {
            // Each byte of the copied slice is XORed with key and then with 48.
            copyOfRange[i] = (byte) ((copyOfRange[i] ^ key) ^ 48);
        }
        return new String(copyOfRange);
    }

    public static void initEncodedBytes() {
        sEncodedBytes = new byte[]{};
        // Tamper check against the guard strings.
        String[] guards = sGuardStrings;
        if (guards[7].length() == guards[6].length()) {
            throw new RuntimeException();
        }
        guards[2] = "";
        guards[3] = "";
    }

    public static void initGuardStrings() {
        sGuardStrings = new String[]{"", "", "", "", "", "", "", ""};
    }
}
