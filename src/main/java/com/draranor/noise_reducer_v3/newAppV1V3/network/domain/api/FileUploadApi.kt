/*
 * Declares a Retrofit call that posts one audio file, plus platform and bundle_id text parts, as a
 * multipart form to a URL the caller supplies, and returns the raw Response.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.domain.api

import com.draranor.noisereducerv3.processingManager.models.UploadFileResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Streaming
import retrofit2.http.Url

interface FileUploadApi {

    /**
     * input_audio has no part name because a MultipartBody.Part carries its own name, which the
     * caller sets when building it.
     */
    @Streaming
    @Multipart
    @POST
    suspend fun uploadAudioFile(
        @Url url: String,
        @Header("Authorization") authHeader: String,
        @Header("BundleID") bundleIdForHeader: String,
        @Header("VersionCode") versionCode: Int,
        @Part input_audio: MultipartBody.Part,
        @Part(value = "platform") platform: RequestBody,
        @Part(value = "bundle_id") bundleId: RequestBody
    ): Response<UploadFileResponse>

}
