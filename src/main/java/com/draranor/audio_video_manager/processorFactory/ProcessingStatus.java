/*
 * Status values MultiThreadedProcessor passes to ProcessingListener.onStatusChanged.
 */
package com.draranor.audio_video_manager.processorFactory;

public enum ProcessingStatus{
    IDEAL,PROCESSING,FINISHED,FAILED,SUCCESSFUL,ERROR
}
