package com.facebook.ads.redexgen.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A collected value that can be compared with an earlier one of its kind, sized, and written as JSON.
 */
public interface SensorData {
    boolean matches(Object o);

    int estimateSize();

    JSONObject toJson() throws JSONException;
}
