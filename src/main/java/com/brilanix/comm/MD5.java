/*
 * Hashes the UTF-8 bytes of a text with MessageDigest and writes the 16-byte result as two hex
 * digits per byte. Both checked exceptions become IllegalStateException, because every Java
 * platform must provide MD5 and UTF-8.
 */
package com.brilanix.comm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a password, as lower-case hex (32 characters), sent to the server instead of the
 * plain text.
 */
public class MD5 {

    /**
     * This is a method, not a constructor, because it has a return type; it is called as new
     * MD5().MD5(text), and a null text throws.
     */
    public String MD5(String strSource) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(strSource.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Masking with 0xff turns negative bytes into 0–255, so -1 gives "ff"; %02x pads
                // to two digits, so 10 gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
