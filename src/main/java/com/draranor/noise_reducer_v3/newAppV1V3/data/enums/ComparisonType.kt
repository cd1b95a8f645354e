package com.draranor.noise_reducer_v3.newAppV1V3.data.enums

/**
 * Five relation kinds, from LESS to GREATER_OR_EQUAL, with no attached values.
 */
enum class ComparisonType {
    LESS,
    LESS_OR_EQUAL,
    EQUAL,
    GREATER,
    GREATER_OR_EQUAL,
}
