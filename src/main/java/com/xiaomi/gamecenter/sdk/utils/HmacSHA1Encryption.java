/*
 * Turns bytes into lower-case hex text.
 */
package com.xiaomi.gamecenter.sdk.utils;

public class HmacSHA1Encryption {

    /** Lower-case hex of the bytes. */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xF drops sign extension, so byte -1 gives "ff".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
