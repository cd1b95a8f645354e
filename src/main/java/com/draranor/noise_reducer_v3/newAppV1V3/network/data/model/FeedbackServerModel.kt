package com.draranor.noise_reducer_v3.newAppV1V3.network.data.model

import java.io.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable as KSerializable

/**
 * Every field is required and has no default; the properties map to snake_case JSON keys.
 * java.io Serializable because AudioProcessingInfoModel, which holds it, is.
 */
@KSerializable
data class FeedbackServerModel (
    @SerialName("feedback_choices")
    val feedbackChoices: ArrayList<Int>,
    @SerialName("rating")
    val rating: Int,
    @SerialName("comment")
    val comment: String
) : Serializable
