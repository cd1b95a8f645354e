/*
 * Package-private callback that reports whether an operation succeeded or failed.
 */
package app.jalleria.ui;

interface ResultCallback {
    void onSuccess();
    void onFailure();
}
