/*
 * Internal ascending or descending order flag, with no attached values.
 */
package com.draranor.mediaPicker.data.enums

internal enum class SortOrder {
    ASC,
    DESC
}
