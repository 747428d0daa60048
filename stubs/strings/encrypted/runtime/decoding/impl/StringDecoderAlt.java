/*
 * Stand-in for the string obfuscator's runtime, which is outside code and not in this source.
 * It decodes nothing: decode returns the given bytes as UTF-8 text. The encrypted bytes are
 * not in this source, so every hidden string reads as "".
 */
package strings.encrypted.runtime.decoding.impl;

import java.nio.charset.StandardCharsets;

public final class StringDecoderAlt {
    public static String decode(byte[] bytes, int key) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
