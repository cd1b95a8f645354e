/*
 * Tracks one deadline measured with System.nanoTime and lets threads block until it passes. The
 * constructor and restart set the deadline one timeout ahead. reset pulls the deadline to the
 * current moment and wakes any waiters, so await returns. Every read and write of the deadline
 * synchronizes on the instance.
 */
package com.facebook.ads.redexgen.core;

import java.util.Arrays;
import java.util.Locale;

public final class DeadlineTimer {
    public static byte[] encodedBytes;
    public long deadline;
    public long timeout;

    public static void initEncodedBytes() {
        encodedBytes = new byte[]{};
    }

    static {
        initEncodedBytes();
    }

    public final void reset() {
        synchronized (this) {
            this.deadline = System.nanoTime();
            notifyAll();
        }
    }

    public final void restart() {
        synchronized (this) {
            this.deadline = System.nanoTime() + this.timeout;
        }
    }

    public final boolean isExpired() {
        boolean z;
        synchronized (this) {
            z = System.nanoTime() >= this.deadline;
        }
        return z;
    }

    public final void await() throws InterruptedException {
        synchronized (this) {
            while (!isExpired()) {
                // The slice is capped at one nanosecond, so the loop re-checks isExpired after
                // each short wait. A reset from another thread also ends the wait early through
                // notifyAll.
                long timeToWaitNanos = Math.min(this.deadline - System.nanoTime(), 1L);
                wait(timeToWaitNanos / 1000000000L, (int) (timeToWaitNanos % 1000000000L));
            }
        }
    }

    public DeadlineTimer(long timeoutNanos) {
        // Negative timeouts are rejected before any field is set, and the bad value is formatted
        // into the message.
        if (timeoutNanos < 0) {
            Locale locale = Locale.US;
            Object[] objArr = {Long.valueOf(timeoutNanos)};
            String format = String.format(locale, decode(0, 47, 24), objArr);
            throw new IllegalArgumentException(format);
        }
        this.deadline = System.nanoTime() + timeoutNanos;
        this.timeout = timeoutNanos;
    }

    public static String decode(int i, int i2, int i3) {
        // XORs the slice starting at i, of length i2, with a key derived from i3, then builds a
        // String with the platform default charset.
        byte[] copyOfRange = Arrays.copyOfRange(encodedBytes, i, i + i2);
        for (int i4 = 0; i4 < copyOfRange.length; i4++) {
            copyOfRange[i4] = (byte) (copyOfRange[i4] ^ ((byte) (i3 ^ 88)));
        }
        return new String(copyOfRange);
    }
}
