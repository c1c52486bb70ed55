/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as uppercase hex text. aesEncrypt turns the content's UTF-8 bytes into ciphertext and
 * hands them to byte2HexStr, while aesDecrypt parses the hex with str2ByteArray and decodes the
 * plaintext as UTF-8. Both methods bring the password to exactly 16 characters the same way and
 * use its bytes as both key and IV, so text only decrypts with the same password. Any failure
 * returns null.
 */
package com.cyrelia.common.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SqPwdAesUtil{

    /**
     * Charset of the plaintext on both sides, so a round trip keeps non-ASCII text intact.
     */
    private final static String ENCODING = "utf-8";

    /**
     * Masking with 255 maps negative bytes to 0..255, so (byte)-1 becomes "ff" and then "FF". A
     * single digit gets a leading zero, so 10 becomes "0A" and the output is always twice the
     * input length.
     */
    private static String byte2HexStr(byte[] b) {
        StringBuilder hs = new StringBuilder();
        String stmp;

        for (int n = 0; n < b.length; n++) {
            stmp = Integer.toHexString(b[n] & 255);
            if (stmp.length() == 1) {
                hs.append("0");
            }

            hs.append(stmp.toUpperCase());
        }

        return hs.toString();
    }

    /**
     * Reads two characters per byte, in either case. An odd trailing character is dropped, and a
     * non-hex pair throws NumberFormatException, which aesDecrypt turns into null. "FF" parses to
     * 255, and the cast gives (byte)-1.
     */
    private static byte[] str2ByteArray(String hexStr) {
        int byteArrayLength = hexStr.length() / 2;
        byte[] byteArray = new byte[byteArrayLength];

        for(int i = 0; i < byteArrayLength; ++i) {
            int index = i * 2;
            int b = Integer.valueOf(hexStr.substring(index, index + 2), 16);
            byteArray[i] = (byte)b;
        }

        return byteArray;
    }

    /**
     * 加密
     * @param content 加密内容
     * @param password 加密密钥
     * @return 16进制字符串
     */
    public static String aesEncrypt(String content, String password) {
        try {
            // Short passwords are padded with '0', so "abc" becomes "abc" followed by thirteen
            // zeros.
            if (password.length() < 16) {
                int diffLength = 16 - password.length();

                for(int index = 0; index < diffLength; ++index) {
                    password = password + "0";
                }
            }

            // Longer passwords keep only their first 16 characters. Multi-byte characters can give
            // a byte length AES rejects, which makes init throw and the method return null.
            password = password.substring(0, 16);
            IvParameterSpec iv = new IvParameterSpec(password.getBytes());
            SecretKeySpec skeySpec = new SecretKeySpec(password.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, skeySpec, iv);
            // Padding rounds the output up to the next multiple of 16 bytes, so 5 bytes of content
            // give 16 bytes (32 hex characters) and exactly 16 bytes give 32.
            byte[] encrypted = cipher.doFinal(content.getBytes(ENCODING));
            return byte2HexStr(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解密
     * @param hexStr 16进制字符串
     * @param password 密钥
     * @return 解密内容
     */
    public static String aesDecrypt(String hexStr, String password) {
        try {
            if (password.length() < 16) {
                int diffLength = 16 - password.length();

                for(int index = 0; index < diffLength; ++index) {
                    password = password + "0";
                }
            }

            password = password.substring(0, 16);
            byte[] encrypted1 = str2ByteArray(hexStr);
            IvParameterSpec iv = new IvParameterSpec(password.getBytes());
            SecretKeySpec skeySpec = new SecretKeySpec(password.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, skeySpec, iv);
            // A wrong password or altered hex usually fails the padding check here and ends in the
            // catch below.
            byte[] original = cipher.doFinal(encrypted1);
            return new String(original, ENCODING);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
