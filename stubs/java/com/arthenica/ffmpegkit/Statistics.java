// Stand-in for FFmpegKit's com.arthenica.ffmpegkit.Statistics (not served): one progress report
// of a running session, read from the statistics line of Debian's ffmpeg.
package com.arthenica.ffmpegkit;

public class Statistics {
    private final double time;
    private final long size;
    private final double bitrate;
    private final double speed;

    public Statistics(double time, long size, double bitrate, double speed) {
        this.time = time;
        this.size = size;
        this.bitrate = bitrate;
        this.speed = speed;
    }

    /** Media time processed so far, in milliseconds. */
    public double getTime() {
        return time;
    }

    /** Output bytes written so far. */
    public long getSize() {
        return size;
    }

    /** kbits/s. */
    public double getBitrate() {
        return bitrate;
    }

    public double getSpeed() {
        return speed;
    }
}
