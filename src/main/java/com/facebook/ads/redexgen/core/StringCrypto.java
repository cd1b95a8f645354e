/*
 * Encrypts text with a Cipher whose transformation is built from decoded names, and returns the
 * result as Base64. encryptSafely takes a delimited list of keys, keeps the last entry, requires
 * it to be 16 characters and passes it to encryptAes. Any failure is reported through
 * ErrorReporter and replaced by a fallback string instead of being thrown. encryptAes derives the
 * IV from the key through xorBytes, so the same key and text produce the same output.
 */
package com.facebook.ads.redexgen.core;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.File;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StringCrypto {
    public static byte[] sEncodedBytes;
    public static String[] sGuardStrings;

    static {
        initGuardStrings();
        initEncodedBytes();
    }

    // Decodes a string from the obfuscated byte table.
    public static String decode(int offset, int length, int key) {
        byte[] copyOfRange = Arrays.copyOfRange(sEncodedBytes, offset, offset + length);
        for (int i = 0; i < copyOfRange.length; i++) {
            // The decoded byte is computed first and written back only after the guard check
            // passes.
            byte decoded = (byte) ((copyOfRange[i] ^ key) ^ 80);
            // Tamper check against the guard strings.
            if (sGuardStrings[6].charAt(16) != 'U') {
                throw new RuntimeException();
            }
            sGuardStrings[7] = "";
            copyOfRange[i] = decoded;
        }
        return new String(copyOfRange);
    }

    public static void initEncodedBytes() {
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

    @SuppressLint({"CatchGeneralException", "BadMethodUse-java.lang.String.length"})
    public static String encryptSafely(String plainText, String keyList) {
        try {
            // The separator is a decoded string that split treats as a regular expression. split
            // never returns null. It returns an empty array only when the input consists entirely
            // of separators.
            String[] split = keyList.split(decode(78, 2, 73));
            if (split == null || split.length == 0) {
                throw new IllegalArgumentException(decode(48, 18, 15));
            }
            // Only the last entry is used, so for the list a, b, k the key is k. A 16-character
            // key gives 8-character halves for the IV.
            String key = split[split.length - 1];
            // Length is counted in chars, but SecretKeySpec receives the bytes from getBytes(), so
            // non-ASCII characters yield more than 16 key bytes.
            if (key.length() == 16) {
                return encryptAes(plainText, key);
            }
            throw new InvalidParameterSpecException(decode(34, 14, 94));
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable);
            String fallback = decode(80, 2, 119);
            String[] guards = sGuardStrings;
            if (guards[4].length() == guards[2].length()) {
                throw new RuntimeException();
            }
            guards[0] = "";
            guards[5] = "";
            return fallback;
        }
    }

    @SuppressLint({"TrulyRandom", "BadMethodUse-java.lang.String.length"})
    public static String encryptAes(String plainText, String key) throws Throwable {
        // Null or empty text or key skips encryption and raises IllegalArgumentException, which
        // encryptSafely turns into its fallback.
        if (plainText != null && key != null && !plainText.isEmpty() && !key.isEmpty()) {
            int length = key.length();
            String algorithm = decode(0, 8, 89);
            Cipher instance = Cipher.getInstance(algorithm + File.separatorChar + decode(8, 3, 96) + File.separatorChar + decode(66, 12, 33));
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), algorithm);
            // The IV is the XOR of the two halves of the key.
            byte[] iv = xorBytes(key.substring(0, length / 2).getBytes(), key.substring(length / 2, length).getBytes());
            // Mode 1 is Cipher.ENCRYPT_MODE.
            instance.init(1, secretKeySpec, new IvParameterSpec(iv));
            // Flag 0 is Base64.DEFAULT, which wraps long output into lines and ends it with a
            // newline.
            return Base64.encodeToString(instance.doFinal(plainText.getBytes()), 0);
        }
        throw new IllegalArgumentException(decode(21, 13, 123));
    }

    public static byte[] xorBytes(byte[] bytes, byte[] bytes2) throws NullPointerException {
        // Unequal lengths are also reported as a NullPointerException. For example, a 15-character
        // key splits into halves of 7 and 8 bytes and throws here.
        if (bytes == null || bytes2 == null || bytes.length != bytes2.length) {
            throw new NullPointerException(decode(11, 10, 3));
        }
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Byte-wise XOR; for example, 0x41 ^ 0x61 = 0x20.
            result[i] = (byte) (bytes[i] ^ bytes2[i]);
        }
        return result;
    }
}
