/*
 * Holds three long values under the JSON keys "t", "u" and "c", kept through shrinking by @Keep;
 * the two-value constructor leaves c at 0.
 */
package com.draranor.noice_reducer.usageController;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Usage {
    @SerializedName("t")
    private long t;
    @SerializedName("u")
    private long u;
    @SerializedName("c")
    private long c;

    /**
     * Gson can build an instance through this constructor and then fill the fields it reads; any
     * key missing from the JSON stays 0.
     */
    public Usage() {
    }

    public long getC() {
        return c;
    }

    public long getT() {
        return t;
    }

    public long getU() {
        return u;
    }

    /**
     * Leaves c at 0. There are no setters, so values are fixed once constructed.
     */
    public Usage(long t, long u) {
        this.t = t;
        this.u = u;
    }

    public Usage(long t, long u, long c) {
        this.t = t;
        this.u = u;
        this.c = c;
    }
}
