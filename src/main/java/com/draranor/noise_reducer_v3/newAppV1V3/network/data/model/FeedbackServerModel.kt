package com.draranor.noise_reducer_v3.newAppV1V3.network.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field is required and has no default; the properties map to snake_case JSON keys.
 */
@Serializable
data class FeedbackServerModel (
    @SerialName("feedback_choices")
    val feedbackChoices: ArrayList<Int>,
    @SerialName("rating")
    val rating: Int,
    @SerialName("comment")
    val comment: String
)
