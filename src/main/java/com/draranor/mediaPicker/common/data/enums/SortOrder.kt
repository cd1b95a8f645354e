/*
 * Names ascending and descending order with no attached values.
 */
package com.draranor.mediaPicker.common.data.enums

enum class SortOrder {
    ASC,
    DESC
}
