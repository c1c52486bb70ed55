package com.navercorp.nng.android.sdk.api.entity.statics;

/**
 * Answer of the statistics log endpoint; a code of 2 asks for the logs to be sent again.
 */
public class JackpotResponse {

    public int code;

    public String message;
}
