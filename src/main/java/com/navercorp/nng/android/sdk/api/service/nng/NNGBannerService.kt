/*
 * Declares two Retrofit GETs on the NNG API host over HTTPS; each takes loungeId as a query
 * parameter and returns an ApiCall of BannerResponse.
 */
package com.navercorp.nng.android.sdk.api.service.nng

import callbacks.ApiCall
import callbacks.Protocol
import com.navercorp.nng.android.sdk.api.Host
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import kotlin.jvm.JvmField
import retrofit2.http.GET
import retrofit2.http.Query

interface NNGBannerService {

    @GET("/nng_main_sdk/nng_main_sdk/sdk/v1/banners")
    fun getBanners(
        @Query("loungeId") loungeId: String
    ): ApiCall<BannerResponse>

    /**
     * Only its downtime path differs from getBanners, so both replies are read into the same
     * BannerResponse shape.
     */
    @GET("/nng_main_sdk/nng_main_sdk/sdk/v1/downtime")
    fun getSorryBanners(
        @Query("loungeId") loungeId: String
    ): ApiCall<BannerResponse>

    companion object {
        @JvmField
        val scheme = Protocol.HTTPS

        @JvmField
        val host = Host.NNG_API
    }
}
