/*
 * Retrofit endpoint that posts an account-deletion confirmation with a token header.
 * Response<Unit> keeps only the HTTP status, and any reply body is discarded.
 */
package com.draranor.noisereducerv3.authenticationManager.api

import com.draranor.noisereducerv3.authenticationManager.models.DeleteAccountRequest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface DeleteAccountApi {

    @POST("accounts/v1/delete/")
    suspend fun deleteAccount(
        @Header("Authorization") token : String,
        @Body confirmationModel : DeleteAccountRequest
    ): Response<Unit>
}
