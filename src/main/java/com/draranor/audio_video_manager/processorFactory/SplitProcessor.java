/*
 * Cuts one input file into fixed-length segments with the ffmpeg segment muxer, writing them as
 * workDir + splitted000, splitted001 and so on plus the extension. These are the names
 * MultiThreadedProcessor later lists for conversion. The command runs only if isAccessible accepts
 * the input path.
 */
package com.draranor.audio_video_manager.processorFactory;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;

import app.media.ffmpeg.BaseMediaTask;
import app.media.ffmpeg.MediaTask;
import app.processing.MediaJob;

public class SplitProcessor extends BaseMediaTask implements MediaTask {
    public SplitProcessor(Context context, ExecuteBinaryResponseHandler responseHandler) {
        super(context, responseHandler);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void process(MediaJob task) {
        String[] command = buildSplitCommand(task);
        requestPermission(context);
        if(isAccessible(task.getFileName()))
            executeCommand(command);
    }

    /**
     * @param task configuration needed to build command
     * @return processing command for library
     */
    public String[] buildSplitCommand(MediaJob task) {
        // The video command keeps every stream (-map 0) and restarts timestamps at zero in each
        // segment. The audio command keeps only audio streams and drops metadata. Both copy
        // streams without re-encoding.
        String command = task.getProcessorType() == ProcessorsFactory.ProcessorType.VIDEO_CONVERTER
                ? "-y -hide_banner -i INPUT_FILE_PATH -c copy -map 0 -segment_time SPLIT_TIME_IN_SECONDS -f segment -reset_timestamps 1 OUTPUT_FILE_PATH"
                : "-y -hide_banner -i INPUT_FILE_PATH -f segment -segment_time SPLIT_TIME_IN_SECONDS -map 0:a -c copy -map_metadata -1 OUTPUT_FILE_PATH";
        String filePath = task.getFileName();
        // The job's fields are reused: getParentFolder holds the segment file extension,
        // getFilePath holds the work directory and getProgress holds the segment length in
        // seconds.
        String type = task.getParentFolder();
        String workDir = task.getFilePath();
        int approxDuration = task.getProgress();
        String splittedName = workDir + "splitted%03d" + type;
        String[] commandToken = command.split(" ");
        replaceArgument(commandToken, "INPUT_FILE_PATH", filePath);
        replaceArgument(commandToken, "SPLIT_TIME_IN_SECONDS", callTheAppropriateSplitter(approxDuration));
        replaceArgument(commandToken, "OUTPUT_FILE_PATH", splittedName);

        logCommand("SPLIT COMMAND: ", commandToken);
        return commandToken;
    }

    private String callTheAppropriateSplitter(int approxDuration){
        // Passes the length as a plain decimal string, so 151 becomes "151" seconds.
        return "" + approxDuration;
    }
}
