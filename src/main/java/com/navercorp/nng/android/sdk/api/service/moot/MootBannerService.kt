/*
 * Declares a Retrofit GET that fetches a lounge's banners as an ApiCall of BannerResponse from the
 * moot API host over HTTPS.
 */
package com.navercorp.nng.android.sdk.api.service.moot

import callbacks.ApiCall
import callbacks.Protocol
import com.navercorp.nng.android.sdk.api.Host
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import kotlin.jvm.JvmField
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface MootBannerService {

    /**
     * loungeNo is an Int placed in the path, so (3, "c1") requests
     * /plugHomes/3/banners?communityNo=c1.
     */
    @GET("/plugHomes/{loungeNo}/banners")
    fun getBanners(
        @Path("loungeNo") loungeNo: Int,
        @Query("communityNo") communityNo: String
    ): ApiCall<BannerResponse>

    companion object {
        @JvmField
        val scheme = Protocol.HTTPS

        @JvmField
        val host = Host.MOOT_API
    }
}
