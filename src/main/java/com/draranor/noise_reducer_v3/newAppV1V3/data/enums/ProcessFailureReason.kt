package com.draranor.noise_reducer_v3.newAppV1V3.data.enums

/**
 * Reasons why a processing task (denoise / separation) can fail.
 */
enum class ProcessFailureReason {
    /** Device has no internet connection */
    OFFLINE,
    /** Input file is no longer accessible */
    INPUT_FILE_UNAVAILABLE,
    /** User is not signed in */
    NOT_SIGNED_IN,
    /** Could not save the output file */
    OUTPUT_SAVE_FAILED,
    /** Server rejected the input file */
    SERVER_REJECTED_FILE,
    /** No audio stream was found in the file */
    NO_AUDIO_STREAM,
    /** Not enough free storage */
    NO_STORAGE_SPACE,
    /** The model is not initialized */
    MODEL_NOT_INITIALIZED,
    /** Server-side error */
    SERVER_ERROR,
    /** The requested model type is unsupported */
    UNSUPPORTED_MODEL_TYPE,
    /** An unexpected status value was received */
    UNKNOWN_STATUS,
    /** App-internal error */
    INTERNAL_ERROR,
    /** Anything else we couldn't classify */
    UNKNOWN,
    /** Job was canceled by the server */
    SERVER_CANCELED
}
