/*
 * Immutable, serializable holder of four strings copied from an _1O builder when it is built.
 * Three are read back directly; the fourth, A03, is a template that A07 fills through A01 with a
 * value and a count. The two-argument constructor ignores its second argument and delegates to the
 * first.
 */
package com.facebook.ads.redexgen.X;

import java.io.Serializable;
import java.util.Arrays;

public final class _1P implements Serializable {
    public static byte[] A04;
    public static String[] A05;
    /**
     * Fixed explicitly, so deserialization compares against the same value that was written.
     */
    public static final long serialVersionUID = 351643298236575729L;
    public final String A00;
    public final String A01;
    public final String A02;
    public final String A03;

    static {
        A03();
        A02();
    }

    public _1P(_1O builder) {
        this.A02 = _1O.A00(builder);
        this.A03 = _1O.A01(builder);
        this.A00 = _1O.A02(builder);
        this.A01 = _1O.A03(builder);
    }

    public _1P(_1O builder, _1N ignored) {
        this(builder);
    }

    // Fills the two placeholders of the template: one with the value, one with the count (or nothing when the count is not positive).
    public static String A01(String template, String value, int count) {
        String replaced = template.replace(A00(1, 10, 49), value);
        String countText = A00(0, 0, 15);
        // Example: count 3 becomes "3" followed by the one-character suffix decoded at offset 0; a
        // count of 0 or below keeps the zero-length initial text.
        if (count > 0) {
            countText = count + A00(0, 1, 12);
        }
        // The value is put in first, so if the value itself contains the count placeholder, the
        // second replace also changes that text.
        String result = replaced.replace(A00(11, 10, 33), countText);
        if (A05[7].length() != 29) {
            A05[4] = "";
            return result;
        }
        throw new RuntimeException();
    }

    // Decodes a slice of A04 into a string.
    public static String A00(int offset, int length, int key) {
        byte[] bytes = Arrays.copyOfRange(A04, offset, offset + length);
        for (int j = 0; j < bytes.length; j++) {
            bytes[j] = (byte) ((bytes[j] - key) - 77);
        }
        return new String(bytes);
    }

    public static void A02() {
        A04 = new byte[]{};
    }

    public static void A03() {
        A05 = new String[]{"", "", "", "", "", "", "", ""};
    }

    public final String A04() {
        return this.A00;
    }

    public final String A05() {
        return this.A01;
    }

    public final String A06() {
        return this.A02;
    }

    /**
     * Fills this instance's stored template A03.
     */
    public final String A07(String value, int count) {
        return A01(this.A03, value, count);
    }
}
