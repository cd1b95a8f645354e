/*
 * Receives the media model produced by a background lookup.
 */
package app.media;

import evbetix.MediaModel;

public interface ModelCallback {
    void onModelReady(MediaModel model);
}
