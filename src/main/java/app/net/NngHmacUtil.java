package app.net;

import com.navercorp.nng.android.sdk.NNGConfig;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import apikey.KeySource;
import signing.RequestSigner;

/**
 * The gateway HMAC of the NNG API: the key comes from the bundled properties file, and each URL is
 * signed by RequestSigner.
 */
public final class NngHmacUtil {

    public static final NngHmacUtil instance = new NngHmacUtil();

    public static final String KEY_FILE = "/NHNAPIGatewayKey.properties";

    public void initHmacKey(NNGConfig.ApiMode apiMode) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        RequestSigner.initKey(KeySource.FILE, KEY_FILE);
    }

    public String sign(String url) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        return RequestSigner.sign(url);
    }
}
