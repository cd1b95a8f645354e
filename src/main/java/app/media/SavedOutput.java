/*
 * Pairs the URI of a created output document with its name without extension.
 */
package app.media;

import android.net.Uri;

public class SavedOutput {
    public String fileName;
    public Uri uri;

    public SavedOutput(Uri uri, String fileName) {
        this.fileName = fileName;
        this.uri = uri;
    }
}
