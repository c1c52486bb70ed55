/*
 * Declares a Retrofit GET that fetches a cafe's banners as an ApiCall of BannerResponse, sent over
 * HTTPS to the cafe API host named in the companion.
 */
package com.navercorp.nng.android.sdk.api.service.cafe

import callbacks.ApiCall
import callbacks.Protocol
import com.navercorp.nng.android.sdk.api.Host
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import kotlin.jvm.JvmField
import retrofit2.http.GET
import retrofit2.http.Query

interface CafeBannerService {

    /**
     * Both arguments become query parameters, as ?puuid=p1&cafeId=c9.
     */
    @GET("/glink/glink_open/v2/banners")
    fun getBanners(
        @Query("puuid") puuid: String,
        @Query("cafeId") cafeId: String
    ): ApiCall<BannerResponse>

    companion object {
        @JvmField
        val scheme = Protocol.HTTPS

        @JvmField
        val host = Host.CAFE_API
    }
}
