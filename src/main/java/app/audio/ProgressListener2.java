package app.audio;

/**
 * The value arrives as text that already ends in a percent sign.
 */
public interface ProgressListener2 {
    void onProgress3(String progress);
}
