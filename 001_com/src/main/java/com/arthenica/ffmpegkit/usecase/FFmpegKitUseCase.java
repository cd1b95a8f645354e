package com.arthenica.ffmpegkit.usecase;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Statistics;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's way to run ffmpeg: one instance for the process, each command an asynchronous FFmpegKit
 * session whose events go to an ExecuteBinaryResponseHandler. cancelTask stops every session this
 * use case started that is still running.
 */
public class FFmpegKitUseCase {
    private static FFmpegKitUseCase instance;

    private final Map<Long, FFmpegSession> running = new ConcurrentHashMap<>();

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
        FFmpegSession session = FFmpegKit.executeWithArgumentsAsync(command,
                completed -> {
                    running.remove(completed.getSessionId());
                    ReturnCode returnCode = completed.getReturnCode();
                    try {
                        if (ReturnCode.isSuccess(returnCode)) {
                            callbacks.onSuccess(completed.getOutput());
                        } else if (!ReturnCode.isCancel(returnCode)) {
                            callbacks.onFailure(completed.getOutput());
                        }
                    } finally {
                        callbacks.onFinish();
                    }
                },
                null,
                statistics -> callbacks.onProgress(progressText(statistics)));
        running.put(session.getSessionId(), session);
        if (session.getReturnCode() != null) {
            running.remove(session.getSessionId());
        }
    }

    public void cancelTask() {
        for (Long sessionId : running.keySet()) {
            FFmpegKit.cancel(sessionId);
        }
    }

    static String progressText(Statistics statistics) {
        return String.format(Locale.US, "%d ms, size %d kB, bitrate %.1f kbits/s, speed %.2fx",
                (long) statistics.getTime(), statistics.getSize() / 1024, statistics.getBitrate(),
                statistics.getSpeed());
    }
}
