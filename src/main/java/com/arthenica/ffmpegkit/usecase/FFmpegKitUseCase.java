package com.arthenica.ffmpegkit.usecase;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Statistics;

import java.util.Locale;

/**
 * The app's way to run ffmpeg: one instance for the process, each command an asynchronous FFmpegKit
 * session whose events go to an ExecuteBinaryResponseHandler. cancelTask stops every running
 * session (the app starts them all here).
 */
public class FFmpegKitUseCase {
    private static FFmpegKitUseCase instance;

    private FFmpegKitUseCase() {
    }

    public static synchronized FFmpegKitUseCase getInstance() {
        if (instance == null) {
            instance = new FFmpegKitUseCase();
        }
        return instance;
    }

    /**
     * Starts the command and returns at once. A null handler runs the command without callbacks.
     */
    public void execute(String[] command, ExecuteBinaryResponseHandler handler) {
        final ExecuteBinaryResponseHandler callbacks = handler != null ? handler : new ExecuteBinaryResponseHandler();
        callbacks.onStart();
        FFmpegKit.executeWithArgumentsAsync(command,
                completed -> {
                    ReturnCode returnCode = completed.getReturnCode();
                    try {
                        if (ReturnCode.isSuccess(returnCode)) {
                            callbacks.onSuccess(completed.getOutput());
                        } else {
                            callbacks.onFailure(completed.getOutput());
                        }
                    } finally {
                        callbacks.onFinish();
                    }
                },
                null,
                statistics -> callbacks.onProgress(progressText(statistics)));
    }

    public void cancelTask() {
        FFmpegKit.cancel();
    }

    static String progressText(Statistics statistics) {
        return String.format(Locale.US, "%d ms, size %d kB, bitrate %.1f kbits/s, speed %.2fx",
                (long) statistics.getTime(), statistics.getSize() / 1024, statistics.getBitrate(),
                statistics.getSpeed());
    }
}
