/*
 * Computes a file's MD5 digest by streaming it through MessageDigest in 8 KB chunks. It then turns
 * the 16 digest bytes into a 32-character uppercase hex string with toHexString, and any failure
 * is logged and yields null.
 */
package org.bradalix.lib;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * 文件md5计算
 */
public class Md5Utils {

    public static String md5OfFile(File file){

        MessageDigest digest = null;
        FileInputStream in = null;
        try {

            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 only at end of stream, and len is passed on so a short final chunk
            // hashes just the bytes actually filled.
            while((len=in.read(buffer)) != -1){

                digest.update(buffer, 0, len);
            }
             // The finally block still closes the stream before this value is returned.
             return toHexString(digest.digest());

        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
        } finally{
            if (in != null) {
                try {

                    in.close();
                } catch (Exception e) {
                    Log.e("xgame-log", e.toString());
                }
            }
        }

        return null;
    }

    /**
     * Helper function to convert a byte array to string of hex values
     */
    public static String toHexString(byte[] bytes) {
        final char HEX_CHARS[] = new char[16];
        HEX_CHARS[0] = '0';
        HEX_CHARS[1] = '1';
        HEX_CHARS[2] = '2';
        HEX_CHARS[3] = '3';
        HEX_CHARS[4] = '4';
        HEX_CHARS[5] = '5';
        HEX_CHARS[6] = '6';
        HEX_CHARS[7] = '7';
        HEX_CHARS[8] = '8';
        HEX_CHARS[9] = '9';
        HEX_CHARS[10] = 'A';
        HEX_CHARS[11] = 'B';
        HEX_CHARS[12] = 'C';
        HEX_CHARS[13] = 'D';
        HEX_CHARS[14] = 'E';
        HEX_CHARS[15] = 'F';
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b: bytes) {
            // Masking keeps indices in 0–15 despite sign extension: byte 0xA7 (−89) gives (0xA7 &
            // 0xF0) >> 4 = 10, which is 'A', and 0xA7 & 0x0F = 7, which is '7'.
            sb.append(HEX_CHARS[(b & 0xf0) >> 4]).append(HEX_CHARS[b & 0x0f]);
        }
        return sb.toString();
    }
}
