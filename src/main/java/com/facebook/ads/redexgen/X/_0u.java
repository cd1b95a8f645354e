/*
 * Keeps a JSON-backed store, held by the _0t in A00, saved as two files in the app's files
 * directory, with reads, writes and deletes all run under the class lock. A0D sets the context and
 * queues Rh on Lm.A06. A0H sets the enabled flag from J4 and queues Ri with the given JSON. A0E
 * records a value and queues Rj, and A03 queues the recorded value again through Rk. A09 loads
 * both files into A00, A0A writes A00's state back, and A01 must be set by A0D before any file
 * method runs.
 */
package com.facebook.ads.redexgen.X;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public final class _0u {
    public static byte[] A06;
    public static String[] A07;
    public static final String A08;
    /**
     * Set only by A0H; A0E and A03 do nothing while it is false.
     */
    public static boolean A05;
    @Nullable
    public static String A02;
    public static CountDownLatch A03;
    public static CountDownLatch A04;
    public static _0t A00;
    public static _8D A01;

    static {
        A05();
        A04();
        A08 = _0u.class.getSimpleName();
        A03 = new CountDownLatch(1);
        A04 = new CountDownLatch(1);
    }

    public static String A00() {
        // Falls back to a fixed decoded string when no store is attached.
        return A00 != null ? A00.A03() : A01(5, 2, 101);
    }

    // Decodes a slice of A06 into a string.
    public static String A01(int offset, int length, int key) {
        byte[] bytes = Arrays.copyOfRange(A06, offset, offset + length);
        for (int j = 0; j < bytes.length; j++) {
            bytes[j] = (byte) ((bytes[j] ^ key) ^ 0x45);
        }
        return new String(bytes);
    }

    // Reads a file from the files directory; returns an empty string if it is missing, empty or unreadable.
    public static String A02(String fileName) {
        File file = new File(A01.getFilesDir(), fileName);
        String content = "";
        if (file.exists() && file.length() > 0) {
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                byte[] buffer = new byte[(int) file.length()];
                fileInputStream.read(buffer);
                fileInputStream.close();
                // The charset name comes from the decoded table; on failure, content stays empty
                // and the error is reported through the context with code A0u or A0v.
                content = new String(buffer, A01(0, 5, 98));
            } catch (FileNotFoundException e) {
                A01.A04().A8V(A01(38, 17, 46), _8e.A0u, new _8f(e));
            } catch (IOException e) {
                A01.A04().A8V(A01(38, 17, 46), _8e.A0v, new _8f(e));
            }
        }
        return content;
    }

    public static void A03() {
        // Sends the value again only when the flag is on and A0E has recorded a value.
        if (A0I()) {
            if (A02 != null) {
                String pendingValue = A02;
                Lm.A06.execute(new Rk(pendingValue));
            }
        }
    }

    public static void A04() {
        if (A07[0].charAt(25) == 's') {
            throw new RuntimeException();
        }
        A07[6] = "";
        A06 = new byte[]{114, 115, 97, 10, 31, 123, 125, 3, 6, 17, 33, 3, 18, 18, 11, 12, 5, 43, 12, 4, 13, 76, 22, 26, 22, 32, 34, 51, 51, 38, 39, 2, 39, 48, 109, 55, 59, 55, 13, 25, 14, 26, 30, 14, 5, 8, 18, 52, 8, 10, 27, 27, 2, 5, 12};
    }

    public static void A05() {
        A07 = new String[]{"", "", "", "", "", "", "", ""};
    }

    public static void A06() {
        A09();
    }

    public static void A07() {
        A0A();
    }

    /**
     * Deletes both store files, under the class lock.
     */
    public static void A08() {
        synchronized (_0u.class) {
            A0F(A01(7, 18, 39));
            A0F(A01(25, 13, 6));
        }
    }

    public static synchronized void A09() {
        synchronized (_0u.class) {
            try {
                A00.A08(A02(A01(25, 13, 6)));
                A00.A06(A02(A01(7, 18, 39)));
            } catch (JSONException e) {
                // On a JSON parse failure both files are deleted first, so the next load starts
                // empty, and then the error is reported with code A0w.
                A08();
                A01.A04().A8V(A01(38, 17, 46), _8e.A0w, new _8f(e));
            }
        }
    }

    public static void A0A() {
        synchronized (_0u.class) {
            // Does the reverse of A09: the A00() string goes to the file that A09 reads into A08,
            // and the A04() JSON goes to the file it reads into A06.
            A0G(A01(25, 13, 6), A00().getBytes());
            A0G(A01(7, 18, 39), A00.A04().toString().getBytes());
        }
    }

    public static void A0B(_1M entry, String key, boolean value) {
        A0C(entry, key, value);
    }

    /**
     * Updates the entry's flag, then calls A00.A07(key) if entry.A09() or entry.A0A() is true, and
     * A00.A09(key) otherwise; both steps run under the class lock.
     */
    public static void A0C(_1M entry, String key, boolean value) {
        synchronized (_0u.class) {
            entry.A08(value);
            if (entry.A09() || entry.A0A()) {
                A00.A07(key);
            } else {
                A00.A09(key);
            }
        }
    }

    public static void A0D(_8D context) {
        synchronized (_0u.class) {
            A01 = context;
            // Clears any recorded value, so a new context starts with nothing for A03 to send.
            A02 = null;
            Lm.A06.execute(new Rh());
        }
    }

    public static void A0E(String value) {
        // When disabled, the value is not recorded either, so A03 cannot send it later.
        if (!A0I()) {
            return;
        }
        A02 = value;
        Lm.A06.execute(new Rj(value));
    }

    public static void A0F(String fileName) {
        File file = new File(A01.getFilesDir(), fileName);
        // Missing files are skipped; A08 uses this for both store files.
        if (file.exists()) {
            file.delete();
        }
    }

    public static synchronized void A0G(String fileName, byte[] data) {
        synchronized (_0u.class) {
            File file = new File(A01.getFilesDir(), fileName);
            try {
                // The stream opens without append, so each write replaces the whole file.
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(data);
                fileOutputStream.close();
            } catch (FileNotFoundException e) {
                A01.A04().A8V(A01(38, 17, 46), _8e.A0u, new _8f(e));
            } catch (IOException e) {
                A01.A04().A8V(A01(38, 17, 46), _8e.A0v, new _8f(e));
            }
        }
    }

    public static void A0H(JSONObject json) {
        // Reads the flag from J4 again on each call, so a false result here also turns off A0E and
        // A03.
        A05 = J4.A0u(A01);
        if (A05) {
            Lm.A06.execute(new Ri(json));
        }
    }

    public static boolean A0I() {
        return A05;
    }

    public static boolean A0J(String key) {
        boolean isEntry = false;
        try {
            // JSONObject.get throws JSONException for a missing key; that is reported and the
            // method returns false, so the result is true only for an _1M value.
            isEntry = A00.A04().get(key) instanceof _1M;
        } catch (JSONException e) {
            A01.A04().A8V(A01(38, 17, 46), _8e.A0w, new _8f(e));
        }
        return isEntry;
    }

    public static boolean A0K(String key) {
        return A0J(key);
    }
}
