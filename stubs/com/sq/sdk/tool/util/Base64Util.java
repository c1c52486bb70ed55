// Stand-in for the maker's tool module (com.sq.sdk.tool.util), written from its callers: Base64
// without line breaks, through android.util.Base64.
package com.sq.sdk.tool.util;

import android.util.Base64;

public final class Base64Util {

    private Base64Util() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
