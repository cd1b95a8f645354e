/*
 * Creates a new MediaTask for a ProcessorType and gives each one the factory's stored context and
 * ffmpeg response handler. Callers such as MultiThreadedProcessor can therefore route every
 * stage's callbacks to one handler.
 */
package com.draranor.audio_video_manager.processorFactory;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;

import app.media.ffmpeg.AudioConverter;
import app.media.ffmpeg.AudioSegmenter;
import app.media.ffmpeg.AudioSplicer;
import app.media.ffmpeg.ConversionCommandBuilder;
import app.media.ffmpeg.MediaTask;
import app.media.ffmpeg.VideoConverter;
import app.media.ffmpeg.VideoCutCommandBuilder;

public class ProcessorsFactory {
    private Context context;
    private ExecuteBinaryResponseHandler responseHandler;
    public ProcessorsFactory(Context context, ExecuteBinaryResponseHandler responseHandler){
        this.context = context;
        this.responseHandler = responseHandler;
    }
    /**
     * Only eight of these types have a case in createProcessor.
     */
    public enum ProcessorType{
        AUDIO_CUTTER,AUDIO_TRIMMER,AUDIO_CONVERTER,VIDEO_CUTTER,
        VIDEO_CONVERTER,VIDEO_TO_AUDIO,MULTI_THREADED_PROCESSOR,FILE_MERGER,
        TEMP,AUDIO_MERGER, VIDEO_MERGER,NR_AUDIO,NR_VIDEO
    }

    /**
     * Returns a new instance on every call. TEMP, AUDIO_MERGER, VIDEO_MERGER, NR_AUDIO and
     * NR_VIDEO match no case and return null, so the caller must check the result before calling
     * process. A null processorType throws NullPointerException at the switch.
     */
    public MediaTask createProcessor(ProcessorType processorType){
        MediaTask task = null;
        switch (processorType){
            case VIDEO_TO_AUDIO:
                task = new ConversionCommandBuilder(context, responseHandler);
                break;
            case VIDEO_CUTTER:
                task = new VideoCutCommandBuilder(context, responseHandler);
                break;
            case VIDEO_CONVERTER:
                task = new VideoConverter(context, responseHandler);
                break;
            case AUDIO_CUTTER:
                task = new AudioSegmenter(context, responseHandler);
                break;
            case AUDIO_CONVERTER:
                task = new AudioConverter(context, responseHandler);
                break;
            case AUDIO_TRIMMER:
                task = new AudioSplicer(context, responseHandler);
                break;
            case MULTI_THREADED_PROCESSOR:
                task = new MultiThreadedProcessor(context, responseHandler);
                break;
            case FILE_MERGER:
                task = new FileMerger(context, responseHandler);
                break;
        }
        return task;
    }
}
