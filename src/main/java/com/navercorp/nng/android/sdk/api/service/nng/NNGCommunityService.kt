/*
 * Declares the lounge community calls on the NNG API host over HTTPS. They page through a quick
 * menu's now feed, ask whether writing is allowed, post a FeedDetail as the request body, and
 * fetch a FeedId for a temporary feed id. Each annotated call returns an ApiCall, and its type
 * parameter sets how the reply is read.
 */
package com.navercorp.nng.android.sdk.api.service.nng

import callbacks.ApiCall
import callbacks.Protocol
import com.navercorp.nng.android.sdk.api.Host
import com.navercorp.nng.android.sdk.api.entity.community.FeedContainer
import com.navercorp.nng.android.sdk.api.entity.community.FeedDetail
import com.navercorp.nng.android.sdk.api.entity.community.FeedId
import kotlin.jvm.JvmField
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Path values replace the braced segments and query values are appended. getArticles(5, "L1", 20)
 * requests .../quickMenu/5/now?loungeId=L1&offset=20, and getFeedId("L1", 900) requests
 * .../lounge/L1/tempFeed/900/feedId.
 */
interface NNGCommunityService {
    /**
     * Get now articles API
     */
    @GET("/nng_main_sdk/nng_main_sdk/sdk/quickMenu/{quickMenuId}/now")
    fun getArticles(
        @Path("quickMenuId") quickMenuId: Int,
        @Query("loungeId") loungeId: String,
        @Query("offset") offset: Int
    ): ApiCall<FeedContainer>

    /**
     * Get articles list API
     */
    fun getArticlesList()

    fun getCaptureEnable()

    /**
     * Get writable category API
     */
    @GET("/nng_main_sdk/nng_naver_sdk/nng_main/v1/community/lounge/{loungeId}/now")
    fun getWritableCategory(
        @Path("loungeId") loungeId: String
    ): ApiCall<Boolean>

    /**
     * Write feed API
     */
    @POST("/nng_main_sdk/nng_naver_sdk/nng_main/v1/community/lounge/{loungeId}")
    fun writeFeed(
        @Path("loungeId") loungeId: String,
        @Body feed: FeedDetail
    ): ApiCall<Void?>

    /**
     * Get FeedId
     */
    @GET("/nng_main_sdk/nng_main_sdk/nng_main/v1/community/lounge/{loungeId}/tempFeed/{tempFeedId}/feedId")
    fun getFeedId(
        @Path("loungeId") loungeId: String,
        @Path("tempFeedId") tempFeedId: Long
    ): ApiCall<FeedId>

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
