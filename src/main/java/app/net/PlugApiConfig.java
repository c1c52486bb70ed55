package app.net;

/**
 * Settings of the community (moot) API host, which needs nothing beyond the plain ones.
 */
public final class PlugApiConfig extends EmptyApiConfig {

    public static final PlugApiConfig instance = new PlugApiConfig();
}
