// Stand-in for FFmpegKit's com.arthenica.ffmpegkit.LogCallback (not served): called for each log line of a session.
package com.arthenica.ffmpegkit;

public interface LogCallback {
    void apply(Log log);
}
