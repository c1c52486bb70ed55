/*
 * Immutable holder of connect, read and write timeouts, with a shared DEFAULT instance that
 * callers such as NetworkClient.newCall can use.
 */
package config;

import org.jetbrains.annotations.NotNull;

public final class TimeoutConfig {

    public final long connectTimeout;

    public final long readTimeout;

    public final long writeTimeout;

    /**
     * Copies the three timeouts into final fields, so an instance never changes after
     * construction.
     */
    public TimeoutConfig(
            long connectTimeout,
            long readTimeout,
            long writeTimeout,
            boolean useFastFail,
            boolean emptyThreadPoolForCallback,
            boolean autoRedirectFollowUp,
            boolean logIgnored,
            boolean ignoreHeaderCookieIsEmpty
    ) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
    }

    public static final Companion COMPANION = new Companion();

    /**
     * Default: every timeout 20000, useFastFail true and all other flags false.
     */
    @NotNull
    public static final TimeoutConfig DEFAULT = new TimeoutConfig(
            20000L,
            20000L,
            20000L,
            true,
            false,
            false,
            false,
            false
    );

    public static final class Companion {

    }
}
