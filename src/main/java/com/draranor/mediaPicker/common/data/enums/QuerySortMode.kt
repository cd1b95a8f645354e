/*
 * Names three query sort keys: title, size and modification date.
 */
package com.draranor.mediaPicker.common.data.enums

enum class QuerySortMode {
    BY_TITLE,
    BY_SIZE,
    BY_DATE_MODIFIED,
}
