package com.cyrelia.platform37;

/**
 * 平台工厂
 */
public class PlatformFactory {

    /**
     * volatile guards the double-checked locking in getInstance, as in Platform.
     */
    private static volatile PlatformFactory sInstance;

    public static PlatformFactory getInstance() {
        if (sInstance == null) {
            synchronized (PlatformFactory.class) {
                if (sInstance == null) {
                    sInstance = new PlatformFactory();
                }
            }
        }
        return sInstance;
    }

    private PlatformFactory() {
        // Private constructor to prevent instantiation
    }

    /**
     * Creates a new platform instance
     *
     * @return a new platform instance
     */
    public IPlatform createPlatform() {
        // Every call returns a new DefaultPlatform. Platform calls this once, so it keeps a single
        // delegate.
        return new DefaultPlatform();
    }
}
