/*
 * Names five relational comparisons, from less than to greater or equal.
 */
package com.draranor.mediaPicker.data.enums

internal enum class ComparisonType {
    LESS,
    LESS_OR_EQUAL,
    EQUAL,
    GREATER,
    GREATER_OR_EQUAL
}
