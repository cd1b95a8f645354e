/*
 * Pairs the two conversion outcomes with integer codes: 1 for success, 0 for failure.
 */
package com.draranor.noice_reducer._enum;

public enum  FFmpegStatus {
    CONVERSION_OK(1),
    CONVERSION_NOT_OK(0);

    private final int value;

    FFmpegStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
