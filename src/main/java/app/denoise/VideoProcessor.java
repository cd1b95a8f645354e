/*
 * Adds ffmpeg helpers to the player fragment. There are parsers that pull the audio codec and
 * duration out of ffmpeg media-info text, a codec-to-extension map, and builders for argument
 * arrays that extract audio, merge audio back into a video, or convert between containers. Each
 * builder writes a space-separated template with placeholder words, splits it, then swaps the
 * paths in with replaceArgument, so a path containing spaces stays one argument. copyFile reports
 * progress through the onCopyProgress hook and checks the cancelled flag. getContext and
 * getHostActivity fall back to a context given by attachContext while the fragment is detached.
 */
package app.denoise;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.draranor.noice_reducer._enum.FileFormat;

import app.jalleria.AppConstants;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class VideoProcessor extends BasePlayerFragment {
    private static String TAG = "VideoProcessingModule";
    /**
     * Static and filled only by initCodecMap, which onCreate calls; a lookup made before that
     * throws NullPointerException.
     */
    public static Map<String, String> codecExtensionMap;
    private Context fallbackContext;
    public String outputPath;
    /**
     * Set at the start of copyFile and cleared only when a copy is cancelled.
     */
    public boolean copying;
    /**
     * copyFile reads this between chunks, so setting it stops the copy after the current read.
     */
    public boolean cancelled;

    public Handler progressHandler;

    public static String getAudioCodec(String mediaInfo) {
        Log.d(TAG, "getAudioCodec " + mediaInfo);
        String codec = null;
        if (mediaInfo.contains("Audio:")) {
            // For a line such as "Stream #0:1: Audio: aac (LC), 44100 Hz", the first word after
            // "Audio: " gives "aac"; the word may keep a trailing comma, as in "mp3,".
            String[] parts = mediaInfo.substring(mediaInfo.indexOf("Audio: ") + 7).split(" ");
            codec = parts[0];
        }
        return codec;
    }

    public static String getAudioFileExtension(String mediaInfo) {
        String codec = getAudioCodec(mediaInfo);
        Log.d(TAG, "getAudioFileExtension: " + codec);
        if (codec != null) {
            // Lower-casing, trimming and dropping commas turns "AAC," into "aac", which maps to
            // "aac"; an unmapped codec returns null.
            codec = codec.toLowerCase().trim().replace(",", "");
            Log.d(TAG, "getAudioFileExtension: " + codecExtensionMap.get(codec));
            return codecExtensionMap.get(codec.toLowerCase());
        }
        return null;
    }

    public static String getAudioEncoder(String audioCodec) {
        // Any other codec, for example wav, gets aac.
        String encoder = "aac";
        switch (audioCodec) {
            case "mp3":
                encoder = "libmp3lame";
                break;
            case "mp2":
                encoder = "mp2";
                break;
            case "ogg":
                encoder = "libvorbis";
                break;
        }
        return encoder;
    }

    /**
     * Dots become colons, so "00:01:02.50" is read as 500 + 2000 + 60000 = 62500. Any missing part
     * or non-number returns 0.
     */
    public static int parseTimeToMillis(String time) {
        time = time.contains(".") ? time.replace(".", ":") : time;
        String[] parts = time.split(":");
        try {
            // Pads the fraction to at least three digits and keeps the first three, so "5" reads
            // as 500 ms and "123456" as 123 ms.
            int millis = Integer.parseInt((parts[3] + "00").substring(0, 3));

            int seconds = Integer.parseInt(parts[2]) * 1000;
            int minutes = Integer.parseInt(parts[1]) * 60 * 1000;
            int hours = Integer.parseInt(parts[0]) * 60 * 60 * 1000;

            return millis + seconds + minutes + hours;
        } catch (Exception ex) {
            return 0;
        }
    }

    public static String parseDuration(String line) {
        String[] parts;
        String hms = null;
        if (line.contains("Duration:")) {
            // From "Duration: 00:01:02.50, start: 0.000", the first word after the label is
            // "00:01:02.50," and its comma is dropped; "N/A", and lines with no Duration, give
            // null.
            parts = line.substring(line.indexOf("Duration: ") + 10).split(" ");
            if (parts[0].contains("N/A")) {
                hms = null;
            } else if (parts[0].contains(",")) {
                hms = parts[0].replace(",", "");
            } else hms = parts[0];

        }
        return hms;
    }

    public FileFormat parseFileFormat(String strFormat) {
        FileFormat fileFormat;
        Log.d(TAG, "getFormat: " + strFormat);
        // The match ignores case; "3GP" maps to GP3, and any unlisted name maps to null, which
        // makes getFfmpegVideoCodec return a bare space.
        if (strFormat.equalsIgnoreCase("3GP")) fileFormat = FileFormat.GP3;
        else if (strFormat.equalsIgnoreCase("AVI")) fileFormat = FileFormat.AVI;
        else if (strFormat.equalsIgnoreCase("FLV")) fileFormat = FileFormat.FLV;
        else if (strFormat.equalsIgnoreCase("WEBM")) fileFormat = FileFormat.WEBM;
        else if (strFormat.equalsIgnoreCase("MP4")) fileFormat = FileFormat.MP4;
        else if (strFormat.equalsIgnoreCase("MPG")) fileFormat = FileFormat.MPG;
        else if (strFormat.equalsIgnoreCase("MOV")) fileFormat = FileFormat.MOV;
        else if (strFormat.equalsIgnoreCase("MTS")) fileFormat = FileFormat.MTS;
        else if (strFormat.equalsIgnoreCase("MKV")) fileFormat = FileFormat.MKV;
        else if (strFormat.equalsIgnoreCase("M4V")) fileFormat = FileFormat.M4V;
        else if (strFormat.equalsIgnoreCase("MPEG")) fileFormat = FileFormat.MPEG;
        else if (strFormat.equalsIgnoreCase("WMV")) fileFormat = FileFormat.WMV;
        else if (strFormat.equalsIgnoreCase("VOB")) fileFormat = FileFormat.VOB;
        else fileFormat = null;
        return fileFormat;
    }

    private String getFfmpegVideoCodec(FileFormat ipFormat, FileFormat opFormat) {
        String code = " ";
        // Each result starts and ends with a space so it joins the template words around it; the
        // checks run in order, so equal formats copy streams before any rule for a specific output
        // applies.
        if (ipFormat != null && opFormat != null) {
            Log.d(TAG, "getFfmpegVideoCodec: input " + ipFormat + " Output: " + opFormat);
            if (ipFormat == opFormat) {
                Log.d(TAG, "getFfmpegVideoCodec: input & outputformat same");
                return " -c copy ";
            } else if (ipFormat == FileFormat.VOB && opFormat == FileFormat.WEBM) {
                return " -af aformat=channel_layouts=7.1|5.1|stereo ";
            } else if (opFormat == FileFormat.FLV) {
                return " -f flv -ar 44100 ";
            } else if (opFormat == FileFormat.MPG || opFormat == FileFormat.MPEG) {
                return " -f dvd -vcodec mpeg2video ";
            } else if (opFormat == FileFormat.MTS) {
                return " -vcodec libx264 -r 30000/1001 -b:v 21M -acodec ac3 ";
            } else if (opFormat == FileFormat.WMV) {
                return " -vcodec wmv2 ";
            } else if (opFormat == FileFormat.GP3) {
                return " -vcodec h264 -acodec aac -ar 8000 -b:a 12.20k -ac 1 ";
            } else if (opFormat == FileFormat.MKV && AppConstants.priorityLevel == 0) {
                return " -c copy ";
            }
            else return " ";
        } else return code;
    }

    public void copyFile(String inputPath, String outputPath) {
        copying = true;
        File file = new File(inputPath);
        try (InputStream in = new FileInputStream(inputPath);
             OutputStream out = new FileOutputStream(outputPath)) {

            // The length is read before copying and serves as the progress denominator.
            long totalBytes = file.length();
            long copiedBytes = 0;
            byte[] buffer = new byte[2048];
            int cnt;

            while ((cnt = in.read(buffer)) != -1) {
                // Checked after each read and before that chunk is written, so a cancelled copy
                // leaves in outputPath only the chunks written earlier.
                if (cancelled) {
                    copying = false;
                    break;
                }

                copiedBytes += cnt;
                reportCopyProgress(totalBytes, copiedBytes);
                out.write(buffer, 0, cnt);
            }

            in.close();
            // try-with-resources also closes both streams; errors are only logged and never reach
            // the caller.
            if (copying && !cancelled) {
                out.flush();
            }
            out.close();
        } catch (FileNotFoundException e) {
            Log.e("tag", e.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    public void logCommand(String msg, String[] ffmpegCommand) {
        String cmd = "";
        for (String i : ffmpegCommand) {
            cmd += (i + " ");
        }

        Log.d(TAG, msg + " " + cmd);
    }

    public static String[] getSafInputParams(Uri inputPath, Context context) {
        // Returns the prefix "-y -i <SAF parameter>" for callers that append their own output
        // options.
        String safParameter = FFmpegKitConfig.getSafParameterForRead(context, inputPath);
        Log.d("SAF_DEBUG_123", inputPath + " " + safParameter.toString() + " " + context.hashCode());
        return new String[]{
                "-y",
                "-i",
                safParameter
        };
    }

    public String[] buildAudioExtractCommand(
            Uri inputPath,
            String outputPath,
            Context context
    ) {
        FFmpegKitConfig.getSafParameterForRead(context, inputPath);
        // The content URI becomes an ffmpeg-kit SAF read parameter so that ffmpeg can open it.
        String finalInputPath = FFmpegKitConfig.getSafParameterForRead(context, inputPath);
        Log.d("SAF_DEBUG", "getSafPathForRead: 3");
        Log.d(TAG, "getAudioExtractCommand: " + finalInputPath);
        // -vn drops the video and -acodec copy keeps the audio stream unchanged, so the output
        // container must suit the source codec; getAudioFileExtension maps codecs to extensions.
        String ffmpegCommand =
                "-y -i INPUT_FILE_PATH" +
                " -vn -acodec copy OUTPUT_FILE_PATH";
        String[] ffmpegCommandArray = ffmpegCommand.split(" ");
        Log.d("SAF_DEBUG_123", inputPath + " " + finalInputPath.toString() + " " + context.hashCode());
        replaceArgument(ffmpegCommandArray, "INPUT_FILE_PATH", finalInputPath);
        replaceArgument(ffmpegCommandArray, "OUTPUT_FILE_PATH", outputPath);
        logCommand("AudioExtractCommand:", ffmpegCommandArray);
        return ffmpegCommandArray;
    }

    public String[] buildAudioMergeCommand(
            Uri inputPath,
            String outputPath,
            String audioPath,
            String extension,
            Context context
    ) {
        Log.d(TAG, "getAudioMergeCommand: " + inputPath);
        String command = "";
        // -an before the first -i drops that input's audio, so the sound comes from
        // AUDIO_FILE_PATH, while -vcodec copy keeps the video as it is.
        command = "-y -an -i INPUT_FILE_PATH -i AUDIO_FILE_PATH";
        // extension is spliced in before the split and used as an encoder name, such as one
        // returned by getAudioEncoder, so it must contain no spaces.
        command += " -acodec " + extension;
        command += " -vcodec copy OUTPUT_FILE_PATH";
        String[] cmdArray = command.split(" ");

        String safpath = FFmpegKitConfig.getSafParameterForRead(context, inputPath);
        Log.d("SAF_DEBUG_123", inputPath + " " + safpath.toString() + " " + context.hashCode());
        replaceArgument(cmdArray, "INPUT_FILE_PATH", safpath);
        replaceArgument(cmdArray, "AUDIO_FILE_PATH", audioPath);
        replaceArgument(cmdArray, "OUTPUT_FILE_PATH", outputPath);
        logCommand("AudioMergeCommand: ->", cmdArray);
        return cmdArray;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the static codec map that getAudioFileExtension needs.
        initCodecMap();
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String[] buildVideoConversionCommand(
            String inputPath,
            String outputPath,
            String inputFormat,
            String outputFormat
    ) {
        // For MP4 to MP4 this splits into -y -i INPUT_FILE_PATH -c copy -map_metadata 0
        // OUTPUT_FILE_PATH; -map_metadata 0 carries over the input's global metadata.
        String ffmpegCommand =
                "-y -i INPUT_FILE_PATH" +
                        getFfmpegVideoCodec(parseFileFormat(inputFormat), parseFileFormat(outputFormat)) +
                        "-map_metadata 0 " +
                        "OUTPUT_FILE_PATH";

        String[] ffmpegCommandArray = ffmpegCommand.split(" ");
        replaceArgument(ffmpegCommandArray, "INPUT_FILE_PATH", inputPath);
        replaceArgument(ffmpegCommandArray, "OUTPUT_FILE_PATH", outputPath);
        logCommand("VideoConversionCommand:", ffmpegCommandArray);
        Log.d(TAG, "getVideoConversionCommand: " + new Gson().toJson(ffmpegCommandArray));
        return ffmpegCommandArray;
    }


    public void reportCopyProgress(long total, long done) {
        // For 1024 of 3072 bytes this is 33.333..., which is formatted as "33.33" in the default
        // locale.
        double percentageF = ((double) done * 100) / (double) total;

        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        String percent = decimalFormat.format(percentageF);
        onCopyProgress(percent);
        Log.d(TAG, "calculateCopingProgress: " + percent + "%");
    }

    /**
     * Empty hook, called for each chunk with the formatted percent; subclasses override it to show
     * copy progress.
     */
    public void onCopyProgress(String percent) {

    }

    public void initCodecMap() {
        // Each onCreate replaces the static map with a new one; the keys are lower-case ffmpeg
        // codec names and the values are file extensions, and several PCM and ADPCM codecs share
        // wav or aiff.
        codecExtensionMap = new HashMap<>();
        codecExtensionMap.put("aac", "aac");
        codecExtensionMap.put("mp3", "mp3");
        codecExtensionMap.put("mp2", "mp2");
        codecExtensionMap.put("vorbis", "ogg");
        codecExtensionMap.put("wmav2", "wma");
        codecExtensionMap.put("wmav1", "wma");
        codecExtensionMap.put("amr_wb", "amr");
        codecExtensionMap.put("amr_nb", "amr");
        codecExtensionMap.put("pcm_s16le", "wav");
        codecExtensionMap.put("alac", "alac");
        codecExtensionMap.put("opus", "ogg");
        codecExtensionMap.put("pcm_s16be", "aiff");
        codecExtensionMap.put("ac3", "ac3");
        codecExtensionMap.put("adpcm_ima_wav", "wav");
        codecExtensionMap.put("adpcm_ima_qt", "aiff");
        codecExtensionMap.put("adpcm_ima_ms", "wav");
        codecExtensionMap.put("adpcm_ms", "wav");
        codecExtensionMap.put("pcm_u8", "wav");
        codecExtensionMap.put("pcm_mulaw", "wav");
        codecExtensionMap.put("pcm_alaw", "wav");
        codecExtensionMap.put("mace6", "aiff");
    }

    public String[] replaceArgument(String[] command, String key, String value) {
        // Only the first matching element changes: an exact match is replaced whole, otherwise the
        // first element containing the key has that substring replaced. The array is changed in
        // place and also returned.
        for (int i = 0; i < command.length; i++) {
            if (command[i].equals(key)) {
                command[i] = value;
                break;
            }

            if (command[i].contains(key)) {
                command[i] = command[i].replace(key, value);
                break;
            }
        }
        return command;
    }

    /**
     * Load failures and the end of playback need no action here.
     */
    @Override
    protected void onLoadFailed() {

    }

    @Override
    protected void onPlaybackCompleted() {

    }

    private FragmentActivity fallbackActivity;

    public FragmentActivity getHostActivity() {
        // Prefers the attached activity and falls back to the one given to attachContext.
        if (super.getActivity() != null) {
            return super.getActivity();
        } else {
            return fallbackActivity;
        }
    }

    public void attachContext(Context context) {
        fallbackContext = context;
        // The context must be a FragmentActivity, or this cast throws ClassCastException.
        fallbackActivity = (FragmentActivity) context;
    }

    @Override
    public Context getContext() {
        // Lets the context-taking helpers work before the fragment is attached.
        if (super.getContext() != null) {
            return super.getContext();
        } else {
            return fallbackContext;
        }
    }
}
