/*
 * Declares the moot post endpoint, tagged @WEBVIEW with the moot API host, and a companion that
 * fixes HTTPS and that host.
 */
package com.navercorp.nng.android.sdk.api.service.moot

import callbacks.ArticleUrlInfo
import callbacks.Protocol
import com.navercorp.nng.android.sdk.api.Host
import com.navercorp.nng.android.sdk.api.service.annotation.WEBVIEW
import kotlin.jvm.JvmField
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface MootArticleService {

    /**
     * articleId fills the path and communityNo goes in the query, so (7, "c1") gives
     * /posts/7?communityNo=c1.
     */
    @WEBVIEW(Host.MOOT_API)
    @GET("/posts/{articleId}")
    fun getArticleUrl(
        @Path("articleId") articleId: Long,
        @Query("communityNo") communityNo: String
    ): ArticleUrlInfo

    companion object {
        @JvmField
        val scheme = Protocol.HTTPS

        @JvmField
        val host = Host.MOOT_API
    }
}
