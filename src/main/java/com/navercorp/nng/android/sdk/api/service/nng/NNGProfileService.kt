/*
 * Declares one GET on the NNG API host over HTTPS; it takes no arguments and returns the
 * getMyUserId result as an ApiCall of String.
 */
package com.navercorp.nng.android.sdk.api.service.nng

import callbacks.ApiCall
import callbacks.Protocol
import com.navercorp.nng.android.sdk.api.Host
import kotlin.jvm.JvmField
import retrofit2.http.GET

interface NNGProfileService {

    /**
     * Get user id API
     */
    @GET("/nng_main_sdk/nng_naver_sdk/nng_main/v1/profile/getMyUserId")
    fun getUserId(): ApiCall<String>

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
