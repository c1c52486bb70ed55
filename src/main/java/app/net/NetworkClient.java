/*
 * Contract for a network client: build an OkHttpClient.Builder from a TimeoutConfig, and expose
 * interceptors, a Retrofit.Builder and a header map, the one result not marked @NotNull.
 */
package app.net;

import config.TimeoutConfig;

import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import org.jetbrains.annotations.NotNull;

public interface NetworkClient {

    @NotNull
    public abstract OkHttpClient.Builder newCall(@NotNull TimeoutConfig config);

    @NotNull
    public abstract List<Interceptor> getInterceptors();

    @NotNull
    public abstract Retrofit.Builder getCallConfig();

    public abstract Map<String, String> getHeaders();
}
