/*
 * Declares Retrofit calls that fetch a file's retrieve status with an Authorization header and
 * stream a download from any URL. The download arrives as an unbuffered ResponseBody that the
 * caller must read and close.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.domain.api

import com.draranor.noise_reducer_v3.newAppV1V3.network.domain.model.RetrieveResponse

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Streaming
import retrofit2.http.Url

interface RetrieveApi {
    @GET
    suspend fun getFileRetrieveStatus(
        @Url url: String,
        @Header("Authorization") authHeader: String
    ): RetrieveResponse

    @Streaming
    @GET
    suspend fun downloadFile(@Url url: String): ResponseBody
}
