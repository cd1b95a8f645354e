package app.media;

import com.draranor.noice_reducer._enum.FileFormat;

import app.media.ffmpeg.MediaProbe;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Chooses the stream options of a video conversion or cut: the streams are copied when the
 * container stays the same and nothing is re-encoded, else they are encoded with codecs the
 * target container takes. The result begins and ends with a space, as the command templates
 * splice it between their tokens.
 */
public class StreamCopyHelper {
    private static final List<String> X264_PRESETS = Arrays.asList("ultrafast", "superfast",
            "veryfast", "faster", "fast", "medium", "slow", "slower", "veryslow");

    /**
     * @param formatIn           the input's container, null when unknown
     * @param formatOut          the output's container, null when unknown (ffmpeg's defaults)
     * @param mediaInfo          ffmpeg's text about the input (its "Audio: codec" names the audio codec)
     * @param videoBitRate       the input's bit rate in bits per second, kept when re-encoding;
     *                           values under 1000 carry none
     * @param preset             an x264 preset such as "ultrafast": forces the video to be re-encoded
     * @param audioBitRateTarget with audioBitRate, when both are set and differ, the audio is
     * @param audioBitRate       re-encoded at audioBitRate kbit/s
     * @param outputPath         the output file; formatOut already names its container
     * @param height             a height in pixels: the video is scaled to it, keeping its aspect
     */
    public static String getCopyCommand(FileFormat formatIn, FileFormat formatOut, String mediaInfo,
                                        int videoBitRate, String preset, String audioBitRateTarget,
                                        String audioBitRate, String outputPath, String height) {
        boolean usePreset = preset != null && X264_PRESETS.contains(preset.toLowerCase(Locale.US));
        boolean scale = height != null && height.matches("\\d+");
        boolean newAudioBitRate = audioBitRateTarget != null && audioBitRate != null
                && !audioBitRateTarget.equalsIgnoreCase(audioBitRate);
        boolean sameContainer = formatIn != null && formatIn == formatOut;

        if (sameContainer && !usePreset && !scale && !newAudioBitRate) {
            return " -c copy ";
        }
        if (formatOut == null) {
            // the output's extension picks ffmpeg's default encoders
            return " ";
        }

        StringBuilder options = new StringBuilder(" ");
        if (sameContainer && !usePreset && !scale) {
            options.append("-c:v copy ");
        } else {
            String videoCodec = videoEncoder(formatOut);
            options.append("-c:v ").append(videoCodec).append(' ');
            if (videoCodec.equals("libx264")) {
                options.append("-pix_fmt yuv420p ");
                if (usePreset) {
                    options.append("-preset ").append(preset.toLowerCase(Locale.US)).append(' ');
                }
            }
            if (videoBitRate >= 1000) {
                options.append("-b:v ").append(videoBitRate / 1000).append("k ");
            }
            if (scale) {
                options.append("-vf scale=-2:").append(height).append(' ');
            }
        }

        String audioCodec = audioCodecOf(mediaInfo);
        if (!newAudioBitRate && sameContainer) {
            options.append("-c:a copy ");
        } else if (!newAudioBitRate && audioCodec != null && audioCodec.equals(audioCodecName(formatOut))) {
            options.append("-c:a copy ");
        } else {
            options.append("-c:a ").append(audioEncoder(formatOut)).append(' ');
            if (newAudioBitRate) {
                options.append("-b:a ").append(audioBitRate).append("k ");
            }
        }
        return options.toString();
    }

    private static String videoEncoder(FileFormat format) {
        switch (format) {
            case AVI:
                return "mpeg4";
            case WEBM:
                return "libvpx";
            case MPG:
            case MPEG:
            case VOB:
                return "mpeg2video";
            case WMV:
                return "wmv2";
            default:
                return "libx264";
        }
    }

    private static String audioEncoder(FileFormat format) {
        switch (format) {
            case AVI:
                return "libmp3lame";
            case WEBM:
                return "libvorbis";
            case MPG:
            case MPEG:
            case VOB:
                return "mp2";
            case WMV:
                return "wmav2";
            default:
                return "aac";
        }
    }

    /** The codec name ffmpeg prints for what audioEncoder makes. */
    private static String audioCodecName(FileFormat format) {
        String encoder = audioEncoder(format);
        switch (encoder) {
            case "libmp3lame":
                return "mp3";
            case "libvorbis":
                return "vorbis";
            default:
                return encoder;
        }
    }

    /** "Stream #0:1: Audio: aac (LC), 44100 Hz" gives "aac". */
    private static String audioCodecOf(String mediaInfo) {
        String codec = mediaInfo == null ? null : MediaProbe.findAudioCodec(mediaInfo);
        return codec == null ? null : codec.replace(",", "").trim().toLowerCase(Locale.US);
    }
}
