/*
 * Callback that receives each formatted percentage string from the denoise progress monitor.
 */
package app.audio;

public interface RnnoiseProgressListener {
    void onRnnoiseProgress(String progress);
}
