/*
 * Collects values into one Android Bundle through typed put methods that forward straight to it,
 * then hands that Bundle out through get(). Callers make any number of puts and finish with get().
 * There are no read methods here, so values are read back from the returned Bundle. Because get()
 * returns the held instance rather than a new one, puts made after get() still show up in the
 * Bundle already handed out.
 */
package com.cyrelia.common.util;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bundle 委托类
 */
public class BundleDelegate {

    /**
     * Created once per delegate and never replaced. Every put writes here, and a later put with
     * the same key replaces the earlier value, even when the types differ.
     */
    private final Bundle mBundle = new Bundle();

    public void putBoolean(@Nullable String key, boolean value) {
        mBundle.putBoolean(key, value);
    }

    public void putInt(@Nullable String key, int value) {
        mBundle.putInt(key, value);
    }

    public void putLong(@Nullable String key, long value) {
        mBundle.putLong(key, value);
    }

    public void putDouble(@Nullable String key, double value) {
        mBundle.putDouble(key, value);
    }

    public void putString(@Nullable String key, @Nullable String value) {
        mBundle.putString(key, value);
    }

    public void putBooleanArray(@Nullable String key, @Nullable boolean[] value) {
        mBundle.putBooleanArray(key, value);
    }

    public void putIntArray(@Nullable String key, @Nullable int[] value) {
        mBundle.putIntArray(key, value);
    }

    public void putLongArray(@Nullable String key, @Nullable long[] value) {
        mBundle.putLongArray(key, value);
    }

    public void putDoubleArray(@Nullable String key, @Nullable double[] value) {
        mBundle.putDoubleArray(key, value);
    }

    public void putStringArray(@Nullable String key, @Nullable String[] value) {
        mBundle.putStringArray(key, value);
    }

    public void putByte(@Nullable String key, byte value) {
        mBundle.putByte(key, value);
    }

    public void putChar(@Nullable String key, char value) {
        mBundle.putChar(key, value);
    }

    public void putShort(@Nullable String key, short value) {
        mBundle.putShort(key, value);
    }

    public void putFloat(@Nullable String key, float value) {
        mBundle.putFloat(key, value);
    }

    public void putCharSequence(@Nullable String key, @Nullable CharSequence value) {
        mBundle.putCharSequence(key, value);
    }

    /**
     * The Parcelable is only flattened when the Bundle itself is parceled, for example when it is
     * passed in an Intent, not at this call.
     */
    public void putParcelable(@Nullable String key, @Nullable Parcelable value) {
        mBundle.putParcelable(key, value);
    }

    public void putParcelableArray(@Nullable String key, @Nullable Parcelable[] value) {
        mBundle.putParcelableArray(key, value);
    }

    public void putParcelableArrayList(@Nullable String key,
                                       @Nullable ArrayList<? extends Parcelable> value) {
        mBundle.putParcelableArrayList(key, value);
    }

    public void putSparseParcelableArray(@Nullable String key,
                                         @Nullable SparseArray<? extends Parcelable> value) {
        mBundle.putSparseParcelableArray(key, value);
    }

    public void putIntegerArrayList(@Nullable String key, @Nullable ArrayList<Integer> value) {
        mBundle.putIntegerArrayList(key, value);
    }

    public void putStringArrayList(@Nullable String key, @Nullable ArrayList<String> value) {
        mBundle.putStringArrayList(key, value);
    }

    public void putCharSequenceArrayList(@Nullable String key,
                                         @Nullable ArrayList<CharSequence> value) {
        mBundle.putCharSequenceArrayList(key, value);
    }

    /**
     * Likewise the Serializable is only serialized when the Bundle is parceled, so a value that
     * cannot be serialized surfaces at that point, not here.
     */
    public void putSerializable(@Nullable String key, @Nullable Serializable value) {
        mBundle.putSerializable(key, value);
    }

    public void putByteArray(@Nullable String key, @Nullable byte[] value) {
        mBundle.putByteArray(key, value);
    }

    public void putShortArray(@Nullable String key, @Nullable short[] value) {
        mBundle.putShortArray(key, value);
    }

    public void putCharArray(@Nullable String key, @Nullable char[] value) {
        mBundle.putCharArray(key, value);
    }

    public void putFloatArray(@Nullable String key, @Nullable float[] value) {
        mBundle.putFloatArray(key, value);
    }

    public void putCharSequenceArray(@Nullable String key, @Nullable CharSequence[] value) {
        mBundle.putCharSequenceArray(key, value);
    }

    /**
     * Returns the live Bundle, so repeated get() calls give the same object, and a caller that
     * modifies it changes what this delegate holds.
     */
    public Bundle get() {
        return mBundle;
    }
}
