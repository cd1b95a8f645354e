package app.audio;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;
import com.draranor.noice_reducer._enum.FFmpegStatus;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import app.media.ffmpeg.FFmpegUseCaseHolder;

/**
 * Runs ffmpeg commands for the screens on the shared FFmpegKitUseCase (FFmpegUseCaseHolder) and
 * builds the audio conversion commands of the denoise pipeline. executeCommand waits for the run to
 * end, so its result tells whether the conversion succeeded; the response handler hears the run's
 * events as it goes, except the failure of a run that cancelConversion stopped.
 */
public class FFmpegConverter {
    /**
     * Raw PCM as the rnnoise library reads and writes it: signed 16-bit little-endian, 48 kHz, mono.
     */
    public static final String PCM_FORMAT = "-f s16le -ar 48000 -ac 1";

    private final Context context;
    private FFmpegKitUseCase useCase;
    private ExecuteBinaryResponseHandler responseHandler;
    private final AtomicInteger runningCount = new AtomicInteger();
    private volatile boolean cancelled;
    private String tag = "_FFmpegConverter";

    public FFmpegConverter(Activity activity, Context context) {
        this.context = context;
    }

    public void initialize() {
        useCase = FFmpegUseCaseHolder.getInstance(context).getUseCase();
    }

    public boolean isInitialized() {
        return useCase != null;
    }

    public void setResponseHandler(ExecuteBinaryResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    /**
     * Runs the command and returns when it has ended: FFmpegStatus.CONVERSION_OK's value when
     * ffmpeg succeeded, CONVERSION_NOT_OK's when it failed, was cancelled or could not start.
     */
    public int executeCommand(String[] command) {
        if (useCase == null) {
            initialize();
        }
        final ExecuteBinaryResponseHandler target = responseHandler != null ? responseHandler : new ExecuteBinaryResponseHandler();
        final CountDownLatch finished = new CountDownLatch(1);
        final boolean[] succeeded = {false};
        runningCount.incrementAndGet();
        cancelled = false;
        try {
            useCase.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    target.onStart();
                }

                @Override
                public void onProgress(String message) {
                    target.onProgress(message);
                }

                @Override
                public void onSuccess(String message) {
                    succeeded[0] = true;
                    target.onSuccess(message);
                }

                @Override
                public void onFailure(String message) {
                    if (!cancelled) target.onFailure(message);
                }

                @Override
                public void onFinish() {
                    try {
                        target.onFinish();
                    } finally {
                        finished.countDown();
                    }
                }
            });
            finished.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            cancelConversion();
        } catch (Exception e) {
            Log.d(tag, "executeCommand: " + e.getMessage());
        } finally {
            runningCount.decrementAndGet();
        }
        return succeeded[0] ? FFmpegStatus.CONVERSION_OK.getValue() : FFmpegStatus.CONVERSION_NOT_OK.getValue();
    }

    /** True while a command started by this converter has not ended. */
    public boolean isRunning() {
        return runningCount.get() > 0;
    }

    public void cancelConversion() {
        cancelled = true;
        if (useCase != null) {
            useCase.cancelTask();
        }
    }

    /** Stops whatever the converter still has running before a new piece of work. */
    public void release() {
        if (isRunning()) {
            cancelConversion();
        }
    }

    /**
     * Command that converts inputPath to outputPath; the extensions (without the dot) name the
     * formats. "pcm" is the raw format of PCM_FORMAT. An output format with no encoder here gives
     * an empty array.
     */
    public String[] buildConvertCommand(String inputExtension, String outputExtension, String inputPath, String outputPath) {
        String codec = encoderOptions(outputExtension);
        if (codec == null) {
            return new String[]{};
        }
        String input = "pcm".equalsIgnoreCase(inputExtension) ? PCM_FORMAT + " -i" : "-i";
        String[] head = ("-y -hide_banner " + input).split(" ");
        String[] tail = ("-vn" + (codec.isEmpty() ? "" : " " + codec)).split(" ");
        String[] command = new String[head.length + tail.length + 2];
        System.arraycopy(head, 0, command, 0, head.length);
        command[head.length] = inputPath;
        System.arraycopy(tail, 0, command, head.length + 1, tail.length);
        command[command.length - 1] = outputPath;
        return command;
    }

    private static String encoderOptions(String extension) {
        switch (extension == null ? "" : extension.toLowerCase(Locale.US)) {
            case "pcm":
                return "-acodec pcm_s16le " + PCM_FORMAT;
            case "wav":
                return "-acodec pcm_s16le";
            case "mp3":
                return "-acodec libmp3lame";
            case "aac":
            case "m4a":
                return "-acodec aac";
            case "ogg":
                return "-acodec libvorbis";
            case "flac":
                return "-acodec flac";
            case "ac3":
                return "-acodec ac3";
            case "wma":
                return "-acodec wmav2";
            case "amr":
                return "-acodec libopencore_amrnb -ar 8000 -ac 1";
            default:
                return null;
        }
    }
}
