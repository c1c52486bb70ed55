/*
 * Declares one Retrofit call to /batch on the moot API host over HTTPS; it sends a JsonArray as
 * the request body and returns a BatchCall of a list.
 */
package com.navercorp.nng.android.sdk.api.service.moot

import callbacks.Protocol
import com.google.gson.JsonArray
import com.navercorp.nng.android.sdk.api.Host
import kotlin.jvm.JvmField
import retrofit2.http.Body
import retrofit2.http.GET
import batch.BatchCall

interface BatchService {

    @GET("/batch")
    fun getBanners(@Body preload: JsonArray): BatchCall<List<Any>>

    companion object {
        @JvmField
        val scheme = Protocol.HTTPS

        @JvmField
        val host = Host.MOOT_API
    }
}
