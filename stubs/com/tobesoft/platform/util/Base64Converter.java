/*
 * Stand-in for MiPlatform's com.tobesoft.platform.util.Base64Converter, which no registry serves.
 * Only the members that lafx.bridge.miplatform calls; hands on to java.util.Base64.
 */
package com.tobesoft.platform.util;

import java.util.Base64;

public class Base64Converter {

    /** Base64 text of the bytes; null gives null. */
    public static String encode(byte[] data) {
        return data == null ? null : Base64.getEncoder().encodeToString(data);
    }

    /** Bytes of Base64 text (white space allowed); null gives null. */
    public static byte[] decode(String text) {
        return text == null ? null : Base64.getMimeDecoder().decode(text);
    }
}
