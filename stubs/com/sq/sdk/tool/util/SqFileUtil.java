// Stand-in for the maker's tool module (com.sq.sdk.tool.util), written from its callers: reads a
// properties file from the app's assets; null when it is missing or unreadable.
package com.sq.sdk.tool.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class SqFileUtil {

    private SqFileUtil() {
    }

    public static Properties readProperties(Context context, String assetName) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(assetName), StandardCharsets.UTF_8)) {
            Properties properties = new Properties();
            properties.load(reader);
            return properties;
        } catch (IOException e) {
            SqLogUtil.w("读取assets/" + assetName + "失败", e);
            return null;
        }
    }
}
