/*
 * Declares the cafe article endpoint, tagged @WEBVIEW with the cafe API host, and a companion that
 * fixes HTTPS and that same host for it.
 */
package com.navercorp.nng.android.sdk.api.service.cafe

import callbacks.ArticleUrlInfo
import callbacks.Protocol
import com.navercorp.nng.android.sdk.api.Host
import com.navercorp.nng.android.sdk.api.service.annotation.WEBVIEW
import kotlin.jvm.JvmField
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface CafeArticleService {

    /**
     * Path and query arguments fill the URL, so (42, "p1", "c9") yields
     * /glink/glink_open/v2/articles/42?puuid=p1&cafeId=c9.
     */
    @WEBVIEW(Host.CAFE_API)
    @GET("/glink/glink_open/v2/articles/{articleId}")
    fun getArticleUrl(
        @Path("articleId") articleId: Long,
        @Query("puuid") puuid: String,
        @Query("cafeId") cafeId: String
    ): ArticleUrlInfo

    companion object {
        @JvmField
        val scheme = Protocol.HTTPS

        @JvmField
        val host = Host.CAFE_API
    }
}
