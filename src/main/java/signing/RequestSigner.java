/*
 * Signs a URL by computing a MAC over its first 255 characters followed by the current time in
 * milliseconds, Base64-encoding the digest with a supplied alphabet, URL-encoding that, and
 * appending the time as msgpad and the signature as md. The Mac is created once, lazily, under
 * macLock, and every later call shares it, serializing doFinal by locking the Mac itself.
 */
package signing;

import apikey.Base64Alphabet;
import apikey.KeySource;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.concurrent.Executors;

import javax.crypto.Mac;

public class RequestSigner {

    public static final Object macLock = new Object();

    public static volatile Mac mac;

    static {
        Executors.newFixedThreadPool(2);
    }

    public static String sign(String url) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        if (mac == null) {
            // initKey rechecks under the lock, so racing callers create one Mac and later key
            // sources are ignored.
            RequestSigner.initKey(KeySource.FILE, "/NHNAPIGatewayKey.properties");
        }
        char[] table = Base64Alphabet.TABLE;
        Mac macFinal = mac;
        long now = Calendar.getInstance().getTimeInMillis();
        long timeOffset = 0L;
        String timestamp = String.valueOf(now + timeOffset);

        // Message to sign: at most 255 chars of the url followed by the timestamp
        int len = Math.min(255, url.length());
        String subUrl = url.substring(0, len);
        StringBuilder msgBuilder = new StringBuilder();
        msgBuilder.setLength(0);
        msgBuilder.append(subUrl);
        msgBuilder.append(timestamp);
        String msg = msgBuilder.toString();

        byte[] digested;
        synchronized (macFinal) {
            // Mac instances are not thread-safe, so the shared one is locked; getBytes uses the
            // platform default charset.
            digested = macFinal.doFinal(msg.getBytes());
        }

        // Base64 encoding
        int data0, data1;
        int digestLen = digested.length;
        int triplets = digestLen / 3;
        int remaining = digestLen - triplets * 3;
        // Output rounds up to whole 4-char groups: a 32-byte digest gives 10 triplets, 2 leftover
        // bytes and 44 chars.
        int stringSize = 4 * ((digestLen + 2) / 3);

        StringBuffer value = new StringBuffer(stringSize);
        int offset = 0;

        for (int i = 0; i < triplets; i++) {
            data0 = digested[offset++] & 0xff;
            data1 = digested[offset++] & 0xff;
            int val2 = digested[offset++] & 0xff;

            // Each 3 bytes split into four 6-bit table indexes; masking with 0x3f drops bits
            // shifted higher.
            value.append(table[data0 >> 2])
                    .append(table[(data0 << 4) & 0x3f | data1 >> 4])
                    .append(table[(data1 << 2) & 0x3f | val2 >> 6])
                    .append(table[val2 & 0x3f]);
        }

        if (remaining != 0) {
            data0 = digested[offset++] & 0xff;
            value.append(table[data0 >> 2]);
            if (remaining == 1) {
                value.append(table[(data0 << 4) & 0x3f]);
                value.append("==");
            } else {
                data1 = digested[offset++] & 0xff;
                value.append(table[(data0 << 4) & 0x3f | (data1 >> 4)]);
                value.append(table[(data1 << 2) & 0x3f]);
                value.append('=');
            }
        }

        // Escapes the = padding and other reserved characters so the signature survives as a query
        // value.
        String encoded = URLEncoder.encode(value.toString(), "utf-8");

        // Append parameters
        StringBuilder out = new StringBuilder();
        out.setLength(0);
        out.append(url);
        // Uses & when a query exists, so /a?x=1 becomes /a?x=1&msgpad=...; the full url is kept,
        // not the 255-char prefix.
        out.append(url.contains("?") ? "&" : "?");
        out.append("msgpad=").append(timestamp).append("&md=").append(encoded);
        return out.toString();
    }

    public static void initKey(KeySource type, String value) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        synchronized (macLock) {
            if (mac == null) {
                mac = type.createMac(value);
            }
        }
    }
}
