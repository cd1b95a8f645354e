// Stand-in for FFmpegKit's com.arthenica.ffmpegkit.FFmpegKit (not served): hands each command to
// Debian's ffmpeg binary (`ffmpeg` on the PATH) as a process,
// reports its log, statistics and return code, and cancels running processes.
package com.arthenica.ffmpegkit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each session stays in RUNNING from start until its ffmpeg process ends, so cancel only reaches
 * sessions still running. Its worker thread runs ffmpeg, then drops the session, then has
 * FFmpegKitConfig copy out or delete its SAF cache files, and only then calls the complete
 * callback.
 */
public class FFmpegKit {
    private static final Map<Long, FFmpegSession> RUNNING = new ConcurrentHashMap<>();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ffmpegkit");
        t.setDaemon(true);
        return t;
    });
    private static final Pattern STATS = Pattern.compile("(?:^|\\s)time=\\s*(-?\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern SIZE = Pattern.compile("size=\\s*(\\d+)\\s*(kB|KiB|B|MB|MiB)?");
    private static final Pattern BITRATE = Pattern.compile("bitrate=\\s*([\\d.]+)kbits/s");
    private static final Pattern SPEED = Pattern.compile("speed=\\s*([\\d.e+]+)x");

    private FFmpegKit() {
    }

    /**
     * Starts the command on a worker thread and returns at once; the callbacks run on that
     * thread. Either callback of logs and statistics may be null.
     */
    public static FFmpegSession executeWithArgumentsAsync(String[] arguments,
                                                          FFmpegSessionCompleteCallback completeCallback,
                                                          LogCallback logCallback,
                                                          StatisticsCallback statisticsCallback) {
        final FFmpegSession session = new FFmpegSession(arguments);
        RUNNING.put(session.getSessionId(), session);
        EXECUTOR.execute(() -> {
            run(session, logCallback, statisticsCallback);
            RUNNING.remove(session.getSessionId());
            FFmpegKitConfig.afterSession(session.getArguments(), ReturnCode.isSuccess(session.getReturnCode()));
            if (completeCallback != null) {
                try {
                    completeCallback.apply(session);
                } catch (Exception e) {
                    System.err.println("FFmpegKit: exception in the session complete callback: " + e);
                    e.printStackTrace();
                }
            }
        });
        return session;
    }

    /** Cancels every running session. */
    public static void cancel() {
        for (FFmpegSession session : RUNNING.values()) {
            cancel(session.getSessionId());
        }
    }

    public static void cancel(long sessionId) {
        FFmpegSession session = RUNNING.get(sessionId);
        if (session == null) {
            return;
        }
        session.cancelled = true;
        Process process = session.process;
        if (process != null) {
            // Unlike FFmpegKit, which cancels inside its native library, this stub ends the
            // external process. A session whose process has not started yet is stopped by the
            // cancelled check in run instead.
            process.destroy();   // SIGTERM: ffmpeg stops and closes its output
        }
    }

    private static void run(FFmpegSession session, LogCallback logCallback, StatisticsCallback statisticsCallback) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-nostdin");
        for (String argument : session.getArguments()) {
            command.add(argument);
        }
        int code;
        try {
            ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
            Process process = builder.start();
            session.process = process;
            if (session.cancelled) {
                process.destroy();
            }
            readLines(process.getInputStream(), session, logCallback, statisticsCallback);
            code = process.waitFor();
        } catch (IOException e) {
            session.appendLog("Failed to run ffmpeg: " + e.getMessage());
            code = 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            code = ReturnCode.CANCEL;
        }
        session.complete(session.cancelled ? ReturnCode.CANCEL : code);
    }

    /** ffmpeg ends its statistics lines with '\r' and its log lines with '\n'. */
    private static void readLines(InputStream in, FFmpegSession session, LogCallback logCallback,
                                  StatisticsCallback statisticsCallback) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            for (int i = 0; i < n; i++) {
                byte b = buffer[i];
                if (b == '\n' || b == '\r') {
                    handleLine(line.toString(StandardCharsets.UTF_8.name()), session, logCallback, statisticsCallback);
                    line.reset();
                } else {
                    line.write(b);
                }
            }
        }
        if (line.size() > 0) {
            handleLine(line.toString(StandardCharsets.UTF_8.name()), session, logCallback, statisticsCallback);
        }
    }

    private static void handleLine(String text, FFmpegSession session, LogCallback logCallback,
                                   StatisticsCallback statisticsCallback) {
        if (text.trim().isEmpty()) {
            return;
        }
        Matcher time = STATS.matcher(text);
        // Unlike FFmpegKit, which takes statistics from ffmpeg's own counters, this stub parses
        // them from the progress text. For example, "time=00:01:02.50" gives (0*3600 + 1*60 +
        // 62.5) * 1000 = 122500 ms.
        if (time.find() && text.contains("size=")) {
            double millis = (Long.parseLong(time.group(1)) * 3600 + Long.parseLong(time.group(2)) * 60
                    + Double.parseDouble(time.group(3))) * 1000.0;
            Statistics statistics = new Statistics(millis, parseSize(text),
                    parseDouble(BITRATE, text), parseDouble(SPEED, text));
            if (statisticsCallback != null) {
                try {
                    statisticsCallback.apply(statistics);
                } catch (Exception e) {
                    System.err.println("FFmpegKit: exception in the statistics callback: " + e);
                    e.printStackTrace();
                }
            }
            return;
        }
        session.appendLog(text);
        if (logCallback != null) {
            try {
                logCallback.apply(new Log(session.getSessionId(), text));
            } catch (Exception e) {
                System.err.println("FFmpegKit: exception in the log callback: " + e);
            }
        }
    }

    private static long parseSize(String text) {
        Matcher m = SIZE.matcher(text);
        if (!m.find()) {
            return 0;
        }
        long value = Long.parseLong(m.group(1));
        String unit = m.group(2) == null ? "B" : m.group(2);
        // A size with no unit counts as bytes. Both kB and MB count in powers of 1024, so
        // "size=256kB" gives 262144.
        switch (unit) {
            case "kB":
            case "KiB":
                return value * 1024;
            case "MB":
            case "MiB":
                return value * 1024 * 1024;
            default:
                return value;
        }
    }

    private static double parseDouble(Pattern pattern, String text) {
        Matcher m = pattern.matcher(text);
        try {
            return m.find() ? Double.parseDouble(m.group(1)) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
