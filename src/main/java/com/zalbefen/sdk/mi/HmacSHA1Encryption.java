/*
 * Computes an HMAC-SHA1 digest with the JDK's Mac, encoding both the key and the text as UTF-8.
 */
package com.zalbefen.sdk.mi;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSHA1Encryption {
    /** The HMAC-SHA1 of text under key, in lowercase hex. */
    public static String HmacSHA1Encrypt(String text, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            // A negative byte is formatted unsigned, so -1 gives "ff"; the 20 digest bytes make 40
            // characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
