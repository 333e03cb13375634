package com.bellefen.fcsdk.sdk.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text with AES and returns Base64. The key and IV are the UTF-8 bytes of the given
 * strings, so the key must be 16, 24 or 32 bytes and the IV 16 bytes, or init throws.
 */
public final class AESUtil {

    private AESUtil() {
    }

    /** AES/CBC/PKCS5Padding of the UTF-8 data, as Base64 without line breaks. */
    public static String encrypt(String data, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        // PKCS5 pads to whole 16-byte blocks, so 5 bytes of data become 16 bytes, or 24 Base64
        // characters, and 16 bytes become 32, or 44 characters.
        return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
