package com.draranor.noice_reducer;

/**
 * Whether the history screen is out of the foreground (set by HistoryActivity's onPause and
 * onResume).
 */
public class HistoryVisibility {
    public static boolean isPaused = true;
}
