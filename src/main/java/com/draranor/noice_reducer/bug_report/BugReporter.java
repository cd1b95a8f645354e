/*
 * Collects one pending bug report through a lazily created singleton and uploads it to Firebase
 * Realtime Database. Callers fill in the shared report through setCommand2, setErrorMessage2 or
 * getReport. sendReport then stamps the time and device name, writes the report, and clears it so
 * the next call starts a new one.
 */
package com.draranor.noice_reducer.bug_report;

import android.os.Build;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BugReporter {
    private static BugReporter instance;
    /**
     * Static, so every caller edits the same report until sendReport sets it back to null.
     */
    private static BugReport report;
    private BugReporter() {}
    /**
     * Upper-cases only the first character and leaves the rest unchanged; null or empty input
     * gives an empty string.
     */
    private String capitalize(String text) {
        if(text==null || text.length() == 0)return "";
        char first = text.charAt(0);
        if(Character.isUpperCase(first)) return text;
        return Character.toUpperCase(first) + text.substring(1);
    }
    public static BugReporter getInstance() {
        if (instance == null) {
            instance = new BugReporter();
        }
        return instance;
    }

    /**
     * The US locale keeps day and month names in English whatever the device language; hh with a
     * gives 12-hour time with an AM/PM marker.
     */
    private String formatTimestamp() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "EEEE, dd-MMM-yyyy hh-mm-ss a", Locale.US);
        return sdf.format(c.getTime());
    }

    private String formatDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "dd-MMM-yyyy", Locale.US);
        return sdf.format(c.getTime());
    }

    public void setCommand2(String command) {
        getReport().setCommand(command);
    }

    public void setErrorMessage2(String errorMessage) {
        getReport().setErrorMessage(errorMessage);
    }

    /**
     * Avoids repeating the maker: manufacturer "maker" with model "Maker One" gives "Maker One",
     * and with model "M1" gives "Maker M1". If either value is null, the result is "unknown".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String deviceName = "unknown";

        if (model != null && manufacturer != null) {
            if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
                deviceName = capitalize(model);
            } else {
                deviceName = capitalize(manufacturer) + " " + model;
            }
        }
        return deviceName;
    }

    public BugReport getReport() {
        if(report == null)
            report = new BugReport();
        return report;
    }

    public void sendReport(){

        getReport().setTime(formatTimestamp());
        getReport().setDeviceModel(getDeviceName());
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference(
                "ANDROID/noise_reducer_v1/production" + "/BugReport");
        // Stores the report under BugReport/V161/<today's date>/<push key>; push creates a unique
        // key, so reports sent on the same day do not overwrite each other.
        ref.child(String.format(Locale.US, "V%d", Integer.valueOf(161)))
                .child(formatDate()).push().setValue(getReport());
        report = null;
    }

}
