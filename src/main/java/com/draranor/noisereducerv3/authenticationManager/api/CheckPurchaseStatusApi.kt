/*
 * Retrofit endpoint that posts a purchase-status request with an Authorization header. Because it
 * returns Response, a non-2xx reply does not throw: callers read the status code, and body() is
 * null on error.
 */
package com.draranor.noisereducerv3.authenticationManager.api

import com.draranor.noise_reducer_v3.newAppV1V3.network.domain.model.PurchaseStatusRequest
import com.draranor.noise_reducer_v3.newAppV1V3.network.domain.model.PurchaseStatusResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface CheckPurchaseStatusApi {
    @POST("google-store/v1/purchase/status/")
    suspend fun checkPurchaseStatus(
        @Header("Authorization") authHeader: String,
        @Body body: PurchaseStatusRequest
    ): Response<PurchaseStatusResponse>
}
