/*
 * Builds and runs ffmpeg audio conversion commands for one MediaJob, choosing a constant bit rate,
 * variable quality or plain variant from the job's encoding type. process calls buildCommand,
 * which sends the job to one of three builders. Each builder takes the target extension from the
 * job's file path, gets a template from buildCodecOptions, splits it on spaces and fills the
 * placeholder tokens through the inherited replaceArgument. Permission is requested before the
 * input is checked with isAccessible, and the command runs only when that check passes.
 */
package app.media.ffmpeg;

import android.content.Context;
import android.util.Log;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;

import java.util.Arrays;

import app.media.AppState;
import app.media.MediaFileUtils;
import app.processing.MediaJob;
import app.storage.MediaPathResolver;

public class AudioConverter extends BaseMediaTask implements MediaTask {

    public AudioConverter(Context context, ExecuteBinaryResponseHandler handler) {
        super(context, handler);
    }

    /**
     * Plain conversion with no rate option, and the only builder that records the target extension
     * under AppState.AUDIO_FORMAT_KEY. Example: a file path ending in "song.MP3" gives "MP3",
     * which toAudioFormat maps to MP3 without regard to case. A path with no dot gives the whole
     * path, which falls to the default codec options.
     */
    private String[] buildSimpleCommand(MediaJob item){
        String itemFormat = item.getFilePath().substring(item.getFilePath().lastIndexOf('.')
                + 1, item.getFilePath().length());

        MediaPathResolver.storeFormat(AppState.AUDIO_FORMAT_KEY, itemFormat, context);

        String conversionCommand = buildCodecOptions(itemFormat, false, false);
        Log.d(tag, "generateAndGetAudioConversionCommand: " + item.getFileName() + " " + item.getFilePath());
        // The template is split before the paths are swapped in, so a path containing spaces stays
        // a single argument.
        String[] conversionCommandArray = conversionCommand.split(" ");
        // replace argument
        {
            conversionCommandArray = replaceArgument(conversionCommandArray, INPUT_FILE_PATH,
                    MediaPathResolver.resolveFilePath(item.getFileName(), context));

            // With SAF storage enabled the output goes through
            // MediaPathResolver.resolveOutputPath; otherwise the job's file path is used
            // unchanged.
            if(MediaFileUtils.isSafStorageEnabled(context)){
                conversionCommandArray = replaceArgument(conversionCommandArray, OUTPUT_FILE_PATH,
                        MediaPathResolver.resolveOutputPath(item.getFilePath(), context));
            } else {
                conversionCommandArray = replaceArgument(conversionCommandArray, OUTPUT_FILE_PATH,
                        item.getFilePath());
            }
        }

        logCommand("AUDIO_DF_CONVERSION_COMMAND", conversionCommandArray);

        Log.d(tag, "generateAndGetAudioConversionCommand: " + Arrays.toString(conversionCommandArray));
        return conversionCommandArray;
    }

    /**
     * Same steps as the plain builder plus a "-b:a" option; the extension is not stored here.
     */
    private String[] buildCbrCommand(MediaJob item){
        String itemFormat = item.getFilePath().substring(item.getFilePath().lastIndexOf('.')
                + 1, item.getFilePath().length());
        String conversionCommand = buildCodecOptions(itemFormat, false, true);
        String[] conversionCommandArray = conversionCommand.split(" ");
        // replace argument
        {
            conversionCommandArray = replaceArgument(conversionCommandArray, INPUT_FILE_PATH,
                    MediaPathResolver.resolveFilePath(item.getFileName(), context));

            if(MediaFileUtils.isSafStorageEnabled(context)){
                conversionCommandArray = replaceArgument(conversionCommandArray, OUTPUT_FILE_PATH,
                        MediaPathResolver.resolveOutputPath(item.getFilePath(), context));
            } else {
                conversionCommandArray = replaceArgument(conversionCommandArray, OUTPUT_FILE_PATH,
                        item.getFilePath());
            }
            // The bit rate comes from getSourceUri with "k" appended, so a value of "192" yields
            // "-b:a 192k".
            conversionCommandArray = replaceArgument(conversionCommandArray, BIT_RATE, item.getSourceUri() + "k");
        }

        logCommand("CBR_ENCODING_COMMAND__", conversionCommandArray);
        return conversionCommandArray;
    }

