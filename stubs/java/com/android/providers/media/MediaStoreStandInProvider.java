// Stands in for the Android host's MediaStore provider (authority "media"), which Robolectric does not have.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the files under one folder (default: external storage) as MediaStore rows: the tables
 * content://media/VOLUME/audio/media, /video/media, /images/media and /file, each with /ID for one
 * row. A file's kind comes from its extension, as with the platform's scanner; duration, width and
 * height are read from the file (MediaMetadataRetriever, else Debian's ffprobe). Selections are
 * evaluated on the rows: AND / OR / NOT, parentheses, = != <> < <= > >=, LIKE, REGEXP (Java regex,
 * found anywhere in the value), IS [NOT] NULL, IN (...), with ? arguments; sort orders are
 * "column [ASC|DESC], ...". insert makes a file, update renames it, delete removes it, openFile
 * opens it. Tests register it: Robolectric.setupContentProvider(MediaStoreStandInProvider.class, "media").
 */
public class MediaStoreStandInProvider extends ContentProvider {
    private static final String TAG = "MediaStoreStandIn";
    static final int NONE = 0, IMAGE = 1, AUDIO = 2, VIDEO = 3;
    private static final String[] COLUMNS = {"_id", "_data", "_display_name", "title", "_size",
            "date_modified", "date_added", "mime_type", "relative_path", "bucket_display_name",
            "bucket_id", "duration", "width", "height", "media_type", "volume_name", "is_pending"};
    private static final Map<String, String> MIME = new HashMap<>();

    static {
        for (String e : "mp3:audio/mpeg wav:audio/x-wav flac:audio/flac ogg:audio/ogg aac:audio/aac m4a:audio/mp4 opus:audio/opus amr:audio/amr wma:audio/x-ms-wma mp2:audio/mpeg ac3:audio/ac3 aiff:audio/x-aiff aif:audio/x-aiff mid:audio/midi".split(" "))
            MIME.put(e.split(":")[0], e.split(":")[1]);
        for (String e : "mp4:video/mp4 mkv:video/x-matroska 3gp:video/3gpp 3gpp:video/3gpp mov:video/quicktime flv:video/x-flv avi:video/avi mpg:video/mpeg mpeg:video/mpeg m4v:video/mp4 vob:video/mpeg wmv:video/x-ms-wmv webm:video/webm mts:video/mp2t ts:video/mp2t m2ts:video/mp2t f4v:video/mp4".split(" "))
            MIME.put(e.split(":")[0], e.split(":")[1]);
        for (String e : "jpg:image/jpeg jpeg:image/jpeg png:image/png gif:image/gif webp:image/webp bmp:image/bmp".split(" "))
            MIME.put(e.split(":")[0], e.split(":")[1]);
    }

    private static volatile File root;
    private static final Map<String, Long> IDS = new ConcurrentHashMap<>();
    private static final Map<Long, String> PATHS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    private static final Map<String, Object[]> PROBES = new ConcurrentHashMap<>();

    /** The folder whose files are served; null goes back to external storage. */
    public static void setRoot(File dir) {
        root = dir;
    }

    static File root() {
        return root != null ? root : Environment.getExternalStorageDirectory();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    // ---- rows ----

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    static int kind(File f) {
        String mime = MIME.get(extension(f.getName()));
        if (mime == null) return NONE;
        return mime.startsWith("audio") ? AUDIO : mime.startsWith("video") ? VIDEO : IMAGE;
    }

    private static long idOf(File f) {
        String path = f.getAbsolutePath();
        Long id = IDS.get(path);
        if (id == null) {
            synchronized (IDS) {
                id = IDS.get(path);
                if (id == null) {
                    id = NEXT_ID.getAndIncrement();
                    IDS.put(path, id);
                    PATHS.put(id, path);
                }
            }
        }
        return id;
    }

    private static void collect(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) collect(f, out);
            else out.add(f);
        }
    }

    /** Table kind from the URI path: audio, video, images, or -1 for the files table. */
    private static int table(Uri uri) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() >= 2) {
            switch (seg.get(1)) {
                case "audio": return AUDIO;
                case "video": return VIDEO;
                case "images": return IMAGE;
                case "file": return -1;
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private static Long rowId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.valueOf(last) : null;
    }

    private static List<File> files(Uri uri) {
        int table = table(uri);
        Long id = rowId(uri);
        List<File> all = new ArrayList<>();
        if (id != null) {
            String path = PATHS.get(id);
            if (path != null && new File(path).isFile()) all.add(new File(path));
        } else {
            collect(root(), all);
        }
        List<File> out = new ArrayList<>();
        for (File f : all) if (table == -1 || kind(f) == table) out.add(f);
        return out;
    }

    /** duration (ms), width, height of a media file; nulls when they can't be read. */
    private static Object[] probe(File f, int kind) {
        String key = f.getAbsolutePath() + ":" + f.length() + ":" + f.lastModified();
        Object[] cached = PROBES.get(key);
        if (cached != null) return cached;
        Long duration = null;
        Integer width = null, height = null;
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(f.getAbsolutePath());
            String d = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (d != null) duration = Long.parseLong(d);
            mmr.release();
        } catch (Exception ignored) {
            // read with ffprobe below
        }
        if (duration == null || (kind != AUDIO && width == null)) {
            try {
                Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                        "format=duration:stream=codec_type,width,height", "-of", "default=nw=1",
                        f.getAbsolutePath()).redirectErrorStream(true).start();
                try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                    String line;
                    while ((line = r.readLine()) != null) {
                        if (line.startsWith("duration=") && !line.endsWith("N/A") && duration == null)
                            duration = Math.round(Double.parseDouble(line.substring(9)) * 1000);
                        else if (line.startsWith("width=") && width == null && !line.endsWith("N/A"))
                            width = Integer.valueOf(line.substring(6));
                        else if (line.startsWith("height=") && height == null && !line.endsWith("N/A"))
                            height = Integer.valueOf(line.substring(7));
                    }
                }
                p.waitFor();
            } catch (IOException | InterruptedException | NumberFormatException e) {
                Log.w(TAG, "ffprobe failed for " + f, e);
            }
        }
        Object[] result = {kind == IMAGE ? null : duration, width, height};
        PROBES.put(key, result);
        return result;
    }

    private static Map<String, Object> row(File f) {
        Map<String, Object> row = new HashMap<>();
        String name = f.getName();
        int kind = kind(f);
        File parent = f.getParentFile();
        String rootPath = root().getAbsolutePath();
        String dir = parent.getAbsolutePath();
        String relative = dir.length() > rootPath.length() ? dir.substring(rootPath.length() + 1) + "/" : "";
        row.put("_id", idOf(f));
        row.put("_data", f.getAbsolutePath());
        row.put("_display_name", name);
        int dot = name.lastIndexOf('.');
        // The title is always the file name without its extension; the real MediaStore takes the
        // title from the file's own metadata title tag when it has one.
        row.put("title", dot > 0 ? name.substring(0, dot) : name);
        row.put("_size", f.length());
        row.put("date_modified", f.lastModified() / 1000);
        // date_added copies the file's modified time in seconds, whereas the real provider records
        // when the row was first added.
        row.put("date_added", f.lastModified() / 1000);
        row.put("mime_type", MIME.get(extension(name)));
        row.put("relative_path", relative);
        row.put("bucket_display_name", parent.getName());
        row.put("bucket_id", (long) dir.toLowerCase(Locale.US).hashCode());
        row.put("media_type", kind);
        // volume_name is always external_primary, and the volume segment of the URI is never read,
        // whereas the real provider serves and reports the volume the URI names.
        row.put("volume_name", "external_primary");
        // is_pending is always 0 and insert never reads it, so no row is ever hidden as pending
        // the way the real MediaStore hides pending items.
        row.put("is_pending", 0);
        if (kind != NONE) {
            Object[] p = probe(f, kind);
            row.put("duration", p[0]);
            row.put("width", p[1]);
            row.put("height", p[2]);
        }
        return row;
    }

    // ---- ContentProvider ----

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Map<String, Object>> rows = select(uri, selection, selectionArgs);
        sort(rows, sortOrder);
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns, rows.size());
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    private List<Map<String, Object>> select(Uri uri, String selection, String[] args) {
        Where where = selection == null || selection.trim().isEmpty() ? null : new Where(selection, args);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (File f : files(uri)) {
            Map<String, Object> row = row(f);
            if (where == null || where.matches(row)) rows.add(row);
        }
        return rows;
    }

    private static void sort(List<Map<String, Object>> rows, String sortOrder) {
        if (sortOrder == null || sortOrder.trim().isEmpty()) return;
        Comparator<Map<String, Object>> comparator = null;
        for (String part : sortOrder.split(",")) {
            String[] words = part.trim().split("\\s+");
            final String column = words[0];
            boolean desc = words[words.length - 1].equalsIgnoreCase("DESC");
            boolean nocase = part.toUpperCase(Locale.US).contains("NOCASE");
            Comparator<Map<String, Object>> c = (a, b) -> compare(a.get(column), b.get(column), nocase);
            if (desc) c = c.reversed();
            comparator = comparator == null ? c : comparator.thenComparing(c);
        }
        rows.sort(comparator);
    }

    /** SQLite's order: NULL first, numbers by value, text by its bytes (or ignoring case). */
    static int compare(Object a, Object b, boolean nocase) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        // Numbers, and text that parses as a number, are compared by value, and a number against
        // other text is compared as text; SQLite instead compares text with text even when it
        // looks numeric, and always orders numbers before text.
        Double x = number(a), y = number(b);
        if (x != null && y != null) return Double.compare(x, y);
        String s = a.toString(), t = b.toString();
        return nocase ? s.compareToIgnoreCase(t) : s.compareTo(t);
    }

    private static Double number(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return Double.parseDouble(o.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        List<File> f = rowId(uri) != null ? files(uri) : null;
        // A table URI gives null here, whereas the real provider returns a vnd.android.cursor.dir
        // type for it; a single row gives the MIME type from the file's extension.
        return f != null && !f.isEmpty() ? MIME.get(extension(f.get(0).getName())) : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int table = table(uri);
        String name = values.getAsString("_display_name");
        String relative = values.getAsString("relative_path");
        if (relative == null) relative = table == AUDIO ? "Music/" : table == VIDEO ? "Movies/" : table == IMAGE ? "Pictures/" : "Download/";
        File file = new File(new File(root(), relative), name);
        try {
            file.getParentFile().mkdirs();
            // An empty file is created at once, and an existing file of the same name is reused
            // with its id; the real MediaStore makes the display name unique instead, for example
            // by adding a number to it.
            if (!file.exists() && !file.createNewFile()) return null;
        } catch (IOException e) {
            Log.w(TAG, "insert failed: " + file, e);
            return null;
        }
        return ContentUris.withAppendedId(uri, idOf(file));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        for (Map<String, Object> row : select(uri, selection, selectionArgs)) {
            count++;
            // Only _display_name is applied, as a rename inside the same folder, and any other
            // value such as relative_path is ignored, whereas the real provider also moves the
            // file and stores the other columns; the count includes rows whose rename fails.
            String name = values.getAsString("_display_name");
            File file = new File((String) row.get("_data"));
            if (name != null && !name.equals(file.getName())) {
                File renamed = new File(file.getParentFile(), name);
                if (file.renameTo(renamed)) {
                    long id = (Long) row.get("_id");
                    IDS.remove(file.getAbsolutePath());
                    IDS.put(renamed.getAbsolutePath(), id);
                    PATHS.put(id, renamed.getAbsolutePath());
                }
            }
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (Map<String, Object> row : select(uri, selection, selectionArgs)) {
            if (new File((String) row.get("_data")).delete()) count++;
        }
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<File> f = rowId(uri) != null ? files(uri) : null;
        if (f == null || f.isEmpty()) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(f.get(0), ParcelFileDescriptor.parseMode(mode));
    }

    // ---- selections ----

    /** A parsed WHERE clause, evaluated on one row at a time. */
    static final class Where {
        private static final Pattern TOKEN = Pattern.compile(
                "\\s*(?:('(?:[^']|'')*')|(-?\\d+(?:\\.\\d+)?)|([A-Za-z_][A-Za-z0-9_.]*)|(<=|>=|<>|!=|==|[=<>(),?]))");
        private final List<String> tokens = new ArrayList<>();
        private final String[] args;
        private int pos, argIndex;
        private Node root;

        Where(String sql, String[] args) {
            this.args = args;
            Matcher m = TOKEN.matcher(sql);
            int at = 0;
            while (at < sql.length() && m.find(at) && m.start() == at) {
                tokens.add(m.group().trim());
                at = m.end();
            }
            if (!sql.substring(at).trim().isEmpty())
                throw new IllegalArgumentException("Can't read selection near: " + sql.substring(at));
            root = or();
            if (pos != tokens.size()) throw new IllegalArgumentException("Can't read selection: " + sql);
        }

        boolean matches(Map<String, Object> row) {
            return root.test(row);
        }

        interface Node {
            boolean test(Map<String, Object> row);
        }

        interface Value {
            Object get(Map<String, Object> row);
        }

        private String peek() {
            return pos < tokens.size() ? tokens.get(pos) : "";
        }

        private boolean accept(String word) {
            if (peek().equalsIgnoreCase(word)) {
                pos++;
                return true;
            }
            return false;
        }

        private Node or() {
            Node left = and();
            while (accept("OR")) {
                Node a = left, b = and();
                left = row -> a.test(row) || b.test(row);
            }
            return left;
        }

        private Node and() {
            Node left = not();
            while (accept("AND")) {
                Node a = left, b = not();
                left = row -> a.test(row) && b.test(row);
            }
            return left;
        }

        private Node not() {
            if (accept("NOT")) {
                Node n = not();
                return row -> !n.test(row);
            }
            if (accept("(")) {
                Node n = or();
                if (!accept(")")) throw new IllegalArgumentException("missing )");
                return n;
            }
            return predicate();
        }

        private Value value() {
            String t = tokens.get(pos++);
            if (t.equals("?")) {
                String a = args[argIndex++];
                return row -> a;
            }
            if (t.startsWith("'")) {
                String s = t.substring(1, t.length() - 1).replace("''", "'");
                return row -> s;
            }
            if (Character.isDigit(t.charAt(0)) || t.charAt(0) == '-') {
                Double d = Double.valueOf(t);
                return row -> d;
            }
            if (t.equalsIgnoreCase("NULL")) return row -> null;
            return row -> row.get(t);
        }

        private Node predicate() {
            Value left = value();
            if (accept("IS")) {
                boolean negate = accept("NOT");
                if (!accept("NULL")) throw new IllegalArgumentException("IS needs NULL");
                return row -> (left.get(row) == null) != negate;
            }
            boolean negate = accept("NOT");
            if (accept("LIKE")) {
                Value right = value();
                return row -> {
                    Object l = left.get(row), r = right.get(row);
                    return l != null && r != null && like(l.toString(), r.toString()) != negate;
                };
            }
            if (accept("REGEXP")) {
                Value right = value();
                return row -> {
                    Object l = left.get(row), r = right.get(row);
                    return l != null && r != null && Pattern.compile(r.toString()).matcher(l.toString()).find() != negate;
                };
            }
            if (accept("IN")) {
                accept("(");
                List<Value> values = new ArrayList<>();
                do values.add(value()); while (accept(","));
                accept(")");
                return row -> {
                    Object l = left.get(row);
                    boolean in = false;
                    for (Value v : values) in |= l != null && compare(l, v.get(row), false) == 0;
                    return in != negate;
                };
            }
            String op = tokens.get(pos++);
            Value right = value();
            return row -> {
                Object l = left.get(row), r = right.get(row);
                if (l == null || r == null) return false;
                int c = compare(l, r, false);
                switch (op) {
                    case "=": case "==": return c == 0;
                    case "!=": case "<>": return c != 0;
                    case "<": return c < 0;
                    case "<=": return c <= 0;
                    case ">": return c > 0;
                    case ">=": return c >= 0;
                    default: throw new IllegalArgumentException("operator " + op);
                }
            };
        }

        /** SQLite's LIKE: % any run, _ one character, ASCII case ignored. */
        static boolean like(String value, String pattern) {
            StringBuilder regex = new StringBuilder("(?is)");
            for (char ch : pattern.toCharArray()) {
                if (ch == '%') regex.append(".*");
                else if (ch == '_') regex.append('.');
                else regex.append(Pattern.quote(String.valueOf(ch)));
            }
            return value.matches(regex.toString());
        }
    }
}
