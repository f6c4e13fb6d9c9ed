package com.ixvoria.zenday.cloud.shared.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes shared by the app and the cloud server, so the server can check that a purchase token
 * is sent for the user it names.
 */
public class Hash {

    /**
     * Hex SHA-256 of "userId:value"; a null part is hashed as "null".
     */
    public static String mobi(String userId, String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest((userId + ":" + value).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
