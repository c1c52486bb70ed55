/*
 * Checks RequestSigner.sign against an HMAC-SHA1 recomputed here: the signed URL starts with the
 * original URL and adds msgpad and then md, and a URL without a query string gets a '?' before
 * msgpad.
 */
package signing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class RequestSignerTest {

    /** md is the Base64 HMAC-SHA1 of the URL's first 255 characters and msgpad, with the bundled key. */
    @Test
    public void signsTheUrlHeadAndTimestampWithTheGatewayKey() throws Exception {
        // The 300-character loungeId makes the URL longer than 255 characters, so a match below
        // shows that only its first 255 characters are signed.
        String url = "https://apis.portal.example/nng_main_sdk/sdk/v1/banners?loungeId=" + "x".repeat(300);
        String signed = RequestSigner.sign(url);
        assertTrue(signed.startsWith(url + "&msgpad="));
        // msgpad's value lies between "&msgpad=" (8 characters) and "&md="; md runs to the end and
        // is URL-encoded, so it is decoded before it is compared with plain Base64.
        String msgpad = signed.substring(signed.indexOf("&msgpad=") + 8, signed.indexOf("&md="));
        String md = URLDecoder.decode(signed.substring(signed.indexOf("&md=") + 4), "UTF-8");

        Properties key = new Properties();
        try (InputStream in = RequestSigner.class.getResourceAsStream("/NHNAPIGatewayKey.properties")) {
            key.load(in);
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getProperty("key").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] expected = mac.doFinal((url.substring(0, 255) + msgpad).getBytes(StandardCharsets.UTF_8));
        assertEquals(Base64.getEncoder().encodeToString(expected), md);
    }

    @Test
    public void aUrlWithoutQueryGetsOne() throws Exception {
        assertTrue(RequestSigner.sign("https://apis.portal.example/a").startsWith("https://apis.portal.example/a?msgpad="));
    }
}
