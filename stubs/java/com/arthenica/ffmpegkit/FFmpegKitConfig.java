// Stand-in for FFmpegKit's com.arthenica.ffmpegkit.FFmpegKitConfig (not served): the SAF
// parameters. Debian's ffmpeg cannot open a content: Uri, so a read parameter is a cache file the
// document is copied into right away (before the run), and a write parameter is a cache file that
// is copied out to the document through the ContentResolver when the session that wrote it ends.
// file: Uris and plain paths are handed on as paths.
package com.arthenica.ffmpegkit;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class FFmpegKitConfig {
    private static final AtomicInteger NEXT = new AtomicInteger(1);
    /** cache path -> the document it is copied out to */
    private static final Map<String, Target> WRITES = new ConcurrentHashMap<>();
    /** cache paths holding a copy of a document */
    private static final Map<String, Boolean> READS = new ConcurrentHashMap<>();

    private static final class Target {
        final Context context;
        final Uri uri;

        Target(Context context, Uri uri) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.uri = uri;
        }
    }

    private FFmpegKitConfig() {
    }

    public static String getSafParameterForRead(Context context, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getPath();
        }
        File copy = cacheFile(context, uri);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            in.transferTo(out);
        } catch (IOException | RuntimeException e) {
            android.util.Log.e("FFmpegKitConfig", "cannot read " + uri + ": " + e);
            copy.delete();
        }
        READS.put(copy.getAbsolutePath(), Boolean.TRUE);
        return copy.getAbsolutePath();
    }

    public static String getSafParameterForWrite(Context context, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = cacheFile(context, uri);
        WRITES.put(file.getAbsolutePath(), new Target(context, uri));
        return file.getAbsolutePath();
    }

    /** Releases a SAF parameter that no session used; unknown values are ignored. */
    public static void closeSafParam(String safParameter) {
        if (safParameter == null) {
            return;
        }
        if (WRITES.remove(safParameter) != null || READS.remove(safParameter) != null) {
            new File(safParameter).delete();
        }
    }

    /** Called by FFmpegKit when a session ends: copies its written documents out, drops its copies. */
    static void afterSession(String[] arguments, boolean success) {
        for (String argument : arguments) {
            Target target = WRITES.remove(argument);
            File file = new File(argument);
            if (target != null) {
                if (success && file.exists()) {
                    try (InputStream in = new FileInputStream(file);
                         OutputStream out = target.context.getContentResolver().openOutputStream(target.uri)) {
                        if (out == null) {
                            throw new IOException("no stream for " + target.uri);
                        }
                        in.transferTo(out);
                    } catch (IOException | RuntimeException e) {
                        android.util.Log.e("FFmpegKitConfig", "cannot write " + target.uri + ": " + e);
                    }
                }
                file.delete();
            } else if (READS.remove(argument) != null) {
                file.delete();
            }
        }
    }

    private static File cacheFile(Context context, Uri uri) {
        File dir = new File(context.getCacheDir(), "ffmpegkit-saf");
        dir.mkdirs();
        String extension = extension(context, uri);
        return new File(dir, "saf_" + NEXT.getAndIncrement() + (extension.isEmpty() ? "" : "." + extension));
    }

    /** From the document's display name, else its MIME type, else the Uri's last segment. */
    private static String extension(Context context, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
        }
        if (name != null && name.lastIndexOf('.') > 0) {
            return name.substring(name.lastIndexOf('.') + 1);
        }
        try {
            String type = context.getContentResolver().getType(uri);
            String ext = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            if (ext != null) {
                return ext;
            }
        } catch (RuntimeException ignored) {
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.lastIndexOf('.') > 0) {
            return last.substring(last.lastIndexOf('.') + 1);
        }
        return "";
    }
}
