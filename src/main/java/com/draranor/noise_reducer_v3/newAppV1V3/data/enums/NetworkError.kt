package com.draranor.noise_reducer_v3.newAppV1V3.data.enums

/**
 * Categories of network failure, including a separate case for oversized files.
 */
enum class NetworkError {
    BAD_REQUEST,
    BAD_TOKEN,
    TRANSPORT_ERROR,
    UNKNOWN_ERROR,
    SERVER_ERROR,
    FILE_SIZE_TOO_LARGE
}
