/*
 * Creates and caches Retrofit services. create reads the interface's public static scheme and host
 * fields and derives the base URL from them. It returns the cached service for that interface,
 * timeout object and base URL, building one on a miss. build takes the host's NetworkClient for
 * the OkHttp builder, interceptors, headers and Retrofit builder, then adds the app's JSON
 * converter and call adapter.
 */
package callbacks;

import app.adapter.ApiCallAdapterFactory;
import app.converter.GsonConverterFactory;
import app.net.NetworkClient;
import config.TimeoutConfig;

import com.navercorp.nng.android.sdk.api.Host;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Builds the Retrofit service of an API interface from its static scheme and host, and keeps it per
 * interface, timeout setting and base URL (the host's domain follows the API mode).
 */
public final class ApiClientHolder {

    private static final ApiClientHolder instance = new ApiClientHolder();

    private final Map<String, Object> services = new ConcurrentHashMap<>();

    public static ApiClientHolder getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <S> S create(Class<S> serviceClass, TimeoutConfig timeoutConfig) {
        Protocol scheme;
        Host host;
        try {
            // getField finds only public fields, and get(null) needs them to be static; a missing
            // field ends in IllegalArgumentException.
            scheme = (Protocol) serviceClass.getField("scheme").get(null);
            host = (Host) serviceClass.getField("host").get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(serviceClass + " declares no scheme and host", e);
        }
        String baseUrl = scheme.name().toLowerCase(Locale.US) + "://" + host.getDomain() + "/";
        // The timeout part of the key is the object's identity hash, so two TimeoutConfig
        // instances with equal values get separate services.
        String key = serviceClass.getName() + "#" + System.identityHashCode(timeoutConfig) + "#" + baseUrl;
        Object service = services.get(key);
        if (service == null) {
            service = build(serviceClass, timeoutConfig, host, baseUrl);
            services.put(key, service);
        }
        return (S) service;
    }

    private <S> S build(Class<S> serviceClass, TimeoutConfig timeoutConfig, Host host, String baseUrl) {
        NetworkClient client = host.getApiCallSupporter();
        OkHttpClient.Builder http = client.newCall(timeoutConfig);
        // These run before the header interceptor added next. A host's signer therefore sees the
        // request without those headers, and the header interceptor sees the rewritten URL.
        for (Interceptor interceptor : client.getInterceptors()) {
            http.addInterceptor(interceptor);
        }
        // The headers are read for each request, so they follow the credentials of the latest init.
        http.addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            Map<String, String> headers = client.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    request.header(header.getKey(), header.getValue());
                }
            }
            return chain.proceed(request.build());
        });
        return client.getCallConfig()
                .baseUrl(baseUrl)
                .client(http.build())
                .addConverterFactory(new GsonConverterFactory())
                .addCallAdapterFactory(new ApiCallAdapterFactory(timeoutConfig))
                .build()
                .create(serviceClass);
    }
}
