/*
 * Holds an email, a message and a timestamp text in fields e, m and t. The two-argument
 * constructor stamps t with AppUtils.getCurrentTimestamp() when the object is created. The empty
 * constructor plus setters let each value be set or replaced later.
 */
package com.draranor.noice_reducer.firebaseUtilities;

import androidx.annotation.Keep;

import app.media.AppUtils;

@Keep
public class Feedback {

    private String e;
    private String m;
    private String t;


    public Feedback() {
    }

    public String getE() {
        return e;
    }

    public String getM() {
        return m;
    }

    public String getT() {
        return t;
    }

    public void setE(String email) {
        this.e = email;
    }

    public void setM(String message) {
        this.m = message;
    }

    public void setT(String timestamp) {
        this.t = timestamp;
    }

    public Feedback(String email, String message) {
        this.e = email;
        this.m = message;
        this.t = AppUtils.getCurrentTimestamp();
    }
}
