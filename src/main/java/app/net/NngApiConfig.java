/*
 * Configures clients for the NNG hosts. Each request passes through an interceptor that replaces
 * its URL with the one NngHmacUtil signs. The header map holds the client id and secret of the
 * current NNG credentials. ApiClientHolder adds this interceptor before its own header interceptor
 * and calls getHeaders on every request.
 */
package app.net;

import app.context.AppGlobals;
import app.login.platform.PlatformCredentialStore;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Settings of the NNG hosts: every request carries the lounge's client id and secret, and API
 * requests are signed with the gateway HMAC (msgpad and md).
 */
public final class NngApiConfig extends EmptyApiConfig {

    public static final NngApiConfig instance = new NngApiConfig();

    private final Interceptor signer = chain -> {
        Request request = chain.request();
        String signed;
        try {
            signed = NngHmacUtil.instance.sign(request.url().toString());
        } catch (GeneralSecurityException e) {
            // Interceptor.intercept may only throw IOException, so signing errors are wrapped; the
            // call then fails through Callback.onFailure.
            throw new IOException(e);
        }
        return chain.proceed(request.newBuilder().url(signed).build());
    };

    @Override
    public List<Interceptor> getInterceptors() {
        return Collections.singletonList(signer);
    }

    @Override
    public Map<String, String> getHeaders() {
        PlatformCredentialStore.Credentials credentials = AppGlobals.globalModel.getNngCredentials();
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Naver-Client-Id", credentials.getClientId());
        headers.put("X-Naver-Client-Secret", credentials.getClientSecret());
        return headers;
    }
}
