/*
 * Enumerates four sort keys: title, size, duration and last modified time.
 */
package com.draranor.audio_video_manager._enum;

public enum OrderBy {
    TITLE,
    SIZE,
    DURATION,
    LAST_MODIFIED,
}
