package com.cyrelia.common.api;

import java.util.Properties;

/**
 * Reads one of the SDK's settings files into its bean.
 */
public interface IProParser<T> {
    T parse();

    T reflectBean(Properties properties);
}
