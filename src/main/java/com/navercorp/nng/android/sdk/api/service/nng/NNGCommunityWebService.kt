/*
 * Declares a single @WEBVIEW-tagged GET on the NNG web host over HTTPS. It places loungeId and
 * feedId in the path and returns an ArticleUrlInfo directly rather than an ApiCall.
 */
package com.navercorp.nng.android.sdk.api.service.nng

import callbacks.ArticleUrlInfo
import callbacks.Protocol
import com.navercorp.nng.android.sdk.api.Host
import com.navercorp.nng.android.sdk.api.service.annotation.WEBVIEW
import kotlin.jvm.JvmField
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * For ("L1", 77) the path becomes /inapp_lounge/L1/now/77.
 */
interface NNGCommunityWebService {

    /**
     * Get Specific feed webview web url API
     */
    @WEBVIEW(Host.NNG_WEB)
    @GET("/inapp_lounge/{loungeId}/now/{feedId}")
    fun getArticleUrl(
        @Path("loungeId") loungeId: String,
        @Path("feedId") feedId: Long
    ): ArticleUrlInfo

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
        val host = Host.NNG_WEB
    }
}
