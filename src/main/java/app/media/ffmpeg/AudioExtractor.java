/*
 * Builds an ffmpeg command that copies the audio stream of a job's input into the job's file path
 * without re-encoding. It runs after storage permission is requested, and only when the input
 * passes isAccessible.
 */
package app.media.ffmpeg;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;

import app.processing.MediaJob;
import app.storage.MediaPathResolver;

/* Extracts the audio stream of a media file without re-encoding */
public class AudioExtractor extends BaseMediaTask implements MediaTask {


    public AudioExtractor(Context context, ExecuteBinaryResponseHandler handler) {
        super(context, handler);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void process(MediaJob item) {

        String []convertedCommand = buildExtractCommand(item);

        requestPermission(context);
        if(isAccessible(item.getFileName())){
            executeCommand(convertedCommand);
        }
    }


    public String[] buildExtractCommand(MediaJob item){
        // "-vn" drops video and "-acodec copy" keeps the audio as it is, so the output container
        // must accept the input's codec.
        String EXTRACTING_COMMAND = "-y -hide_banner -i INPUT_FILE_PATH -vn -acodec copy OUTPUT_FILE_PATH";
        String []extractingCommand = EXTRACTING_COMMAND.split(" ");

        // replace argument
        {
            extractingCommand = replaceArgument(extractingCommand, INPUT_FILE_PATH,
                    MediaPathResolver.resolveFilePath(item.getFileName(), context)
            );

            // The output path is used as given here, with no SAF resolution.
            extractingCommand = replaceArgument(extractingCommand, OUTPUT_FILE_PATH,
                    item.getFilePath());

        }
        logCommand("", extractingCommand);
        return extractingCommand;
    }
}
