/*
 * Builds and runs ffmpeg video commands for a job, either a format conversion or a compression,
 * chosen by the job's encoding type. Conversion asks StreamCopyHelper for the middle options,
 * passing it formats from the input and output extensions and a bit rate read through
 * MediaMetadataRetriever. Compression builds its own libx264 template, with a separate form for
 * 3GP. Both fill input and output with the job's file name and file path as given. process runs
 * the command only after requesting permission and checking the input with isAccessible.
 */
package app.media.ffmpeg;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.noice_reducer._enum.FileFormat;

import app.media.StreamCopyHelper;
import app.processing.MediaJob;

public class VideoConverter extends BaseMediaTask implements MediaTask {
    public VideoConverter(Context context, ExecuteBinaryResponseHandler handler) {
        super(context, handler);
    }

    /**
     * Picks a replacement audio codec only when the audio text in getMimeType mentions amr and the
     * output extension is a known video format; otherwise it adds nothing. Example: an output path
     * ending in ".mp4" with "Audio: amr_nb" gives "-acodec aac ".
     */
    private String buildAudioCodecOption(MediaJob item){
        String itemFormat = item.getFilePath().substring(item.getFilePath().lastIndexOf('.')
                    + 1, item.getFilePath().length());
        String mimeType = item.getMimeType();
        FileFormat format = toVideoFormat(itemFormat);
        String audioCodec = "";
        // Takes the text from "Audio:" up to the next newline. A null or malformed value throws,
        // which is ignored and leaves the codec empty.
        try{
            audioCodec = mimeType.substring(mimeType.indexOf("Audio:") + "Audio:".length(), mimeType.indexOf('\n', mimeType.indexOf("Audio:")));
        } catch (Exception ignored){}

        audioCodec = audioCodec.toLowerCase();
        if(format != null && audioCodec.contains("amr")){

            switch (format){
                case MP4:
                case M4V:
                case GP3:
                case MKV:
                case FLV:
                case MOV:
                case AVI:
                    return "-acodec aac ";
                case MTS:
                case VOB:
                    return "-acodec ac3 ";
                case MPG:
                case MPEG:
                    return "-acodec mp3 ";
                case WEBM:
                    return "-acodec vorbis ";
                default:
                    return "";
            }
        } else {
            return "";
        }
    }

    /**
     * The source format comes from the file name's extension and the target format from the file
     * path's. Either is null if toVideoFormat does not know the extension.
     */
    private String buildVideoOptions(MediaJob item){
        String extensionSource = item.getFileName();
        String extensionTarget = item.getFilePath();
        {
            extensionSource = item.getFileName().substring(extensionSource.lastIndexOf('.')
                    + 1, extensionSource.length());
            extensionTarget = item.getFilePath().substring(extensionTarget.lastIndexOf('.')
                    + 1, extensionTarget.length());
        }
        String mimeType = item.getMimeType();

        FileFormat formatIn = toVideoFormat(extensionSource);
        FileFormat formatOut = toVideoFormat(extensionTarget);

        // This is 0 when the retriever cannot read a bit rate, and it is passed to the helper all
        // the same.
        int bitRate = extractBitRate(item.getFileName());
        String bitrateTarget = item.getSourceUri();
        String encoding = StreamCopyHelper.getCopyCommand(formatIn, formatOut, mimeType,
                bitRate, item.getDisplayName(), item.getTargetPath(), bitrateTarget,
                item.getOutputPath(), item.getCodecName());

        return encoding;
    }

    /**
     * Reads the container bit rate through MediaMetadataRetriever. A missing key makes parseInt
     * throw, so the result stays 0. The retriever is released in every case, and errors from
     * release are ignored.
     */
    private int extractBitRate(String itemFile) {
        int bitRate = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.parse(itemFile));

