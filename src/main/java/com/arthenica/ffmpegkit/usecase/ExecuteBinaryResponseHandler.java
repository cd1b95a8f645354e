package com.arthenica.ffmpegkit.usecase;

/**
 * Callbacks of one ffmpeg run started by FFmpegKitUseCase. Every method does nothing here, so
 * callers override only what they need. onStart runs on the caller's thread, the others on the
 * thread of the run: onProgress while it runs, then onSuccess (return code 0) or onFailure (any
 * other code, a cancelled run's too), both with ffmpeg's whole log, then onFinish.
 */
public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    /**
     * @param message the media time processed so far in milliseconds, then a space and the rest of
     *                the statistics, e.g. "2500 ms, size 460 kB, bitrate 1507.5 kbits/s, speed 40.10x"
     */
    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    /** @param message ffmpeg's whole log, which ends with the reason of the failure */
    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
