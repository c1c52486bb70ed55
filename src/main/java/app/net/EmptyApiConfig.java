/*
 * Base NetworkClient for the hosts. Each newCall gives a fresh OkHttp builder set to the three
 * timeouts of the TimeoutConfig, read as milliseconds. The other methods return an empty
 * interceptor list, an empty header map and an unconfigured Retrofit builder. Subclasses override
 * only the parts their host needs.
 */
package app.net;

import config.TimeoutConfig;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Calls with the given timeouts and no extra headers or interceptors.
 */
public class EmptyApiConfig implements NetworkClient {

    public static final EmptyApiConfig instance = new EmptyApiConfig();

    @Override
    public OkHttpClient.Builder newCall(TimeoutConfig config) {
        return new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(config.writeTimeout, TimeUnit.MILLISECONDS);
    }

    @Override
    public List<Interceptor> getInterceptors() {
        // The list is immutable and empty; ApiClientHolder only iterates it.
        return Collections.emptyList();
    }

    @Override
    public Retrofit.Builder getCallConfig() {
        return new Retrofit.Builder();
    }

    @Override
    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }
}
