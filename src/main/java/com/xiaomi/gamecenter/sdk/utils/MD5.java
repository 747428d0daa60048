/*
 * Computes MD5 digests as raw bytes or as lower-case hex.
 */
package com.xiaomi.gamecenter.sdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    public static byte[] md5Bytes(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this unchecked wrap is not expected
            // to fire.
            throw new IllegalStateException(e);
        }
    }

    /** The MD5 digest in lower-case hex. */
    public static String md5Hex(byte[] data) {
        return HmacSHA1Encryption.bytesToHex(md5Bytes(data));
    }
}
