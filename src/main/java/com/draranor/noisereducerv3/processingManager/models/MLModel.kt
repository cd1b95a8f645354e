/*
 * Gson-mapped model description; is_beta and denoising_time_factor are read as strings, not as
 * boolean or number.
 */
package com.draranor.noisereducerv3.processingManager.models

import com.google.gson.annotations.SerializedName

data class MLModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("short_description")
    val short_description: String,
    @SerializedName("is_beta")
    val is_beta: String,
    @SerializedName("denoising_time_factor")
    val denoising_time_factor: String
)