    /**
     * Same steps as the plain builder plus a "-q:a" option.
     */
    private String[] buildVbrCommand(MediaJob item){
        String itemFormat = item.getFilePath().substring(item.getFilePath().lastIndexOf('.')
                + 1, item.getFilePath().length());
        String conversionCommand = buildCodecOptions(itemFormat, true, false);
        String[] conversionCommandArray = conversionCommand.split(" ");
        // replace argument
        {
            conversionCommandArray = replaceArgument(conversionCommandArray, INPUT_FILE_PATH,
                    MediaPathResolver.resolveFilePath(item.getFileName(), context));
            if(MediaFileUtils.isSafStorageEnabled(context)){
                conversionCommandArray = replaceArgument(conversionCommandArray, OUTPUT_FILE_PATH,
                        MediaPathResolver.resolveOutputPath(item.getFilePath(), context));
            } else {
                conversionCommandArray = replaceArgument(conversionCommandArray, OUTPUT_FILE_PATH,
                        item.getFilePath());
            }
            // The quality placeholder takes getTargetFormat as it is.
            conversionCommandArray = replaceArgument(conversionCommandArray, QUALITY, item.getTargetFormat());
        }
        logCommand("VBR_ENCODING_COMMAND__", conversionCommandArray);
        return conversionCommandArray;
    }

    /**
     * Returns a space-separated template holding the INPUT_FILE_PATH and OUTPUT_FILE_PATH
     * placeholders and, if asked, BIT_RATE or QUALITY. Every case shares the same leading options:
     * overwrite, no banner, the input, and "-vn" to drop video. AMR, PCM and unknown extensions
     * fall to the default case.
     */
    private String buildCodecOptions(String itemFormat, boolean vbr, boolean cbr) {
        String conversionCommand = "";
        switch (toAudioFormat(itemFormat)){
            case MP3:
                conversionCommand = "-y -hide_banner -i " + INPUT_FILE_PATH + " -vn " +
                        "-acodec libmp3lame -ar 48000 -ab 16 ";
                break;
            case OGG:
                conversionCommand = "-y -hide_banner -i " + INPUT_FILE_PATH + " -vn " +
                        "-acodec libvorbis ";
                break;
            case AAC:
            case M4A:
                conversionCommand = "-y -hide_banner -i " + INPUT_FILE_PATH + " -vn " +
                        "-c:a aac ";
                break;
            case AC3:
                conversionCommand = "-y -hide_banner -i " + INPUT_FILE_PATH + " -vn " +
                        "-acodec ac3 ";
                break;
            case WAV:
                // WAV adds no codec option, leaving the choice to ffmpeg.
                conversionCommand = "-y -hide_banner -i " + INPUT_FILE_PATH + " -vn " + "";
                break;
            case FLAC:
                conversionCommand = "-y -hide_banner -i " + INPUT_FILE_PATH + " -vn " +
                        "-acodec flac ";
                break;
            default:
                conversionCommand = "-y -hide_banner -i " + INPUT_FILE_PATH + " -vn " +
                        "-ar 48000 -ab 16 ";
        }
        // cbr is checked first, so if both flags were true only the bit rate option would be
        // added. The output placeholder always comes last.
        if(cbr){
            conversionCommand += "-b:a " + BIT_RATE + " ";

        } else if(vbr){
            conversionCommand += "-q:a " + QUALITY + " ";
        }
        conversionCommand += OUTPUT_FILE_PATH;

        return conversionCommand;
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void process(MediaJob item) {

        // The command is built before permission is requested or the input is checked.
        String []commands = buildCommand(item);
        Log.d(tag, "process: commandGetting" + Arrays.toString(commands));

        requestPermission(context);
        if(isAccessible(item.getFileName())){
            executeCommand(commands);
        }
    }

    /**
     * Unlisted encoding types yield an empty array, which process still hands to executeCommand
     * when the input is accessible.
     */
    public String[] buildCommand(MediaJob item){
        String []commands;
        switch (item.getEncodingType()){
            case CBR:
                commands = buildCbrCommand(item);
                break;
            case VBR:
                commands = buildVbrCommand(item);
                break;
            case SIMPLE:
                commands = buildSimpleCommand(item);
                break;
            default:
                commands = new String[]{};
        }
        return commands;
    }

}
