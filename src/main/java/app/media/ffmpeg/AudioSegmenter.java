/*
 * Cuts the span between a start time and an end time from a job's audio into a new file, copying
 * the audio stream without re-encoding. buildTrimCommand resolves the input and output paths and
 * fills the four placeholders. process runs the result after requesting permission, and only if
 * the input passes isAccessible.
 */
package app.media.ffmpeg;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;

import app.media.MediaFileUtils;
import app.processing.MediaJob;
import app.storage.MediaPathResolver;

public class AudioSegmenter extends BaseMediaTask implements MediaTask {
    /**
     * Placeholder tokens in the trim template, replaced by the job's values.
     */
    public final static String START_TIME = "START_TIME";
    public final static String END_TIME = "END_TIME";

    public AudioSegmenter(Context context, ExecuteBinaryResponseHandler handler) {
        super(context, handler);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void process(MediaJob item) {
        String []convertedCommand = buildTrimCommand(item);
        requestPermission(context);
        if(isAccessible(item.getFileName())){
            executeCommand(convertedCommand);
        }

    }

    public String[] buildTrimCommand(MediaJob item){
        String TRIM_COMMAND = "-y -hide_banner -i INPUT_FILE_PATH -ss START_TIME -to END_TIME -vn -acodec copy " + OUTPUT_FILE_PATH;
        String []trimmingCommand = TRIM_COMMAND.split(" ");
        String inputPath = MediaPathResolver.resolveInputPath(item.getFileName(), context);
        // The output goes through resolveSafOutputPath only when SAF storage is enabled; otherwise
        // the raw file path is used.
        String safOutputPath = MediaFileUtils.isSafStorageEnabled(context)
                ? MediaPathResolver.resolveSafOutputPath(item.getFilePath(), context)
                : item.getFilePath();

        // replace argument
        {
            trimmingCommand = replaceArgument(trimmingCommand, INPUT_FILE_PATH, inputPath);
            trimmingCommand = replaceArgument(trimmingCommand, OUTPUT_FILE_PATH, safOutputPath);
            // The start time is read from getPreviewPath and the end time from getOutputTitle.
            // Each sits in its own token, so replaceArgument takes its exact-match branch.
            trimmingCommand = replaceArgument(trimmingCommand, START_TIME, item.getPreviewPath());
            trimmingCommand = replaceArgument(trimmingCommand, END_TIME, item.getOutputTitle());
        }

        return trimmingCommand;
    }
}
