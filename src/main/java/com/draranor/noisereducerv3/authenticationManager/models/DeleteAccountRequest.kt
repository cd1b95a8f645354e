/*
 * Body of the account-deletion request: a confirmation message and a bundle id, serialised by
 * Gson.
 */
package com.draranor.noisereducerv3.authenticationManager.models

import com.google.gson.annotations.SerializedName

data class DeleteAccountRequest(
    @SerializedName("confirmation_msg")
    val confirmation_msg : String,
    @SerializedName("bundle_id")
    val bundle_id: String
)
