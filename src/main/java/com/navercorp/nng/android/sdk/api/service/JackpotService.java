package com.navercorp.nng.android.sdk.api.service;

import OooO0o.OooO00o_2;
import OooO0o.OooOOO0_2;

import com.navercorp.nng.android.sdk.api.Host;
import com.navercorp.nng.android.sdk.api.entity.statics.JackpotBody;
import com.navercorp.nng.android.sdk.api.entity.statics.JackpotResponse;

import o0000.o000oOoO_2;
import o0000.o00Ooo;
import o0000.oo000o;

/**
 * Both overloads post to the same path, with apiMode spliced in after "jackpotlog".
 */
public interface JackpotService {


    Host host = Host.JACKPOT;
    OooOOO0_2 scheme = OooOOO0_2.HTTPS;

    @o000oOoO_2("/jackpotlog{apiMode}/v1/logs")
    OooO00o_2<JackpotResponse> sendLog(@o00Ooo(value = "apiMode", encoded = true) String apiMode, @o0000.OooO00o_2 JackpotBody jsonBody);

    /**
     * Here client and events go as two pre-encoded strings instead of a JackpotBody.
     */
    @o000oOoO_2("/jackpotlog{apiMode}/v1/logs")
    OooO00o_2<JackpotResponse> sendLog(@o00Ooo(value = "apiMode", encoded = true) String apiMode, @oo000o(value = "client", encoded = true) String deviceInfo, @oo000o(value = "events", encoded = true) String records);

}
