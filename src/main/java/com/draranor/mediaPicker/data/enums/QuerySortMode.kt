/*
 * Internal keys for sorting queries by title, size or modification date.
 */
package com.draranor.mediaPicker.data.enums

internal enum class QuerySortMode {
    BY_TITLE,
    BY_SIZE,
    BY_DATE_MODIFIED
}
