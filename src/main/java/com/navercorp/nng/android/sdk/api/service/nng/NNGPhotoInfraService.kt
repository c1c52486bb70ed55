/*
 * Declares the photo calls on the NNG API host over HTTPS. A GET returns an upload token as
 * UploadSessionKeyResponse. A multipart POST sends one prebuilt part and gets back a list of
 * PhotoUploadResponse.
 */
package com.navercorp.nng.android.sdk.api.service.nng

import callbacks.ApiCall
import callbacks.Protocol
import com.navercorp.nng.android.sdk.api.Host
import com.navercorp.nng.android.sdk.api.entity.photo.PhotoUploadResponse
import com.navercorp.nng.android.sdk.api.entity.photo.UploadSessionKeyResponse
import kotlin.jvm.JvmField
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.Part
import retrofit2.http.POST
import okhttp3.MultipartBody

interface NNGPhotoInfraService {
    /**
     * Get Photo upload token API
     */
    @GET("/nng_main_sdk/nng_naver_sdk/nng_main/v1/remote/photo/uploadToken")
    fun uploadToken(): ApiCall<UploadSessionKeyResponse>

    /**
     * Upload photo API
     */
    @Multipart
    @POST("/nng_main_sdk/nng_naver_sdk/nng_main/v1/remote/photo/upload")
    fun uploadFile(
        @Part serviceName: MultipartBody.Part?
    ): ApiCall<List<PhotoUploadResponse>>

    companion object {
        /**
         * Protocol
         */
        @JvmField
        val scheme = Protocol.HTTPS

        /**
         * Domain
         */
        @JvmField
        val host = Host.NNG_API
    }
}
