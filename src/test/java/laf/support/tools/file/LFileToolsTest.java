/*
 * Checks the zip helper's round trip on nested folders and its extraction of explicit directory
 * entries. It also checks the error raised when writing the archive fails, and the copy and
 * file-name helpers.
 */
package laf.support.tools.file;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LFileToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipCompressesAndExtractsNestedFolder() throws Exception {
        File base = tmp.newFolder("base");
        new File(base, "a/b").mkdirs();
        Files.write(new File(base, "top.txt").toPath(), "top".getBytes());
        byte[] bin = new byte[3000];
        // Casting each index to a byte cycles through all 256 values, so the file holds every byte
        // value and not just text.
        for (int i = 0; i < bin.length; i++) {
            bin[i] = (byte) i;
        }
        Files.write(new File(base, "a/b/deep.bin").toPath(), bin);
        File zip = new File(tmp.getRoot(), "t.zip");
        LZip.compress(base, zip);

        File out = tmp.newFolder("out");
        LZip.extract(zip, out);
        // Entries are relative to base, so top.txt lands directly under out.
        assertEquals("top", new String(Files.readAllBytes(new File(out, "top.txt").toPath())));
        assertArrayEquals(bin, Files.readAllBytes(new File(out, "a/b/deep.bin").toPath()));
    }

    @Test
    public void zipExtractsDirectoryEntriesAndReportsFailedClose() throws Exception {
        File zip = new File(tmp.getRoot(), "d.zip");
        // A hand-built zip whose directory entry comes before the file inside it.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            zos.putNextEntry(new ZipEntry("d/"));
            zos.putNextEntry(new ZipEntry("d/x.txt"));
            zos.write("x".getBytes());
        }
        File out = tmp.newFolder("dout");
        LZip.extract(zip, out);
        assertEquals("x", new String(Files.readAllBytes(new File(out, "d/x.txt").toPath())));

        // Skipped where /dev/full is absent; writes to it fail for lack of space, so compress is
        // expected to throw IOException.
        Assume.assumeTrue(new File("/dev/full").exists());
        try {
            LZip.compress(tmp.newFolder("empty"), new File("/dev/full"));
            fail();
        } catch (IOException e) {
        }
    }

    @Test
    public void copyAndFileNames() throws Exception {
        File in = tmp.newFile("in.txt");
        Files.write(in.toPath(), "hello 한글".getBytes("UTF-8"));
        File out = new File(tmp.getRoot(), "out.txt");
        LFileCopy.copy(in, out);
        assertArrayEquals(Files.readAllBytes(in.toPath()), LFileCopy.copyToByteArray(out));

        // Name chop keeps what follows the last slash and path chop keeps everything up to and
        // including it; the separator helpers add or remove a trailing slash.
        assertEquals("c.txt", LFileUtil.getFileNameChop("/a/b/c.txt"));
        assertEquals("/a/b/", LFileUtil.getFilePathChop("/a/b/c.txt"));
        assertEquals("x/", LFileUtil.getCompleteLeadingSeperator("x"));
        assertEquals("x", LFileUtil.getRemoveLeadingSeperator("x/"));
    }
}
