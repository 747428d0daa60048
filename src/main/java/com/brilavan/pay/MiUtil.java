package com.brilavan.pay;

import com.xiaomi.gamecenter.sdk.utils.HmacSHA1Encryption;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MiUtil {

    /** The key=value pairs sorted by key and joined with &. */
    public static String getSortQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /** The HMAC-SHA1 of the sorted query string keyed with the secret, in lower-case hex. */
    public static String getSign(Map<String, String> params, String secret) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return HmacSHA1Encryption.bytesToHex(mac.doFinal(getSortQueryString(params).getBytes(StandardCharsets.UTF_8)));
    }
}
