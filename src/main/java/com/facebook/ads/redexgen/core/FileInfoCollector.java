/*
 * Resolves path strings to File objects and wraps maps of FileSnapshot into timed signal results.
 * createCollector hands this collector to a FileInfoAggregator, and that aggregator returns its
 * map through the static collect, which calls buildSignal. getCanonicalPath runs every match of a
 * decoded regex through resolveSpecialPath and then asks the file system for the canonical form.
 * getFile splits a path into a parent and a child name. Literals come from decode, which XORs each
 * byte with a key and 55.
 */
package com.facebook.ads.redexgen.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.facebook.ads.internal.botdetection.signals.library.nativesignals.FileInfoSignalCollector;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

public final class FileInfoCollector extends BaseSignalCollector {
    public static byte[] stringBytes;
    public static String[] guardStrings;
    public static final String TAG;

    public static SignalResult collect(FileInfoCollector collector, HashMap hashMap) {
        return collector.buildSignal(hashMap);
    }

    @SuppressLint("Nullable Dereference")
    private SignalResult buildSignal(HashMap<String, FileSnapshot> hashMap) {
        // The map is reinterpreted through a raw HashMap cast without copying or converting its
        // values, so the result holds the same FileSnapshot objects under a different generic
        // type.
        HashMap<String, FileInfoSignalCollector.FileInfo> streamFileInfoMap = (HashMap<String, FileInfoSignalCollector.FileInfo>) (HashMap) hashMap;
        // The timestamp uses elapsedRealtime, which counts time since boot, including sleep, and
        // is unaffected by wall-clock changes.
        return new TimedSignalResult<>(SystemClock.elapsedRealtime(), getSignalId(), streamFileInfoMap, SignalType.COLLECTED);
    }

    public FileInfoCollector(Context context, SignalCallback signalCallback) {
        super(context, signalCallback);
    }

    public final DeviceSignal createCollector(List<SignalFeature> list) {
        return new FileInfoAggregator(this, list);
    }

    @Nullable
    @SuppressLint({"CatchGeneralException", "BadMethodUse-android.util.Log.e"})
    public static File getFile(String str) {
        File file = null;
        try {
            // Splits at the last separator, so "/a/b.txt" becomes parent "/a" and name "b.txt". A
            // path with no separator makes lastIndexOf return -1, substring(0, -1) throws, and the
            // method returns null.
            file = new File(str.substring(0, str.lastIndexOf(File.separator)), str.substring(str.lastIndexOf(File.separator) + 1));
        } catch (Exception e) {
            Log.e(TAG, decode(14, 26, 93), e);
        }
        return file;
    }

    public static File getFileFor(String str) {
        return getFile(str);
    }

    public static String resolveSpecialPath(String str) {
        String externalStorageDirectory;
        // The hash comparison is a quick pre-check, and equals confirms the match so that a hash
        // collision cannot select the wrong branch.
        if (str.hashCode() == 902502675 && str.equals(decode(6, 8, 5))) {
            externalStorageDirectory = Environment.getExternalStorageDirectory().toString();
        } else {
            // A zero-length slice always decodes to the empty string, so any token that is not
            // recognized is removed from the path.
            externalStorageDirectory = decode(0, 0, 28);
            if (guardStrings[0].charAt(3) != 'q') {
                throw new RuntimeException();
            }
            guardStrings[1] = "";
            guardStrings[3] = "";
        }
        return externalStorageDirectory;
    }

    @SuppressLint({"BadMethodUse-android.util.Log.e"})
    public static String getCanonicalPath(String str) {
        String str2 = str;
        String str3 = decode(0, 6, 66);
        StringBuffer stringBuffer = new StringBuffer();
        Matcher matcher = Pattern.compile(str3).matcher(str2);
        while (matcher.find()) {
            // appendReplacement gives special meaning to '$' and '\' in the replacement text, so
            // the resolved directory string is inserted under those rules.
            matcher.appendReplacement(stringBuffer, resolveSpecialPath(matcher.group()));
        }
        matcher.appendTail(stringBuffer);
        String stringBuffer2 = stringBuffer.toString();
        try {
            // If canonicalization fails, the substituted but non-canonical path is returned after
            // the failure is logged.
            stringBuffer2 = new File(stringBuffer2).getCanonicalPath();
        } catch (IOException e) {
            Log.e(TAG, decode(40, 18, 72), e);
        }
        return stringBuffer2;
    }

    public static String getCanonicalPathFor(String str) {
        return getCanonicalPath(str);
    }

    public static String decode(int i, int i2, int i3) {
        byte[] bArr = Arrays.copyOfRange(stringBytes, i, i + i2);
        for (int i4 = 0; i4 < bArr.length; i4++) {
            bArr[i4] = (byte) (bArr[i4] ^ i3 ^ 55);
        }
        return new String(bArr);
    }

    public static void initStringBytes() {
        stringBytes = new byte[]{};
    }

    public static void initGuardStrings() {
        guardStrings = new String[]{"", "", "", "", "", "", "", ""};
    }

    static {
        initGuardStrings();
        initStringBytes();
        // TAG is assigned in the static block after the tables are filled, so it is ready before
        // any static method can log.
        TAG = FileInfoCollector.class.getSimpleName();
    }
}
