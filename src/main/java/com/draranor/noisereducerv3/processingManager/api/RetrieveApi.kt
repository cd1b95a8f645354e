/*
 * Polls the state of one noise reduction by id, and downloads a file from any absolute URL given
 * by the caller.
 */
package com.draranor.noisereducerv3.processingManager.api

import com.draranor.noisereducerv3.processingManager.models.retrieveResponse
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Streaming
import retrofit2.http.Url

interface RetrieveApi {

    @GET
    @Streaming
    suspend fun downloadFile(@Url url: String): ResponseBody

    @GET("denoiser/v3/noise-reductions/{id}/")
    suspend fun getFileRetrieveStatus(
        @Path("id") id: Int,
        @Header("Authorization") token: String
    ): retrieveResponse
}
