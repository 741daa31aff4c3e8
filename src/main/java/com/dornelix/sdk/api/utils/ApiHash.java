/*
 * Turns strings into lowercase hex digests: text and key are encoded as UTF-8, hashed with MD5 or
 * keyed with HMAC-SHA256, and the resulting bytes are rendered by toHex. A missing algorithm or a
 * rejected key is rethrown as the unchecked IllegalStateException.
 */
package com.dornelix.sdk.api.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests used by the API: md5 for the device fingerprint, HMAC-SHA256 for request and response
 * hashes.
 */
public final class ApiHash {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private ApiHash() {
    }

    public static String md5(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hmacSha256(String text, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(UTF8), "HmacSHA256"));
            return toHex(mac.doFinal(text.getBytes(UTF8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two digits, high nibble first; the masks drop sign-extended bits, so
            // byte -1 (0xFF) yields "ff" and byte 10 yields "0a".
            builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return builder.toString();
    }
}
