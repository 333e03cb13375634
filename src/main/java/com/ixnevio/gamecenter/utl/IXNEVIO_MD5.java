/*
 * Hashes text with MD5 and returns the digest as lowercase hex.
 */
package com.ixnevio.gamecenter.utl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IXNEVIO_MD5 {

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits. Callers append their key to the text
     * before signing; nothing is added here.
     */
    public static String sign(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Fixing UTF-8 makes the digest independent of the device's default charset; a null
            // text throws NullPointerException.
            byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff maps each byte to 0..255, so a byte of -1 prints as "ff" and
                // the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime provides MD5.
            throw new RuntimeException(e);
        }
    }
}
