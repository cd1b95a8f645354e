/*
 * Enumerates kinds of progress update: title, message and progress changes, finishing, closing a
 * dialog and showing errors.
 */
package com.draranor.audio_video_manager._enum;

public enum ProgressUpdateTask {
    UPDATE_TITLE,
    UPDATE_MESSAGE,
    UPDATE_PROGRESS,
    ON_PROCESS_FINISHED,
    FORCE_COLSE_DIALOG,
    SHOW_ERROR_MESSAGE,
    PUBLISH_COMPRESSION_RESULT,
    HIDE_AD_HOLDER,
    SHOW_VIDEO_SEEK_MESSAGE,
}
