/*
 * A Runnable that sends one event to each AdSDKNotificationListener in the given list, with the
 * stored string in a Bundle under a fixed decoded key and a fixed decoded event name. run does
 * nothing when KT.A02 returns true for this instance, and any Throwable goes to KT.A00 instead of
 * propagating.
 */
package com.facebook.ads.redexgen.X;

import android.os.Bundle;

import com.facebook.ads.AdSDKNotificationListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class _23 implements Runnable {
    public static byte[] A02;
    public static String[] A03;
    /**
     * A raw list; run casts each element to AdSDKNotificationListener, so an element of another
     * type throws ClassCastException, which the catch block takes.
     */
    public final ArrayList A01;
    public final String A00;

    static {
        A02();
        A01();
    }

    public _23(ArrayList listeners, String eventValue) {
        this.A01 = listeners;
        this.A00 = eventValue;
    }

    // Decodes a slice of A02 into a string.
    public static String A00(int offset, int length, int key) {
        byte[] bytes = Arrays.copyOfRange(A02, offset, offset + length);
        for (int j = 0; j < bytes.length; j++) {
            bytes[j] = (byte) ((bytes[j] - key) - 19);
            if (A03[1].length() == A03[0].length()) {
                throw new RuntimeException();
            }
            A03[2] = "";
            A03[7] = "";
        }
        return new String(bytes);
    }

    public static void A01() {
        A02 = new byte[]{};
    }

    public static void A02() {
        A03 = new String[]{"", "", "", "", "", "", "", ""};
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (!KT.A02(this)) {
            try {
                Iterator it = this.A01.iterator();
                while (it.hasNext()) {
                    AdSDKNotificationListener listener = (AdSDKNotificationListener) it.next();
                    // Each listener gets its own Bundle, so changes one listener makes to its
                    // bundle cannot reach the next.
                    Bundle bundle = new Bundle();
                    bundle.putString(A00(0, 13, 8), this.A00);
                    listener.onAdEvent(A00(13, 10, 19), bundle);
                }
            } catch (Throwable th) {
                // The loop sits inside the try, so a failure in one listener stops delivery to the
                // rest of the list.
                KT.A00(th, this);
            }
        }
    }
}
