/*
 * Names five comparison operators, from strictly less to greater or equal.
 */
package com.draranor.mediaPicker.common.data.enums

enum class ComparisonType {
    LESS,
    LESS_OR_EQUAL,
    EQUAL,
    GREATER,
    GREATER_OR_EQUAL
}
