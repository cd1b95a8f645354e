/*
 * Holds the current processing stage as one shared static value, starting at IDEAL.
 */
package com.draranor.audio_video_manager._enum;

public class ProcessingState {
    public enum State{
        IDEAL,
        EXTRACTING_INFO,
        SPLITTING_FILE,
        CUT_AND_CONVERT_VIDEO,
        CONVERTING_FILES,
        MERGING_FILES,
        EXTRACTING_AUDIO_FROM_VIDEO,
        COPYING_AUDIO_FROM_VIDEO,
        DIRECT_CONVERSION,
        FINISHING_PROCESS,
        CUTTING_FILE,
        TRIMMING_FILE,
        SAVING_FILE,
        MAKING_SUPPORT_CONVERSION,
    }

    public static State initialState = State.IDEAL;
    /**
     * Copies initialState once at class load, so later changes to initialState do not move
     * currentState.
     */
    public static State currentState = initialState;
}
