// Stand-in for the maker's tool module (com.sq.sdk.tool.util), written from its callers: a string
// stored compressed, as GZIP of its UTF-8 bytes in Base64 (JDK zip, android.util.Base64), and back.
// A null or empty input gives itself back; one that does not decode gives null.
package com.sq.sdk.tool.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class SqZipString {

    private SqZipString() {
    }

    public static String json2ZipString(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String zipString2Json(String zipped) {
        if (zipped == null || zipped.isEmpty()) {
            return zipped;
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(zipped, Base64.DEFAULT)))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
