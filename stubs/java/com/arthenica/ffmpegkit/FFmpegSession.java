// Stand-in for FFmpegKit's com.arthenica.ffmpegkit.FFmpegSession (not served): one run of Debian's
// ffmpeg binary, with its arguments, log, return code and time statistics.
package com.arthenica.ffmpegkit;

import java.util.concurrent.atomic.AtomicLong;

public class FFmpegSession {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final long sessionId = NEXT_ID.getAndIncrement();
    private final String[] arguments;
    private final StringBuffer output = new StringBuffer();
    private volatile ReturnCode returnCode;
    volatile Process process;
    volatile boolean cancelled;

    FFmpegSession(String[] arguments) {
        this.arguments = arguments.clone();
    }

    public long getSessionId() {
        return sessionId;
    }

    public String[] getArguments() {
        return arguments.clone();
    }

    /** The whole log ffmpeg wrote so far (statistics lines excluded), one line per message. */
    public String getOutput() {
        return output.toString();
    }

    /** Null while the session runs. */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    void appendLog(String line) {
        output.append(line).append('\n');
    }

    void complete(int code) {
        returnCode = new ReturnCode(code);
    }
}
