package com.navercorp.nng.android.sdk.api.service;

import callbacks.ApiCall;
import callbacks.Protocol;

import com.navercorp.nng.android.sdk.api.Host;
import com.navercorp.nng.android.sdk.api.entity.statics.JackpotBody;
import com.navercorp.nng.android.sdk.api.entity.statics.JackpotResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit interface for posting jackpot logs. The host and scheme fields are implicitly static
 * and final.
 */
public interface JackpotService {


    Host host = Host.JACKPOT;
    Protocol scheme = Protocol.HTTPS;

    /**
     * apiMode goes into the path exactly as given, with no URL encoding, and the body is
     * serialized as JSON.
     */
    @POST("/jackpotlog{apiMode}/v1/logs")
    ApiCall<JackpotResponse> sendLog(@Path(value = "apiMode", encoded = true) String apiMode, @Body JackpotBody jsonBody);

    /**
     * Uses the same endpoint, but sends client and events as query parameters that Retrofit does
     * not encode, so callers must pass them already encoded.
     */
    @POST("/jackpotlog{apiMode}/v1/logs")
    ApiCall<JackpotResponse> sendLog(@Path(value = "apiMode", encoded = true) String apiMode, @Query(value = "client", encoded = true) String deviceInfo, @Query(value = "events", encoded = true) String records);

}
