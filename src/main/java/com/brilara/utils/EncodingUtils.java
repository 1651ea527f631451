/*
 * Provides the three steps of an HMAC-SHA1 request signature: percent-encode the parts, hash the
 * base string with the key, and Base64-encode the digest.
 */
package com.brilara.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodings used to sign OAuth 1.0 requests.
 */
public class EncodingUtils {

    /**
     * JCA name used both for the Mac and for the key spec, so the two always agree.
     */
    private static final String HMAC_SHA1 = "HmacSHA1";

    /**
     * Percent-encodes as RFC 3986 (PHP rawurlencode): UTF-8, a space becomes %20, '*' is encoded
     * and '~' is kept, so only letters, digits and "-._~" stay as they are.
     */
    public static String getRawUrlEncode(String value) throws UnsupportedEncodingException {
        // Example: "a b*~" becomes "a+b*%7E" from URLEncoder, and the three replaces turn it into
        // "a%20b%2A~".
        return URLEncoder.encode(value, "UTF-8")
                .replace("+", "%20")
                .replace("*", "%2A")
                .replace("%7E", "~");
    }

    /**
     * HMAC-SHA1 of the UTF-8 bytes of data, signed with the UTF-8 bytes of key.
     */
    public static byte[] getHashHmac(String data, String key) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
        // A new Mac on every call, so calls share no state.
        Mac mac = Mac.getInstance(HMAC_SHA1);
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), HMAC_SHA1));
        return mac.doFinal(data.getBytes("UTF-8"));
    }

    /**
     * Base64 on a single line, with no line breaks.
     */
    public static String encodeBase64(byte[] bytes) {
        // Default flags would add a newline every 76 characters; a 20-byte SHA-1 digest encodes to
        // 28 characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
