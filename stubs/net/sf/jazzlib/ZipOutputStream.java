/*
 * Stand-in for the jazzlib zip library (net.sf.jazzlib), which no registry serves.
 * It hands on to java.util.zip, with only the members that LZip calls.
 */
package net.sf.jazzlib;

import java.io.OutputStream;

public class ZipOutputStream extends java.util.zip.ZipOutputStream {

    public ZipOutputStream(OutputStream out) {
        super(out);
    }
}
