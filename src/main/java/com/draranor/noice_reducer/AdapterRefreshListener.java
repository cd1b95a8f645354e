package com.draranor.noice_reducer;

/**
 * Told when a list loaded in the background is ready, so the screen showing it redraws.
 */
public interface AdapterRefreshListener {
    void refresh();
}
