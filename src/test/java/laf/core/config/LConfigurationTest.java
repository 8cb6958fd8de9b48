/*
 * Checks the XML configuration read by path from laf.home/conf/laf.xml, covering its defaults, its
 * errors and its reload on file change. It also checks the key=value user configuration in
 * laf.conf and its typed getters. Each test writes its file into its own temporary home and then
 * points laf.home at it.
 */
package laf.core.config;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Observable;
import java.util.Observer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import laf.core.config.file.LUserConfiguration;

public class LConfigurationTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private File write(String name, String text) throws Exception {
        File conf = new File(home.getRoot(), "conf");
        conf.mkdirs();
        File file = new File(conf, name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        System.setProperty("laf.home", home.getRoot().getPath());
        return file;
    }

    @Test
    public void readsKeysWithSelectorsDefaultsAndReloadsOnChange() throws Exception {
        File file = write("laf.xml", "<configuration><laf><auto-dao>"
                + "<spec name=\"a\"><procedure-type>standard</procedure-type></spec>"
                + "<spec name=\"b\"><procedure-type>oracle</procedure-type></spec>"
                + "<non-transaction>true</non-transaction></auto-dao></laf></configuration>");
        LConfiguration conf = LConfiguration.getInstance();
        // spec<b> selects the spec element whose name attribute is b.
        assertEquals("oracle", conf.get("/configuration/laf/auto-dao/spec<b>/procedure-type"));
        assertTrue(conf.getBoolean("/configuration/laf/auto-dao/non-transaction", false));
        assertEquals("x", conf.getString("/configuration/laf/none", "x"));
        assertFalse(conf.getBoolean("/configuration/laf/none", false));
        assertArrayEquals(new String[] { "a", "b" }, conf.getAttributeValues("/configuration/laf/auto-dao/spec", "name"));
        // A missing path gives an empty array, not null.
        assertEquals(0, conf.getAttributeValues("/configuration/laf/none", "name").length);
        try {
            // A selector that matches no element throws LAF_CNF_004 instead of returning null.
            conf.get("/configuration/laf/auto-dao/spec<c>/procedure-type");
            fail();
        } catch (LConfigurationException e) {
            assertEquals("LAF_CNF_004", e.getCode());
        }

        // A one-element array, so the anonymous observer can change the count.
        final int[] notified = new int[1];
        conf.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                notified[0]++;
            }
        });
        Files.write(file.toPath(), "<configuration><laf><x>changed</x></laf></configuration>".getBytes("UTF-8"));
        // The rewrite can land within the file's timestamp granularity, so the modification time
        // is pushed two seconds ahead to make the change detectable.
        file.setLastModified(file.lastModified() + 2000);
        // getInstance picks up the changed file and notifies the observers exactly once.
        assertEquals("changed", LConfiguration.getInstance().get("/configuration/laf/x"));
        assertEquals(1, notified[0]);
    }

    @Test
    public void userConfigurationTypedValues() throws Exception {
        write("laf.conf", "name=abc\ncount=12\nbig=3000000000\nflag=TRUE\nbad=1.5\n");
        LUserConfiguration conf = LUserConfiguration.getInstance();
        assertEquals("abc", conf.getString("name"));
        assertEquals(12, conf.getInt("count"));
        // 3000000000 is beyond the int range, so it is read with getLong.
        assertEquals(3000000000L, conf.getLong("big"));
        assertTrue(conf.getBoolean("flag"));
        try {
            // Wrong types and missing keys throw instead of falling back to a default: "1.5" read
            // as int gives LAF_CNF_020, "abc" read as boolean gives LAF_CNF_019, and a missing key
            // gives LAF_CNF_024.
            conf.getInt("bad");
            fail();
        } catch (LConfigurationException e) {
            assertEquals("LAF_CNF_020", e.getCode());
        }
        try {
            conf.getBoolean("name");
            fail();
        } catch (LConfigurationException e) {
            assertEquals("LAF_CNF_019", e.getCode());
        }
        try {
            conf.getString("missing");
            fail();
        } catch (LConfigurationException e) {
            assertEquals("LAF_CNF_024", e.getCode());
        }
    }
}
