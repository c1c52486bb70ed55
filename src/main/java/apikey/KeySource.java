/*
 * Turns a class-path properties file into an initialised HmacSHA1 Mac. The file's "key" entry is
 * read, and its UTF-8 bytes become the secret. Each call reads the file again and returns a new
 * Mac.
 */
package apikey;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Where an HMAC key comes from. FILE: a properties file on the class path whose "key" entry holds it.
 */
public enum KeySource {
    FILE;

    public static final String ALGORITHM = "HmacSHA1";

    public Mac createMac(String value) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        Properties properties = new Properties();
        // A leading slash makes the path absolute on the class path. A missing resource yields
        // null, which is reported as FileNotFoundException.
        InputStream in = KeySource.class.getResourceAsStream(value);
        if (in == null) {
            throw new FileNotFoundException(value);
        }
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        String key = properties.getProperty("key");
        // An empty key would make SecretKeySpec throw IllegalArgumentException, so it is reported
        // here as InvalidKeyException instead.
        if (key == null || key.isEmpty()) {
            throw new InvalidKeyException("no key in " + value);
        }
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM));
        return mac;
    }
}
