package app.audio;

import android.content.Context;
import android.media.AudioFormat;

import java.io.File;

import recorder.RecorderPrefs;

/**
 * The recorder's settings as RecorderPrefs holds them when the config is made: a recording keeps
 * the config it started with, and a new config picks up what the settings screen changed since.
 */
public class RecorderConfig {
    private final String extension;
    private final int sampleRate;
    private final int channelConfig;
    private final File scratchDirectory;

    public RecorderConfig(Context context) {
        extension = RecorderPrefs.getFileFormat(context);
        sampleRate = RecorderPrefs.getInt(context, RecorderPrefs.SAMPLE_RATE_KEY, RecorderPrefs.DEFAULT_SAMPLE_RATE);
        channelConfig = RecorderPrefs.getInt(context, RecorderPrefs.CHANNEL_KEY, RecorderPrefs.DEFAULT_CHANNEL);
        scratchDirectory = scratchDirectory(context);
    }

    /** Where the recorder keeps the raw capture of a file it encodes at stop. */
    public static File scratchDirectory(Context context) {
        return new File(context.getCacheDir(), "recorder");
    }

    /** The output format, also the file's extension: "m4a" or "wav". */
    public String getExtension() {
        return extension;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /** AudioFormat.CHANNEL_IN_MONO or CHANNEL_IN_STEREO. */
    public int getChannelConfig() {
        return channelConfig;
    }

    public int getChannelCount() {
        return channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
    }

    public File getScratchDirectory() {
        return scratchDirectory;
    }
}
