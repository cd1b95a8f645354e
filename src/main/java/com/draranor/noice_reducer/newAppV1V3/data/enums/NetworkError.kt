/*
 * Six network error kinds, from bad request to file size too large.
 */
package com.draranor.noice_reducer.newAppV1V3.data.enums

enum class NetworkError {
    BAD_REQUEST, BAD_TOKEN, TRANSPORT_ERROR, UNKNOWN_ERROR, SERVER_ERROR, FILE_SIZE_TOO_LARGE
}
