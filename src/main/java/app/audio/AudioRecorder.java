package app.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.draranor.noice_reducer._enum.FFmpegStatus;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into getOutputPath() in the format of its RecorderConfig. It reads 16-bit
 * PCM with AudioRecord on a worker thread: "wav" is written straight into the output file (its
 * header is completed at stop), "m4a" is captured as raw PCM in the config's scratch folder and
 * encoded to AAC with ffmpeg at stop. Pause stops the capture, resume goes on in the same file.
 */
public class AudioRecorder {
    private static final String TAG = "AudioRecorder";
    private static final int WAV_HEADER_SIZE = 44;

    private RecorderConfig config;
    private RecorderConfig recordingConfig;
    private String outputPath;
    private final Object lock = new Object();
    private volatile boolean active;
    private volatile boolean paused;
    private Thread worker;
    private File captureFile;
    private RandomAccessFile captureOut;
    private IOException captureError;

    public AudioRecorder(RecorderConfig config) {
        this.config = config;
    }

    /** The settings for the next start; a running recording keeps its own. */
    public void setConfig(RecorderConfig config) {
        this.config = config;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    /** True from start to stop, paused or not. */
    public boolean isActive() {
        return active;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Starts capturing into the output path. When the microphone can't be opened nothing is
     * recorded (it is logged), so no output file appears.
     */
    public void start() {
        if (active || outputPath == null) {
            return;
        }
        RecorderConfig cfg = config;
        int frameBytes = 2 * cfg.getChannelCount();
        // about 40 ms a read, and a buffer the device accepts
        int chunk = Math.max(frameBytes, cfg.getSampleRate() / 25 * frameBytes);
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(cfg.getSampleRate(), cfg.getChannelConfig(),
                AudioFormat.ENCODING_PCM_16BIT), 4 * chunk);
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, cfg.getSampleRate(), cfg.getChannelConfig(),
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (IllegalArgumentException | SecurityException e) {
            Log.e(TAG, "start: the microphone can't be opened", e);
            return;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "start: the microphone can't be opened");
            record.release();
            return;
        }
        File output = new File(outputPath);
        captureFile = isWav(cfg) ? output : new File(cfg.getScratchDirectory(), output.getName() + ".pcm");
        try {
            captureFile.getParentFile().mkdirs();
            captureOut = new RandomAccessFile(captureFile, "rw");
            captureOut.setLength(0);
            if (isWav(cfg)) {
                captureOut.write(new byte[WAV_HEADER_SIZE]);
            }
        } catch (IOException e) {
            Log.e(TAG, "start: can't write " + captureFile, e);
            try {
                if (captureOut != null) {
                    captureOut.close();
                }
            } catch (IOException ignored) {
                // the file could not be written anyway
            }
            record.release();
            return;
        }
        recordingConfig = cfg;
        captureError = null;
        paused = false;
        active = true;
        final RandomAccessFile out = captureOut;
        worker = new Thread(() -> capture(record, out, chunk), "AudioRecorder");
        worker.start();
    }

    public void pause() {
        synchronized (lock) {
            if (active) {
                paused = true;
            }
        }
    }

    public void resume() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }

    /**
     * Ends the recording and completes the output file: the WAV header, or the m4a encoding. A
     * recorder that is not recording is left as it is.
     */
    public void stop() throws IOException {
        if (!active) {
            return;
        }
        synchronized (lock) {
            active = false;
            paused = false;
            lock.notifyAll();
        }
        try {
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        RecorderConfig cfg = recordingConfig;
        try {
            if (captureError != null) {
                throw captureError;
            }
            if (isWav(cfg)) {
                writeWavHeader(captureOut, cfg);
                captureOut.close();
            } else {
                captureOut.close();
                encode(cfg);
            }
        } catch (IOException e) {
            captureOut.close();
            new File(outputPath).delete();
            throw e;
        } finally {
            if (!isWav(cfg)) {
                captureFile.delete();
            }
        }
    }

    private void capture(AudioRecord record, RandomAccessFile out, int chunk) {
        byte[] buffer = new byte[chunk];
        try {
            record.startRecording();
            while (true) {
                synchronized (lock) {
                    if (paused && active) {
                        record.stop();
                        while (paused && active) {
                            lock.wait();
                        }
                        if (active) {
                            record.startRecording();
                        }
                    }
                    if (!active) {
                        break;
                    }
                }
                int read = record.read(buffer, 0, buffer.length);
                if (read < 0) {
                    throw new IOException("the microphone failed: " + read);
                }
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            captureError = e;
        } catch (InterruptedException | RuntimeException e) {
            captureError = new IOException(e);
        } finally {
            try {
                record.stop();
            } catch (IllegalStateException notStarted) {
                // nothing was recording
            }
            record.release();
        }
    }

    /** The captured PCM into outputPath as AAC in an m4a file, with the app's ffmpeg. */
    private void encode(RecorderConfig cfg) throws IOException {
        String[] command = {"-y", "-hide_banner", "-f", "s16le", "-ar", String.valueOf(cfg.getSampleRate()),
                "-ac", String.valueOf(cfg.getChannelCount()), "-i", captureFile.getPath(),
                "-c:a", "aac", "-b:a", "128k", outputPath};
        FFmpegConverter converter = new FFmpegConverter(null, null);
        if (converter.executeCommand(command) != FFmpegStatus.CONVERSION_OK.getValue()) {
            throw new IOException("encoding the recording failed");
        }
    }

    private static boolean isWav(RecorderConfig cfg) {
        return "wav".equalsIgnoreCase(cfg.getExtension());
    }

    private static void writeWavHeader(RandomAccessFile file, RecorderConfig cfg) throws IOException {
        long dataSize = file.length() - WAV_HEADER_SIZE;
        int channels = cfg.getChannelCount();
        int rate = cfg.getSampleRate();
        byte[] header = new byte[WAV_HEADER_SIZE];
        put(header, 0, "RIFF");
        putInt(header, 4, (int) (dataSize + 36));
        put(header, 8, "WAVEfmt ");
        putInt(header, 16, 16);
        putShort(header, 20, 1);
        putShort(header, 22, channels);
        putInt(header, 24, rate);
        putInt(header, 28, rate * channels * 2);
        putShort(header, 32, channels * 2);
        putShort(header, 34, 16);
        put(header, 36, "data");
        putInt(header, 40, (int) dataSize);
        file.seek(0);
        file.write(header);
    }

    private static void put(byte[] b, int at, String text) {
        for (int i = 0; i < text.length(); i++) {
            b[at + i] = (byte) text.charAt(i);
        }
    }

    private static void putInt(byte[] b, int at, int v) {
        putShort(b, at, v);
        putShort(b, at + 2, v >>> 16);
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >>> 8);
    }
}
