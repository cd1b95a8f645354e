/*
 * Serves a plain directory as storage-framework documents, so code that uses DocumentFile can be
 * tested against real files. install stores the directory in the static root and registers the
 * provider under AUTHORITY. Every method then maps a document id back to a file under root by
 * dropping the "root" prefix. query describes a document or its children, call creates or deletes
 * files, and openFile gives byte access, so install has to run before anything resolves one of
 * these Uris.
 */
package app.storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Test-only provider of storage-framework documents over a plain folder, standing for the folder
 * a user picks through the system picker. Document ids are "root" (the folder) and
 * "root/&lt;path in it&gt;". Answers the queries and calls DocumentFile makes.
 */
public class FolderTreeProvider extends ContentProvider {
    public static final String AUTHORITY = "test.folder.documents";
    /**
     * Static and shared by every instance and by file(); each install overwrites it.
     */
    public static File root;

    /** Registers the provider over dir and returns the tree Uri a picker would hand back. */
    public static Uri install(File dir) {
        root = dir;
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        // Once created with this authority, the provider receives Robolectric's resolver calls for
        // AUTHORITY Uris.
        Robolectric.buildContentProvider(FolderTreeProvider.class).create(info);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
    }

    /** The file behind a document Uri. */
    public static File file(Uri documentUri) {
        return file(DocumentsContract.getDocumentId(documentUri));
    }

    static File file(String id) {
        // Drops the "root" prefix and keeps the rest as a relative path: "root/Sub/a.mp3" gives
        // root/Sub/a.mp3, and "root" gives root itself.
        return new File(root, id.substring("root".length()));
    }

    private static void addRow(MatrixCursor c, String id) {
        File f = file(id);
        boolean dir = f.isDirectory();
        c.newRow().add(Document.COLUMN_DOCUMENT_ID, id).add(Document.COLUMN_DISPLAY_NAME, f.getName())
                .add(Document.COLUMN_MIME_TYPE, dir ? Document.MIME_TYPE_DIR : "audio/*")
                .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE
                        | (dir ? Document.FLAG_DIR_SUPPORTS_CREATE : 0))
                .add(Document.COLUMN_SIZE, f.length()).add(Document.COLUMN_LAST_MODIFIED, f.lastModified());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // With no projection only these four columns exist; MatrixCursor's row builder skips
        // columns outside the projection, so addRow's size and time are then dropped.
        MatrixCursor c = new MatrixCursor(projection != null ? projection : new String[]{Document.COLUMN_DOCUMENT_ID,
                Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS});
        String id = DocumentsContract.getDocumentId(uri);
        // Child-listing Uris end in "children"; list returns null for a missing or non-directory
        // id, which leaves the cursor empty.
        if ("children".equals(uri.getLastPathSegment())) {
            String[] names = file(id).list();
            if (names != null)
                for (String name : names)
                    addRow(c, id + "/" + name);
        } else if (file(id).exists()) {
            // Reached only when the file exists; an unknown id gives an empty cursor rather than
            // an error.
            addRow(c, id);
        }
        return c;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The parent document for a create, or the target for a delete, arrives in the extras
        // under EXTRA_URI.
        Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
        String id = DocumentsContract.getDocumentId(uri);
        Bundle out = new Bundle();
        if (DocumentsContract.METHOD_CREATE_DOCUMENT.equals(method)) {
            String child = id + "/" + extras.getString(Document.COLUMN_DISPLAY_NAME);
            File f = file(child);
            try {
                // The MIME type picks a directory or an empty file; either call returns false when
                // the name already exists, which becomes an IllegalStateException.
                boolean made = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE))
                        ? f.mkdirs() : f.createNewFile();
                if (!made)
                    throw new IllegalStateException("exists: " + child);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // The child's Uri is built on the same tree, so later calls on it still resolve
            // through this provider.
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri, child));
        } else if (DocumentsContract.METHOD_DELETE_DOCUMENT.equals(method)) {
            file(id).delete();
        }
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string, such as "r" or "w", is parsed into open flags for the mapped file.
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Typed the same way as addRow: a directory, otherwise audio.
        return file(DocumentsContract.getDocumentId(uri)).isDirectory() ? Document.MIME_TYPE_DIR : "audio/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Deletes the file behind the Uri and reports one row when that succeeds, zero otherwise.
        return file(uri).delete() ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
