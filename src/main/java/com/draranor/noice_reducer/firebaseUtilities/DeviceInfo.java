/*
 * Holds three strings passed in as device, model and version. It has getters but no setters, so
 * after construction the values can only be read.
 */
package com.draranor.noice_reducer.firebaseUtilities;

import androidx.annotation.Keep;

@Keep
public class DeviceInfo {
    private String d;
    private String m;
    private String v;

    /**
     * An instance built with this constructor has all three fields null.
     */
    public DeviceInfo() {
    }

    public String getD() {
        return d;
    }

    public String getM() {
        return m;
    }

    public String getV() {
        return v;
    }

    public DeviceInfo(String device, String model, String version) {
        this.d = device;
        this.m = model;
        this.v = version;
    }

}
