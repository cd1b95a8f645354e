/*
 * Callback interface whose one method, onDone, takes and returns nothing.
 */
package app.audio;

public interface CompletionListener {
    void onDone();
}
