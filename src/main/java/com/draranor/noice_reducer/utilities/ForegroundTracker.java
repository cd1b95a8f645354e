package com.draranor.noice_reducer.utilities;

/**
 * Whether the recording screen is in front; set by the screen in onPause and onResume.
 */
public class ForegroundTracker {
    public static boolean isForeground;
    public static boolean isBackground;
}
