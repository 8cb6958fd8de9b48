/*
 * Stand-in for MiPlatform's com.tobesoft.platform.util.XmlString, which no registry serves.
 * Only the members that lafx.bridge.miplatform calls: escaping text for XML and back.
 */
package com.tobesoft.platform.util;

public class XmlString {

    /** Escapes &amp; &lt; &gt; &quot; and &apos;; null gives null. */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** Undoes encode; null gives null. */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
