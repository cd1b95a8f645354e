/*
 * Builds an ffmpeg argument array that drops video (-vn) and encodes the input's audio with codec
 * flags chosen from the output path's extension, then runs it through the base task. process first
 * picks a builder from the job's encoding type, then requests permission, and executes the command
 * only when the job's file name is accessible. Every builder fills one space-separated template,
 * splits it on single spaces, replaces placeholder tokens with job values and logs the result.
 */
package app.media.ffmpeg;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;

import app.processing.MediaJob;

public class ConversionCommandBuilder extends BaseMediaTask implements MediaTask {

    public ConversionCommandBuilder(Context context, ExecuteBinaryResponseHandler handler) {
        super(context, handler);
    }

    @Override
    public void process(MediaJob job) {
        String[] dummyArgs = selectCommand(job);
        requestPermission(context);
        if (isAccessible(job.getFileName())) {
            executeCommand(dummyArgs);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * An encoding type other than VBR, CBR or SIMPLE yields an empty array instead of throwing,
     * and process still hands that array to executeCommand.
     */
    public String[] selectCommand(MediaJob job) {
        String[] dummyArgs;
        switch (job.getEncodingType()) {
            case VBR:
                dummyArgs = buildVbrCommand(job);
                break;
            case CBR:
                dummyArgs = buildCbrCommand(job);
                break;
            case SIMPLE:
                dummyArgs = buildConversionCommand(job);
                break;
            default:
                dummyArgs = new String[]{};
        }
        return dummyArgs;
    }

    private String[] buildCbrCommand(MediaJob job) {
        String path = job.getFilePath();
        // The extension is the text after the last dot of the output path, so "/out/song.mp3"
        // gives "mp3"; a path with no dot gives lastIndexOf -1, and the whole path is used.
        String extension = path.substring(path.lastIndexOf('.') + 1, path.length());
        String command = buildEncoderArgs(extension, false, true);
        // Values are placed into single tokens after the split, so an input or output path that
        // contains spaces still stays one argument.
        String[] dummyArgs = command.split(" ");
        BaseMediaTask.replaceArgument(dummyArgs, "INPUT_FILE_PATH", job.getFileName());
        BaseMediaTask.replaceArgument(dummyArgs, "OUTPUT_FILE_PATH", job.getFilePath());
        // BIT_RATE is filled from getSourceUri() with "k" appended, so a value of 192 becomes
        // "192k".
        BaseMediaTask.replaceArgument(dummyArgs, "BIT_RATE", job.getSourceUri() + "k");
        logCommand("CBR_ENCODING_COMMAND__", dummyArgs);
        return dummyArgs;
    }

    private String[] buildVbrCommand(MediaJob job) {
        String path = job.getFilePath();
        String extension = path.substring(path.lastIndexOf('.') + 1, path.length());
        String command = buildEncoderArgs(extension, true, false);
        String[] dummyArgs = command.split(" ");
        BaseMediaTask.replaceArgument(dummyArgs, "INPUT_FILE_PATH", job.getFileName());
        BaseMediaTask.replaceArgument(dummyArgs, "OUTPUT_FILE_PATH", job.getFilePath());
        // QUALITY comes from getTargetFormat(). This template has no BIT_RATE token, and the CBR
        // template has no QUALITY token.
        BaseMediaTask.replaceArgument(dummyArgs, "QUALITY", job.getTargetFormat());
        logCommand("VBR_ENCODING_COMMAND__", dummyArgs);
        return dummyArgs;
    }

    private String[] buildConversionCommand(MediaJob job) {
        String path = job.getFilePath();
        String extension = path.substring(path.lastIndexOf('.') + 1, path.length());
        String command = buildEncoderArgs(extension, false, false);
        String[] dummyArgs = command.split(" ");
        BaseMediaTask.replaceArgument(dummyArgs, "INPUT_FILE_PATH", job.getFileName());
        BaseMediaTask.replaceArgument(dummyArgs, "OUTPUT_FILE_PATH", job.getFilePath());
        logCommand("VIDEO_CONVERSION_COMMAND__", dummyArgs);
        return dummyArgs;
    }

    /**
     * For "mp3" with cbr the template is "-y -hide_banner -i INPUT_FILE_PATH -vn -acodec
     * libmp3lame -b:a BIT_RATE OUTPUT_FILE_PATH". Each appended piece ends in one space, so the
     * split produces no empty tokens.
     */
    private String buildEncoderArgs(String extension, boolean vbr, boolean cbr) {
        String encoderCommand = "-y -hide_banner -i INPUT_FILE_PATH -vn ";
        switch (BaseMediaTask.toAudioFormat(extension)) {
            case MP3:
                encoderCommand += "-acodec libmp3lame ";
                break;
            case OGG:
                encoderCommand += "-acodec libvorbis ";
                break;
            case AAC:
            case M4A:
                encoderCommand += "-c:a aac ";
                break;
            case AC3:
                encoderCommand += "-acodec ac3 ";
                break;
            // WAV adds no codec flag, so ffmpeg chooses the codec from the output container.
            case WAV:
                encoderCommand += "";
                break;
            case FLAC:
                encoderCommand += "-acodec flac ";
                break;
            // Any format not listed gets sample-rate and audio-bitrate flags instead of a codec.
            default:
                encoderCommand += "-ar 48000 -ab 16 ";
        }
        // cbr is checked first, so if both flags were true only the bitrate flag would be added.
        // The callers here pass at most one of them as true.
        if (cbr) {
            encoderCommand += "-b:a BIT_RATE ";
        } else if (vbr) {
            encoderCommand += "-q:a QUALITY ";
        }
        encoderCommand += "OUTPUT_FILE_PATH";
        return encoderCommand;
    }
}
