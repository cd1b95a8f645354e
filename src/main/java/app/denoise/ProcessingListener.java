/*
 * Receives the outcome of an ffmpeg run, posted to the main thread by FfmpegTask.
 */
package app.denoise;

public interface ProcessingListener {
    public void onCompleted(boolean success);
    public void onFailed(String message);
}