            String detailsBitRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            bitRate = Integer.parseInt(detailsBitRate);

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }

        return bitRate;
    }


    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void process(MediaJob item) {
        String[] conversionCommandArray = buildCommand(item);

        requestPermission(context);
        if(isAccessible(item.getFileName())){
            executeCommand(conversionCommandArray);
        }
    }

    /**
     * Compresses with libx264, scaled to a side taken from getCodecName. Example for a non-3GP
     * target where getCodecName is "720": "scale=WIDTH:HEIGHT" becomes "scale=-2:720". The -2 lets
     * ffmpeg derive the other side from the aspect ratio, rounded to an even number.
     */
    public String[] buildCompressCommand(MediaJob item){
        String itemFormat = item.getFilePath().substring(item.getFilePath().lastIndexOf('.')
                + 1, item.getFilePath().length());
        String audioBitRateTarget = item.getTargetPath();
        String audioBitrateSource = item.getSourceUri();

        // True only when both values are present and differ ignoring case. In that case "-b:a"
        // with the source value plus "k" is added, for example "96k".
        boolean doesFormatMatch = audioBitRateTarget != null
                && audioBitrateSource != null
                && !audioBitRateTarget.equalsIgnoreCase(audioBitrateSource);

        // The 3GP form forces the 3gp muxer and aac audio, and adds two channels when the rates
        // differ. Its scale reads HEIGHT:WIDTH, so getCodecName fills the first side there. The
        // other form adds the output of buildAudioCodecOption instead.
        String conversionCommand = ((toVideoFormat(itemFormat) == FileFormat.GP3) ?
                "-y -hide_banner -i INPUT_FILE_PATH " +
                        "-f 3gp -vcodec libx264 -acodec aac " + (doesFormatMatch ? "-b:a " + audioBitrateSource + "k " +
                        "-ac 2 " : "")+ "-vf scale=HEIGHT:WIDTH " +
                        "OUTPUT_FILE_PATH" :
                "-y -hide_banner -i INPUT_FILE_PATH " +
                        "-vcodec libx264 " +
                        "-vf scale=WIDTH:HEIGHT " + buildAudioCodecOption(item) +
                        (doesFormatMatch ? "-b:a " + audioBitrateSource + "k" + " " : "")
                        + "OUTPUT_FILE_PATH");
        String[] conversionCommandArray = conversionCommand.split(" ");
        // replace argument
        {
            conversionCommandArray = replaceArgument(conversionCommandArray, INPUT_FILE_PATH,
                    item.getFileName());
            // WIDTH is replaced before HEIGHT, each inside the scale token through the contains
            // branch of replaceArgument.
            conversionCommandArray = replaceArgument(conversionCommandArray, "WIDTH",
                    "-2");
            conversionCommandArray = replaceArgument(conversionCommandArray, "HEIGHT",
                    item.getCodecName());
            conversionCommandArray = replaceArgument(conversionCommandArray, OUTPUT_FILE_PATH,
                    item.getFilePath());
        }
        logCommand("VIDEO_COMPRESSIOIN_COMMAND",conversionCommandArray);
        return conversionCommandArray;
    }

    /**
     * The placeholders are joined directly to the helper's options with no spaces added here, so
     * the helper's own leading and trailing spaces decide where tokens split. replaceArgument
     * still finds a placeholder inside a joined token.
     */
    public String[] buildConvertCommand(MediaJob item){
        String conversionCommand = "-y -hide_banner " +
                "-i " + INPUT_FILE_PATH + buildVideoOptions(item) + OUTPUT_FILE_PATH;
        String[] conversionCommandArray = conversionCommand.split(" ");
        // replace argument
        {
            conversionCommandArray = replaceArgument(conversionCommandArray, INPUT_FILE_PATH,
                    item.getFileName());
            conversionCommandArray = replaceArgument(conversionCommandArray, OUTPUT_FILE_PATH,
                    item.getFilePath());
        }
        logCommand("VIDEO_CONVERSION_COMMAND",conversionCommandArray);
        return conversionCommandArray;
    }

    /**
     * Encoding types other than CONVERT and COMPRESS give an empty array, which process still
     * executes when the input is accessible.
     */
    public String[] buildCommand(MediaJob item) {
        String []commands;

        switch (item.getEncodingType()){
            case CONVERT:
                commands = buildConvertCommand(item);
                break;
            case COMPRESS:
                commands = buildCompressCommand(item);
                break;
            default:
                commands = new String[]{};
        }
        return commands;
    }
}
