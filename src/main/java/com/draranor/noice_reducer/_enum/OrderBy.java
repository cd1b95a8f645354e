/*
 * Sort keys for ordering items by title, size, duration or modification time.
 */
package com.draranor.noice_reducer._enum;

public enum OrderBy {
    TITLE, SIZE, DURATION, LAST_MODIFIED
}
