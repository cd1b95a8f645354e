package com.draranor.noice_reducer.firebaseUtilities;

/**
 * The outcome of a write to the database, on the main thread.
 */
public interface TaskCallback {
    void onSuccess();

    void onFailure(String errorMessage);
}
