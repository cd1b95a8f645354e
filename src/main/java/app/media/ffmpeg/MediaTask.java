/*
 * Contract of the ffmpeg tasks: process starts work on one job, and cancel stops it.
 */
package app.media.ffmpeg;

import app.processing.MediaJob;

public interface MediaTask {
    void cancel();
    void process(MediaJob item);
}
