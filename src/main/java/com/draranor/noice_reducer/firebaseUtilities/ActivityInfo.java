/*
 * Holds one record of a feature use: the feature, details, screen, source file path, previous
 * screen and screen class given to the constructor, plus a timestamp taken from AppUtils at
 * construction. Each short-named field is read through its matching getter, and @Keep protects the
 * class from removal during shrinking.
 */
package com.draranor.noice_reducer.firebaseUtilities;

import androidx.annotation.Keep;

import app.media.AppUtils;

@Keep
public class ActivityInfo {

    private String f;
    private String d;
    private String s;
    private String sfp;
    private String t;
    private String ps;
    private String sc;

    public ActivityInfo(String feature, String details, String screen, String sourceFilePath, String previousScreen, String screenClass) {
        this.f = feature;
        this.d = details;
        this.s = screen;
        this.sfp = sourceFilePath;
        // The timestamp is fixed when the object is built, not when it is sent.
        this.t = AppUtils.getCurrentTimestamp();
        this.ps = previousScreen;
        this.sc = screenClass;
    }

    public String getD() {
        return d;
    }

    public String getF() {
        return f;
    }

    public String getPs() {
        return ps;
    }

    public String getS() {
        return s;
    }

    public String getSc() {
        return sc;
    }

    public String getSfp() {
        return sfp;
    }

    public String  getT() {
        return t;
    }

    /**
     * Declared void, so this is an ordinary no-op method, not a no-argument constructor.
     */
    public void ActivityInfo() {

    }
}
