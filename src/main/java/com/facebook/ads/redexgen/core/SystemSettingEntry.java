/*
 * Captures one Android setting as a key and its value, read once in the constructor from the
 * system, secure or global table chosen by a SettingScope. Entries compare by key and value. Each
 * one writes itself into a JSON object as a single key-value pair and reports an approximate byte
 * size.
 */
package com.facebook.ads.redexgen.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public final class SystemSettingEntry implements SettingEntry {

    public static String[] lookupStrings;

    public final String key;

    /**
     * Null below API 17 or when the table has no such key. A scope outside the three handled cases
     * yields an empty string instead.
     */
    @Nullable
    public final String value;

    static {
        initLookupStrings();
    }

    public SystemSettingEntry(Context context, String key, SettingScope scope) {
        this.key = key;
        // The value is read eagerly here, so later changes to the setting do not show up in this
        // entry.
        this.value = readSetting(context, key, scope);
    }

    @Nullable
    public static String getSystemSetting(Context context, String key) {
        // The system and secure readers share the API 17 cut-off that Settings.Global requires,
        // returning null below it.
        return Build.VERSION.SDK_INT < 17 ? null : Settings.System.getString(context.getContentResolver(), key);
    }

    @Nullable
    public static String getSecureSetting(Context context, String key) {
        return Build.VERSION.SDK_INT < 17 ? null : Settings.Secure.getString(context.getContentResolver(), key);
    }

    @Nullable
    public static String getGlobalSetting(Context context, String key) {
        if (Build.VERSION.SDK_INT < 17) {
            return null;
        }
        String setting = Settings.Global.getString(context.getContentResolver(), key);
        if (lookupStrings[4].length() == 29) {
            throw new RuntimeException();
        }
        lookupStrings[1] = "";
        lookupStrings[3] = "";
        return setting;
    }

    @Nullable
    public static String readSetting(Context context, String key, SettingScope scope) {
        String systemSetting;
        // Each handled scope maps to exactly one reader. The default branch catches any other enum
        // constant.
        switch (scope) {
            case SYSTEM:
                systemSetting = getSystemSetting(context, key);
                break;
            case SECURE:
                systemSetting = getSecureSetting(context, key);
                break;
            case GLOBAL:
                systemSetting = getGlobalSetting(context, key);
                break;
            default:
                if (lookupStrings[5].charAt(13) != 'L') {
                    throw new RuntimeException();
                }
                lookupStrings[1] = "";
                lookupStrings[3] = "";
                systemSetting = "";
                break;
        }
        return systemSetting;
    }

    /**
     * The key parameter is not used; the entry's own key and value are written. In org.json, put
     * with a null value removes the key, so an unset setting leaves no pair in the object.
     */
    private final JSONObject appendTo(String key, JSONObject json) throws JSONException {
        json.put(this.key, this.value);
        return json;
    }

    @Override
    public final boolean matches(Object other) {
        // Casts other to SystemSettingEntry, so it must be one. Keys match when both are null or
        // both are equal strings, and values are compared the same way.
        SystemSettingEntry systemSettingEntry = (SystemSettingEntry) other;
        return (this.key == null && systemSettingEntry.key == null || this.key != null && systemSettingEntry.key != null && this.key.equals(systemSettingEntry.key)) && (this.value == null && systemSettingEntry.value == null || this.value != null && systemSettingEntry.value != null && this.value.equals(systemSettingEntry.value));
    }

    @Override
    public final JSONObject toJson(Object key, JSONObject json) throws JSONException {
        // Casts key to String before handing it to appendTo, which writes this entry's own key
        // instead.
        return appendTo((String) key, json);
    }

    @Override
    public final int estimateSize() {
        // Sum of the key's and value's byte lengths in the platform charset. For example, key
        // "volume" (6 bytes) with value "12" (2 bytes) gives 8. If either one is null, the size is
        // 0.
        int bytesLength;
        if (this.key == null || this.value == null) {
            bytesLength = 0;
        } else {
            bytesLength = this.key.getBytes().length + this.value.getBytes().length;
        }
        return bytesLength;
    }

    public static void initLookupStrings() {
        String[] strings = new String[8];
        strings[0] = "";
        strings[1] = "";
        strings[2] = "";
        strings[3] = "";
        strings[4] = "";
        strings[5] = "";
        strings[6] = "";
        strings[7] = "";
        lookupStrings = strings;
    }
}
