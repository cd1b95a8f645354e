// Stand-in for FFmpegKit's com.arthenica.ffmpegkit.StatisticsCallback (not served): called for each progress report of a session.
package com.arthenica.ffmpegkit;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
