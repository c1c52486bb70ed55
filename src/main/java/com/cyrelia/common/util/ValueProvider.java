/*
 * Abstract supplier whose getOrElse returns get()'s result, or the given default when get()
 * returns null.
 */
package com.cyrelia.common.util;

public abstract class ValueProvider<T> {
    public abstract T get();

    public T getOrElse(T defaultValue) {
        T result = get();
        return result != null ? result : defaultValue;
    }

}
