/*
 * Reads six static fields by reflection from a supplied class and keeps them as a comparable,
 * serializable snapshot. The constructor stores the class first and then pulls every field through
 * readStaticField, which returns null when the class is missing or any reflective step throws.
 * readBoolean and readInteger keep a value only if it has the expected boxed type. matches,
 * estimateSize and toJson all work over the same six fields, and estimateSize and toJson decode
 * the same six JSON keys. Field and key names come from decode, which subtracts a per-call key
 * plus 3 from each byte.
 */
package com.facebook.ads.redexgen.core;

import android.annotation.SuppressLint;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public final class BuildConfigInfo implements SensorData {
    public static byte[] stringBytes;
    public static String[] guardStrings;
    @Nullable
    public final Class<?> configClass;
    @Nullable
    public final Integer codeField;
    @Nullable
    public final String idField;
    @Nullable
    public final String versionField;
    @Nullable
    public final Boolean flagField;
    @Nullable
    public final String nameField;
    @Nullable
    public final String tagField;

    @Nullable
    @SuppressLint("CatchGeneralException")
    private final Object readStaticField(String classNameAndFieldName) {
        // Checked first so that a missing class produces nulls rather than a NullPointerException.
        if (this.configClass == null) {
            return null;
        }
        try {
            Field field = this.configClass.getDeclaredField(classNameAndFieldName);
            // Needed to read non-public fields. get(null) works only for static fields, and an
            // instance field throws, which is caught below.
            field.setAccessible(true);
            return field.get(null);
        } catch (Throwable e) {
            return null;
        }
    }

    @Nullable
    private final Boolean readBoolean() {
        Object obj = readStaticField(decode(24, 5, 121));
        // A field of any other type is treated as absent rather than cast, so a wrong type gives
        // null instead of an exception.
        if (obj != null && (obj instanceof Boolean)) {
            return (Boolean) obj;
        }
        if (guardStrings[4].charAt(18) != guardStrings[3].charAt(18)) {
            throw new RuntimeException();
        }
        guardStrings[5] = "";
        return null;
    }

    public BuildConfigInfo(@Nullable Class<?> buildConfigClass) {
        // Must be assigned before the reads below, because readStaticField, readBoolean and
        // readInteger all consult configClass.
        this.configClass = buildConfigClass;
        this.nameField = (String) readStaticField(decode(0, 14, 1));
        this.versionField = (String) readStaticField(decode(14, 10, 40));
        this.flagField = readBoolean();
        this.tagField = (String) readStaticField(decode(29, 6, 108));
        this.codeField = readInteger();
        this.idField = (String) readStaticField(decode(47, 12, 95));
    }

    @Nullable
    private final Integer readInteger() {
        Object obj = readStaticField(decode(35, 12, 22));
        if (obj != null && (obj instanceof Integer)) {
            return (Integer) obj;
        }
        return null;
    }

    @Override // com.facebook.ads.redexgen.core.SensorData
    public final boolean matches(Object o) {
        // The argument must be a BuildConfigInfo; any other type throws ClassCastException.
        BuildConfigInfo buildConfigInfoToCompare = (BuildConfigInfo) o;
        String str = this.nameField;
        // Two snapshots match only when all six fields are non-null on this side and equal to the
        // other side, so a snapshot with any missing field never matches, not even itself.
        return str != null && str.equals(buildConfigInfoToCompare.nameField) && this.versionField != null && this.versionField.equals(buildConfigInfoToCompare.versionField) && this.flagField != null && this.flagField.equals(buildConfigInfoToCompare.flagField) && this.tagField != null && this.tagField.equals(buildConfigInfoToCompare.tagField) && this.codeField != null && this.codeField.equals(buildConfigInfoToCompare.codeField) && this.idField != null && this.idField.equals(buildConfigInfoToCompare.idField);
    }

    @Override // com.facebook.ads.redexgen.core.SensorData
    @SuppressLint({"BadMethodUse-java.lang.String.length"})
    public final int estimateSize() {
        // Adds up the lengths of the six JSON keys used in toJson, plus a fixed 12. The string
        // field lengths are then added, with null counting as 0.
        int size = decode(59, 3, 81).length() + decode(62, 2, 29).length() + decode(64, 1, 82).length() + decode(65, 1, 13).length() + decode(66, 2, 100).length() + decode(68, 2, 80).length() + 4 + 8;
        String str = this.nameField;
        int size2 = size + (str != null ? str.length() : 0);
        String str2 = this.versionField;
        int size3 = size2 + (str2 != null ? str2.length() : 0);
        String str3 = this.tagField;
        int size4 = size3 + (str3 != null ? str3.length() : 0);
        String str4 = this.idField;
        int estimatedSize = size4 + (str4 != null ? str4.length() : 0);
        if (guardStrings[4].charAt(18) != guardStrings[3].charAt(18)) {
            throw new RuntimeException();
        }
        guardStrings[4] = "";
        guardStrings[3] = "";
        return estimatedSize;
    }

    @Override // com.facebook.ads.redexgen.core.SensorData
    public final JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // With org.json, putting a null value removes the key, so any field that is null is simply
        // absent from the output.
        jsonObject.put(decode(59, 3, 81), this.nameField);
        jsonObject.put(decode(62, 2, 29), this.versionField);
        jsonObject.put(decode(64, 1, 82), this.flagField);
        jsonObject.put(decode(65, 1, 13), this.tagField);
        jsonObject.put(decode(66, 2, 100), this.codeField);
        jsonObject.put(decode(68, 2, 80), this.idField);
        return jsonObject;
    }

    public static String decode(int i, int i2, int i3) {
        byte[] bArr = Arrays.copyOfRange(stringBytes, i, i + i2);
        for (int i4 = 0; i4 < bArr.length; i4++) {
            // Each byte has i3 subtracted, is wrapped to a byte, and then has 3 subtracted. For
            // example, i3 = 1 lowers every byte by 4 modulo 256.
            bArr[i4] = (byte) (((byte) (bArr[i4] - i3)) - 3);
        }
        return new String(bArr);
    }

    public static void initStringBytes() {
        stringBytes = new byte[]{};
    }

    static {
        initGuardStrings();
        initStringBytes();
    }

    public static void initGuardStrings() {
        guardStrings = new String[]{"", "", "", "", "", "", "", ""};
    }
}
