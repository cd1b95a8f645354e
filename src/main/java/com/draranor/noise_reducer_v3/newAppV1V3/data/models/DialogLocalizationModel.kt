/*
 * Holds four localized strings for the cancel-process confirmation dialog.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.models

data class DialogLocalizationModel(
    val cancelProcessTitle: String,
    val cancelProcessMessage: String,
    val keepProcessingButton: String,
    val confirmCancelButton: String,
)
