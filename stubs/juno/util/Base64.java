/*
 * Stand-in for the maker's juno utility library (not served by any registry): Base64 with the
 * standard alphabet, handed to java.util.Base64.
 */
package juno.util;

import java.nio.charset.StandardCharsets;

public final class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data) {
        return new String(java.util.Base64.getEncoder().encode(data), StandardCharsets.US_ASCII);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getDecoder().decode(text);
    }
}
