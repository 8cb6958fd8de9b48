/*
 * Stand-in for the jazzlib zip library (net.sf.jazzlib), which no registry serves.
 * It hands on to java.util.zip, with only the members that LZip calls.
 */
package net.sf.jazzlib;

import java.io.IOException;
import java.io.InputStream;

public class ZipInputStream extends java.util.zip.ZipInputStream {

    public ZipInputStream(InputStream in) {
        super(in);
    }

    public ZipEntry getNextEntry() throws IOException {
        return (ZipEntry) super.getNextEntry();
    }

    protected java.util.zip.ZipEntry createZipEntry(String name) {
        return new ZipEntry(name);
    }
}
