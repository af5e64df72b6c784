/*
 * Hashes text as MD5 over its UTF-8 bytes and returns 32 lowercase hex characters. getMD5HEX gives
 * exactly the same result.
 */
package byd.platform.user.persistence;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码加密：文本UTF-8字节的MD5，32位小写十六进制
 */
public class Encrypt {

    public static String getMD5Value(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 reads the digest as a positive number, and %032x pads
            // leading zeros back, so a digest starting with byte 0x0a still yields 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static String getMD5HEX(String text) {
        return getMD5Value(text);
    }
}
