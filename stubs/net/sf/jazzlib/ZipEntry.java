/*
 * Stand-in for the jazzlib zip library (net.sf.jazzlib), which no registry serves.
 * It hands on to java.util.zip, with only the members that LZip calls.
 */
package net.sf.jazzlib;

public class ZipEntry extends java.util.zip.ZipEntry {

    public ZipEntry(String name) {
        super(name);
    }
}
