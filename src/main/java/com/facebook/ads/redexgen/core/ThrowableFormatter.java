/*
 * Renders throwables and the current call stack as strings, optionally limited in line count and
 * line length and escaped, and checks throwable details for a fixed keyword. formatStackTrace does
 * the work: it stacks writers over a StringSink, prints the stack trace through them and returns
 * the sink's text. formatThrowable takes its limits from SdkConfig for a Context.
 * captureStackTrace and sampleStackTrace print the caller's own stack with no limits.
 */
package com.facebook.ads.redexgen.core;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ThrowableFormatter {
    public static byte[] encodedBytes;
    public static final Pattern pattern;

    public static void initEncodedBytes() {
        encodedBytes = new byte[]{};
    }

    static {
        initEncodedBytes();
        // Group 1 of this pattern is what extractName returns on a full match.
        pattern = Pattern.compile(decode(0, 24, 13));
    }

    public static String captureStackTrace() {
        // The Exception is never thrown; it only records the calling stack. It is printed with no
        // limits (-1) and no escaping.
        return formatStackTrace(new Exception(decode(24, 19, 71)), -1, -1, false);
    }

    public static String sampleStackTrace(int i) {
        if (i <= 0) {
            return null;
        }
        // Captures with probability 1/i. For i = 4, a draw below 0.25 captures, so about one call
        // in four returns a trace.
        float random = new Random().nextFloat();
        if (random < 1.0f / i) {
            return captureStackTrace();
        }
        return null;
    }

    public static String formatThrowable(Context context, @Nullable Throwable exception) {
        return formatStackTrace(exception, SdkConfig.getStackTraceMaxLines(context), SdkConfig.getStackTraceMaxLineLength(context), SdkConfig.isStackTraceEscapingEnabled(context));
    }

    public static boolean hasKeyword(String input) {
        return input.contains(decode(43, 16, 62));
    }

    public static String extractName(String namespace) {
        Matcher matcher = pattern.matcher(namespace);
        if (matcher.matches()) {
            return matcher.group(1);
        }
        // Input that does not match in full comes back unchanged.
        return namespace;
    }

    public static String simplifyName(String namespace) {
        return extractName(namespace);
    }

    public static String formatStackTrace(@Nullable Throwable exception, int maxLines, int maxLineLength, boolean wrap) {
        // The same fallback text is returned for a null throwable and for any exception raised
        // while formatting.
        String output = decode(0, 0, 122);
        if (exception == null) {
            return output;
        }
        try {
            StringSink sink = new StringSink(null);
            // Writers are stacked on the sink: line length limit, line count limit, then escaping.
            SinkWriter writer = sink;
            // Each wrapper takes the previous writer, so the last one added is outermost and
            // receives the printed text first.
            if (maxLineLength >= 0) {
                writer = new LimitingWriter(writer, maxLineLength);
            }
            if (maxLines >= 0) {
                writer = new TruncatingWriter(writer, maxLines, maxLines);
            }
            if (wrap) {
                writer = new EscapingWriter(writer);
            }
            BufferedSink bufferedSink = new BufferedSink(sink, 1, writer);
            WriterAdapter writerAdapter = new WriterAdapter(bufferedSink);
            PrintWriter printWriter = new PrintWriter(writerAdapter);
            exception.printStackTrace(printWriter);
            // Flushes bufferedSink before sink is read, so any text still held there reaches the
            // sink.
            bufferedSink.flush();
            return sink.toString();
        } catch (Exception e) {
            return output;
        }
    }

    public static boolean matchesInfo(ThrowableInfo info) {
        return containsKeywordIn(info);
    }

    public static boolean containsKeyword(String input) {
        return hasKeyword(input);
    }

    public static boolean containsKeywordIn(ThrowableInfo info) {
        String name = info.getName();
        // A null name gives false even when frames or cause names would contain the keyword.
        if (name == null) {
            return false;
        }
        if (hasKeyword(name)) {
            return true;
        }
        // Frames are searched before cause names, and the first hit returns true.
        for (String input : info.getStackFrames()) {
            if (hasKeyword(input)) {
                return true;
            }
        }
        for (String input2 : info.getCauseNames()) {
            if (hasKeyword(input2)) {
                return true;
            }
        }
        return false;
    }

    public static String decode(int i, int i2, int i3) {
        byte[] copyOfRange = Arrays.copyOfRange(encodedBytes, i, i + i2);
        for (int i4 = 0; i4 < copyOfRange.length; i4++) {
            // Same scheme as DeadlineTimer.decode, but with a different constant mixed into the
            // key.
            copyOfRange[i4] = (byte) (copyOfRange[i4] ^ ((byte) (i3 ^ 124)));
        }
        return new String(copyOfRange);
    }
}
