/*
 * Two media kinds, audio and video, as plain constants with no extra data.
 */
package com.draranor.noice_reducer._enum;

public enum MediaType {
    AUDIO,
    VIDEO
}
