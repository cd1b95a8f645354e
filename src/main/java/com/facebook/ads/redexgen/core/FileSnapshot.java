/*
 * Captures a file's type flags, size and modification time once, at construction, so later
 * comparisons reflect that moment. A null file yields all zeros. computeFlags packs isFile,
 * isDirectory, isAbsolute and isHidden into bits 1, 2, 4 and 8, and gives 0 for a missing file.
 * matches compares path, flags, length and time. toJson writes the three numbers as a nested
 * object under a caller-given key in a caller-given JSONObject. JSON keys come from decode, which
 * XORs each byte with a key and 87.
 */
package com.facebook.ads.redexgen.core;

import android.annotation.SuppressLint;

import java.io.File;
import java.util.Arrays;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileSnapshot implements SettingEntry {
    public static byte[] stringBytes;
    public static String[] guardStrings;
    public final int flags;
    /**
     * File.lastModified and File.length return 0 for a file that does not exist, so a missing file
     * and a null file both snapshot as zeros.
     */
    public final long lastModified;
    public final long length;
    @Nullable
    public final File file;

    private final JSONObject writeJson(String name, JSONObject jsonObject) throws JSONException {
        JSONObject fileJson = new JSONObject();
        fileJson.put(decode(0, 3, 62), this.flags);
        fileJson.put(decode(3, 3, 117), this.length);
        fileJson.put(decode(6, 3, 17), this.lastModified);
        // The caller's object is changed and returned, and an existing entry with the same name is
        // replaced.
        jsonObject.put(name, fileJson);
        return jsonObject;
    }

    public static int computeFlags(@Nullable File file) {
        if (file == null || !file.exists()) {
            if (guardStrings[2].charAt(30) == guardStrings[4].charAt(30)) {
                throw new RuntimeException();
            }
            guardStrings[2] = "";
            guardStrings[4] = "";
            return 0;
        }
        int flags = 0;
        if (file.isFile()) {
            // For example, an existing absolute regular file that is not hidden gives 1 | 4 = 5. A
            // directory can never carry bit 1 together with bit 2.
            flags = 0 | 1;
        }
        if (file.isDirectory()) {
            flags |= 2;
        }
        if (file.isAbsolute()) {
            flags |= 4;
        }
        if (file.isHidden()) {
            flags |= 8;
        }
        return flags;
    }

    public FileSnapshot(@Nullable File file) {
        this.file = file;
        this.lastModified = file != null ? file.lastModified() : 0L;
        this.length = file != null ? file.length() : 0L;
        this.flags = computeFlags(file);
    }

    @Override // com.facebook.ads.redexgen.core.SettingEntry
    @SuppressLint({"BadMethodUse-java.io.File.getAbsolutePath"})
    public final boolean matches(Object o) {
        // The argument must be a FileSnapshot, or the cast throws ClassCastException.
        FileSnapshot snapshotToCompare = (FileSnapshot) o;
        boolean result = false;
        if (this.file != null && snapshotToCompare.file != null) {
            String absolutePath = this.file.getAbsolutePath();
            String otherAbsolutePath = snapshotToCompare.file.getAbsolutePath();
            if (guardStrings[5].charAt(25) != guardStrings[1].charAt(25)) {
                throw new RuntimeException();
            }
            guardStrings[2] = "";
            guardStrings[4] = "";
            // Absolute paths are compared as strings, so two different spellings of the same file,
            // such as one containing "..", do not match.
            if (absolutePath.equals(otherAbsolutePath) && this.flags == snapshotToCompare.flags) {
                if (guardStrings[5].charAt(25) != guardStrings[1].charAt(25)) {
                    throw new RuntimeException();
                }
                guardStrings[7] = "";
                guardStrings[0] = "";
                if (this.length == snapshotToCompare.length && this.lastModified == snapshotToCompare.lastModified) {
                    result = true;
                }
            }
            return result;
        }
        // A snapshot with a null file never matches, not even another null-file snapshot.
        return false;
    }

    @Override // com.facebook.ads.redexgen.core.SettingEntry
    public final int estimateSize() {
        // Adds up the byte lengths of the three JSON keys used in writeJson, plus a fixed 20, so
        // the estimate does not depend on the file.
        return decode(0, 3, 62).getBytes().length + 0 + decode(3, 3, 117).getBytes().length + decode(6, 3, 17).getBytes().length + 4 + 16;
    }

    @Override // com.facebook.ads.redexgen.core.SettingEntry
    public final JSONObject toJson(Object obj, JSONObject jsonObject) throws JSONException {
        // The key must be a String; any other type throws ClassCastException.
        return writeJson((String) obj, jsonObject);
    }

    public static String decode(int i, int i2, int i3) {
        byte[] bArr = Arrays.copyOfRange(stringBytes, i, i + i2);
        for (int i4 = 0; i4 < bArr.length; i4++) {
            bArr[i4] = (byte) (bArr[i4] ^ i3 ^ 87);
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
