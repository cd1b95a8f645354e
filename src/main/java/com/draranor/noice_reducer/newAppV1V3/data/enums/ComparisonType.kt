/*
 * Five comparison operators, from less-than through greater-or-equal, with no behaviour.
 */
package com.draranor.noice_reducer.newAppV1V3.data.enums

enum class ComparisonType {
    LESS,
    LESS_OR_EQUAL,
    EQUAL,
    GREATER,
    GREATER_OR_EQUAL,
}
