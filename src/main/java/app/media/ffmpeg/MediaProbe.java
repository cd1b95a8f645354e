/*
 * Gets stream details by running ffmpeg with only an input, which makes ffmpeg print its stream
 * report and end in failure. The constructor passes a null handler to the base class, then
 * installs its own handler. That handler's onFailure parses the report into codec extension,
 * duration, resolution, audio bit rate and audio presence, then forwards to the caller's handler.
 * process stores the job size as a fallback duration, runs the command and then records the file
 * size.
 */
package app.media.ffmpeg;

import android.content.Context;
import android.util.Log;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import app.media.AppUtils;
import app.processing.MediaJob;
import app.storage.MediaPathResolver;

/**
 * Runs "-i INPUT_FILE_PATH" on a media file and parses codec, duration,
 * video resolution and audio bit rate from the ffmpeg output.
 * */

public class MediaProbe extends BaseMediaTask implements MediaTask {
    /**
     * Extension mapped from the report's audio codec. It is null when there is no "Audio:" text or
     * the codec is not in codecExtensions.
     */
    private String audioCodec = null;

    /**
     * Caller's handler; onFailure and onFinish are forwarded to it after parsing.
     */
    private ExecuteBinaryResponseHandler responseHandler;

    private HashMap<String, String> codecExtensions;

    private String lastError;

    /**
     * Used as the duration when the report cannot be parsed; process sets it from the job's
     * getSize.
     */
    private long inputDuration;

    private String videoResolution;

    private boolean hasAudio;

    /**
     * Zero until a report is parsed; getBitRate reports 125 in that case.
     */
    private int bitRate;

    private long fileSize;

    private long duration;

    public MediaProbe(Context context, ExecuteBinaryResponseHandler handler) {
        super(context, null);
        responseHandler = handler;
        // initCodecMap runs before registerHandler, so the map exists before any callback can look
        // codecs up.
        initCodecMap();
        registerHandler();
    }

    /**
     * Takes the text between the first "Duration: " and the first comma after the last "Duration:
     * ". Example: "Duration: 00:01:02.50, start: 0.000" gives "00:01:02.50", which
     * AppUtils.parseTimestampMillis converts. A missing marker or a parse error falls back to
     * inputDuration.
     */
    private long parseDuration(String lastError) {
        long duration;
        try {
            String durationString = lastError.substring(
                    lastError.indexOf("Duration: ") + "Duration: ".length(),
                    lastError.indexOf(',', lastError
                            .lastIndexOf("Duration: ") + 1));

            duration = AppUtils.parseTimestampMillis(durationString);
        } catch (Exception ex) {
            ex.printStackTrace();
            duration = inputDuration;
        }
        return duration;
    }

    /**
     * Takes the first WxH token after the first "Video: ", with commas turned into spaces. For
     * example, "h264, yuv420p, 1920x1080 [SAR 1:1]" gives "1920x1080". With no video stream or no
     * match, the previous value is kept.
     */
    private void parseVideoResolution(String lastError) {
        boolean hasVideoStream = lastError.contains("Video:");
        if (hasVideoStream) {
            // video
            String streamInfoText = lastError.substring(
                    lastError.indexOf("Video: ") + "Video: ".length());
            String streamInfoText2 = streamInfoText.replaceAll(",", " ");
            String[] streamInfo2 = streamInfoText2.split(" ");

            for (int i = 0; i < streamInfo2.length; i++) {
                boolean matches = streamInfo2[i].matches("\\d+x\\d+");
                if (matches) {
                    videoResolution = streamInfo2[i];
                    break;
                }
            }
        }
    }

    /**
     * Maps ffmpeg codec names to file extensions; vorbis and opus both map to "ogg", and both WMA
     * versions map to "wma".
     */
    private void initCodecMap() {
        codecExtensions = new HashMap<>();
        codecExtensions.put("aac", "aac");
        codecExtensions.put("mp3", "mp3");
        codecExtensions.put("mp2", "mp2");
        codecExtensions.put("vorbis", "ogg");
        codecExtensions.put("opus", "ogg");
        codecExtensions.put("wmav2", "wma");
        codecExtensions.put("wmav1", "wma");
        codecExtensions.put("amr_wb", "amr");
        codecExtensions.put("pcm_s16le", "wav");
        codecExtensions.put("alac", "alac");

    }

    /**
     * Only ever sets hasAudio to true, so a later report without audio leaves an earlier true in
     * place.
     */
    private void detectAudioStream(String lastError) {
        boolean hasAudioStream = lastError.contains("Audio:");
        if (hasAudioStream) {
            hasAudio = true;
        }

    }

