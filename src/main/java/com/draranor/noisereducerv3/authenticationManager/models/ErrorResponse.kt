/*
 * Error body with "error" and "message" keys. Gson fills fields reflectively, so a missing key can
 * leave a non-null property null.
 */
package com.draranor.noisereducerv3.authenticationManager.models

import com.google.gson.annotations.SerializedName

data class ErrorResponse(
    @SerializedName("error")
    val error: String,
    @SerializedName("message")
    val message: String
)
