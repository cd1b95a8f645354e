/*
 * Holds one bug report (command, error message, time, device model and a file count) as a
 * serializable bean with getters and setters. BugReporter fills it in and writes it to the
 * database.
 */
package com.draranor.noice_reducer.bug_report;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Keep stops code shrinking from renaming or removing this class, whose fields are read by
 * reflection when the report is serialized.
 */
@Keep
public class BugReport implements Serializable {
    @SerializedName("fileCount")
    int fileCount = 0 ;
    @SerializedName("command")
    String command ;
    @SerializedName("time")
    String time;
    @SerializedName("errorMessage")
    String errorMessage;
    @SerializedName("model")
    String deviceModel;

    /**
     * Any field left unset stays null and fileCount stays 0, but command gets a placeholder so a
     * report always carries one.
     */
    public BugReport() {
        this.command = "Not Added";
    }
    public String getCommand() {
        return command;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getFileCount() {
        return fileCount;
    }

    public String getTime() {
        return time;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public BugReport(String command, String errorMessage, String time, String deviceModel) {
        this.command = command;
        this.time = time;
        this.errorMessage = errorMessage;
        this.deviceModel = deviceModel;
    }
}
