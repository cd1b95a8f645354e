package com.facebook.ads.redexgen.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A collected entry that can be compared with an earlier one of its kind, sized, and added to a
 * JSON object under the given key.
 */
public interface SettingEntry {
    boolean matches(Object o);

    int estimateSize();

    JSONObject toJson(Object key, JSONObject jsonObject) throws JSONException;
}
