package app.net;

/**
 * Settings of the cafe API host, which needs nothing beyond the plain ones.
 */
public final class CafeApiConfig extends EmptyApiConfig {

    public static final CafeApiConfig instance = new CafeApiConfig();
}
