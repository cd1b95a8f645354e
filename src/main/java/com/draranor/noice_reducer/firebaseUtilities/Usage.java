/*
 * Pairs an action string with a value string. Its fields can only be read through getters once the
 * object is built.
 */
package com.draranor.noice_reducer.firebaseUtilities;

import androidx.annotation.Keep;

@Keep
public class Usage {
    String a;
    String v;

    public Usage() {
    }


    public String getA() {
        return a;
    }

    public String getV() {
        return v;
    }


    public Usage(String action, String value) {
        this.a = action;
        this.v = value;
    }
}
