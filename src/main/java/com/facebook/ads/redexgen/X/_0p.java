/*
 * Runs a one-time event for a context, an optional listener and a parameter set. A03 does its work
 * at most once, guarded by A00: it calls the listener's A01, builds a string map from the
 * parameters with Nc and hands it to the subclass through A07, then logs through L1 with the
 * context. Subclasses decide what A07 does with the map.
 */
package com.facebook.ads.redexgen.X;

import java.util.Arrays;
import java.util.Map;

public abstract class _0p {
    public static byte[] A04;
    public static String[] A05;
    /**
     * Set by A03 once its work is done; while true, A03 returns without doing anything.
     */
    public boolean A00;
    public final XJ A01;
    public final _0q A02;
    public final QE A03;

    static {
        A02();
        A01();
    }

    public _0p(XJ context, _0q listener, QE params) {
        this.A01 = context;
        this.A02 = listener;
        this.A03 = params;
    }

    // Decodes a slice of A04 into a string.
    public static String A00(int offset, int length, int key) {
        byte[] bytes = Arrays.copyOfRange(A04, offset, offset + length);
        for (int j = 0; j < bytes.length; j++) {
            bytes[j] = (byte) ((bytes[j] - key) - 37);
            if (A05[7].charAt(19) != A05[3].charAt(19)) {
                A05[5] = "";
                A05[0] = "";
            } else {
                throw new RuntimeException();
            }
        }
        return new String(bytes);
    }

    public static void A01() {
        A04 = new byte[]{};
    }

    public static void A02() {
        A05 = new String[]{"", "", "", "", "", "", "", ""};
    }

    // Runs only once: notifies the listener, sends the built parameters and logs the event.
    public final void A03() {
        if (!this.A00) {
            _0q listener = this.A02;
            if (listener != null) {
                listener.A01();
            }
            // A00 is set only after A07 returns, so if A07 throws, the flag stays false and a
            // later A03 call runs the whole sequence again.
            A07(new Nc().A04(this.A03).A06());
            this.A00 = true;
            L1.A02(this.A01, A00(0, 17, 20));
            _0q pendingListener = this.A02;
        }
    }

    /**
     * Gets the map that A03 builds from A03's parameters.
     */
    public abstract void A07(Map<String, String> map);
}
