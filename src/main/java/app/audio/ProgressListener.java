package app.audio;

/**
 * Playback callbacks of AudioPlayer, delivered on the main thread.
 */
public interface ProgressListener {
    /** Current position in milliseconds, repeated while playing. */
    void onProgress(int progress);

    /** The source played to its end; the player is back at the start. */
    void onPlaybackCompleted2();

    /** Playback stopped because the source failed to load or play. */
    void onInterrupted();
}