    private void registerHandler() {
        setHandler(new ExecuteBinaryResponseHandler() {


            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                // The probe's useful output arrives through this failure callback. The fields are
                // therefore parsed from the message before the caller's handler is told.
                lastError = message;
                audioCodec = mapCodecExtension(message);
                duration = parseDuration(message);
                parseVideoResolution(message);
                parseAudioBitRate(message);
                detectAudioStream(message);

                if (responseHandler != null)
                    responseHandler.onFailure(message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (responseHandler != null)
                    responseHandler.onFinish();
            }
        });
    }

    /**
     * File.length gives 0 for a name that is not an existing file, such as a content URI string,
     * so fileSize is then 0. Names that fail isAccessible leave fileSize unchanged.
     */
    private void recordFileSize(String filePath) {
        if (!isAccessible(filePath)) {
            return;
        }
        File file = new File(filePath);
        fileSize = file.length();
    }

    /**
     * Returns the first space-separated word after the first "Audio: ", which may keep a trailing
     * comma: "Audio: mp3, 44100 Hz" gives "mp3,". Returns null when there is no "Audio:" text.
     */
    public static String findAudioCodec(String audioInfo) {

        boolean hasAudioStream = audioInfo.contains("Audio:");
        if (hasAudioStream) {
            String streamInfo = audioInfo.substring(
                    audioInfo.indexOf("Audio: ") + "Audio: ".length());
            String[]streamInfo2 = streamInfo.split(" ");
            return streamInfo2[0];
        }
        return null;

    }

    /**
     * Lower-cases the word and strips commas before the lookup, so "Vorbis," becomes "vorbis" and
     * maps to "ogg". Codecs not in the map give null.
     */
    private String mapCodecExtension(String codec) {
        codec = findAudioCodec(codec);


        if (codec != null) {
            codec = codec.toLowerCase().trim();
            codec = codec.replace(",", "");
            String codecExtension = codecExtensions.get(codec.toLowerCase());
            return codecExtension;
        }
        return null;
    }

    /**
     * Turns commas and newlines into spaces and walks the tokens, tracking whether the last
     * section marker was "Audio:" or "Video:". It returns the number just before the first "kb/s"
     * inside an audio section: "Audio: aac, 44100 Hz, stereo, fltp, 128 kb/s" gives 128. A
     * non-numeric token before "kb/s" throws NumberFormatException. With no match, the default 128
     * is returned.
     */
    private int parseBitRate(String info){
        String commaRemoved = info.replaceAll(",", " ");
        String newLineRemoved = commaRemoved.replaceAll("\n", " ");
        String []valArr = newLineRemoved.split(" ");
        boolean isItAudio = false;
        for(int i = 0; i < valArr.length; i++){

            if(valArr[i].equals("Audio:")){
                isItAudio = true;
            }else if(valArr[i].equals("Video:")){
                isItAudio = false;
            }

            if(valArr[i].equalsIgnoreCase("kb/s") && isItAudio){
                return Integer.parseInt(valArr[i-1]);
            }
        }
        return defaultBitRate();
    }

    private int defaultBitRate(){
        return 128;
    }






    public long getDuration() {
        return duration;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void process(MediaJob item) {
        // inputDuration is set before the command runs, so the fallback is in place when the
        // failure callback parses the duration. Unlike the other tasks, no permission request or
        // isAccessible check comes before execution.
        String[] commandArr = buildProbeCommand(item);
        inputDuration = item.getSize();
        Log.d(tag, "process: " + inputDuration + " " + Arrays.toString(commandArr));
        executeCommand(commandArr);
        recordFileSize(item.getFileName());
    }

    public String[] buildProbeCommand(MediaJob item){

        String PROBE_MEDIA_INFO_COMMAND = "-hide_banner -y -i INPUT_FILE_PATH";
        String []PROBING_COMMAND = PROBE_MEDIA_INFO_COMMAND.split(" ");

        PROBING_COMMAND = replaceArgument(PROBING_COMMAND, INPUT_FILE_PATH,
                MediaPathResolver.resolveFilePath(item.getFileName(), context));

        return PROBING_COMMAND;
    }


    public int getBitRate() {
        if (bitRate == 0)
            return 125;
        else
            return bitRate;

    }
    /**
     * Narrows the report to the text from the last "Audio:" to the end of the last "kb/s", then
     * parses that. If there is no audio, or "kb/s" is missing or comes before the last "Audio:",
     * the bit rate is set to the default 128.
     */
    public void parseAudioBitRate(String lastMessage) {

        boolean hasAudioStream = lastMessage.contains("Audio:");
        if (hasAudioStream) {
            int startingIndex = lastMessage.lastIndexOf("Audio:");
            int endingIndex = lastMessage.lastIndexOf("kb/s") + "kb/s".length();

            if (endingIndex > startingIndex) {
                String streamInfo = lastMessage.substring(startingIndex, endingIndex);
                bitRate = parseBitRate(streamInfo);
            }
            else {
                bitRate = defaultBitRate();
            }

        }
        else {
            bitRate = defaultBitRate();
        }
    }
}
