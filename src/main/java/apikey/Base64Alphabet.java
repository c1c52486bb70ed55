package apikey;

/**
 * The Base64 alphabet (RFC 4648, section 4) by 6-bit value.
 */
public final class Base64Alphabet {

    public static final char[] TABLE =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    private Base64Alphabet() {
    }
}
