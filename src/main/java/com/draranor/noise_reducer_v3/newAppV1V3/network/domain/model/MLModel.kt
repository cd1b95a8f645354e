/*
 * Describes one model option as Gson maps it: a numeric id, and text fields where is_beta and
 * denoising_time_factor stay strings.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.domain.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable so it can be serialized inside NoiseReductionInfo, which also implements
 * Serializable.
 */
data class MLModel(
    @field:SerializedName("id")
    val id: Int,

    @field:SerializedName("title")
    val title: String,

    @field:SerializedName("short_description")
    val short_description: String,

    @field:SerializedName("is_beta")
    val is_beta: String,

    @field:SerializedName("denoising_time_factor")
    val denoising_time_factor: String
) : Serializable
