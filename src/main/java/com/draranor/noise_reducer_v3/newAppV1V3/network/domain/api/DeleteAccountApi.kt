/*
 * Declares a Retrofit suspend call that posts an account-deletion body with an Authorization
 * header.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.domain.api

import com.draranor.noisereducerv3.authenticationManager.models.DeleteAccountRequest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface DeleteAccountApi {
    @POST
    suspend fun deleteAccount(
        @Url url: String,
        @Header("Authorization") token: String,
        @Body request: DeleteAccountRequest
    ): Response<Unit>
}
