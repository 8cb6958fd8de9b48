/*
 * Sends mail through LMail to an in-process Wiser SMTP server and checks what arrives: plain text,
 * HTML, attachments, templated bodies, test-mode rerouting, SMTP authentication, error codes and
 * the printed settings. Before each test, start launches a Wiser that records logins into the
 * logins list and fills the server's port into the default spec; after each test, stop shuts the
 * server down. Each test writes a laf.home through LMailTestSupport.home with the settings it
 * needs before it builds LMail. The missing-settings test shows that construction alone already
 * checks some of those settings.
 */
package laf.application.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.mail.BodyPart;
import javax.mail.Message.RecipientType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import laf.core.log.LLog;
import laf.support.collection.LData;
import laf.support.mail.LMailTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.subethamail.wiser.Wiser;

public class LMailTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by the server that start launches, one entry per login in the form id/password; only
     * the authentication test reads it.
     */
    private final List<String> logins = new ArrayList<String>();

    private Wiser wiser;

    private String defaultSpec;

    @Before
    public void start() throws Exception {
        wiser = LMailTestSupport.startWiser(logins);
        // DEFAULT_SPEC is a format string with a port slot, so the spec points at this test's own
        // server port.
        defaultSpec = String.format(LMailTestSupport.DEFAULT_SPEC, wiser.getServer().getPort());
    }

    @After
    public void stop() {
        wiser.stop();
    }

    private MimeMessage received() throws Exception {
        // Makes sure exactly one message arrived before it is read.
        assertEquals(1, wiser.getMessages().size());
        return wiser.getMessages().get(0).getMimeMessage();
    }

    private File file(String name, byte[] bytes) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void plainText() throws Exception {
        LMailTestSupport.home(tmp.getRoot(), defaultSpec);
        LMail mail = new LMail();
        // A Korean display name, subject and body check that non-ASCII text survives the trip;
        // assertPlainText checks the received message.
        mail.setToMailAddress("to@laf.test", "받는 사람");
        mail.setCcMailAddress(new String[] { "cc1@laf.test", "cc2@laf.test" });
        mail.setBccMailAddress("bcc@laf.test");
        mail.setSubject("제목");
        mail.setText("본문 text");
        mail.send();

        LMailTestSupport.assertPlainText(wiser);
    }

    @Test
    public void html() throws Exception {
        LMailTestSupport.home(tmp.getRoot(), defaultSpec);
        LMail mail = new LMail("default");
        mail.setToMailAddress("to@laf.test");
        mail.setHtml("<p>안녕하세요</p>");
        mail.send();

        MimeMessage m = received();
        // HTML bodies are expected to be sent as euc-kr, written with no space after the
        // semicolon.
        assertEquals("text/html;charset=euc-kr", m.getContentType());
        assertEquals("<p>안녕하세요</p>", LMailTestSupport.body(m.getContent()));
    }

    @Test
    public void attachmentsArriveWhole() throws Exception {
        LMailTestSupport.home(tmp.getRoot(), defaultSpec);
        // A seeded Random gives the same 5000 bytes on every run, and the second file holds each
        // byte value from 0 to 255 once, so any loss in encoding changes the content.
        byte[] first = new byte[5000];
        new Random(7).nextBytes(first);
        byte[] second = new byte[256];
        for (int i = 0; i < second.length; i++) {
            second[i] = (byte) i;
        }
        String a = file("a.bin", first).getPath();
        // The Korean file name checks name encoding; assertAttachment decodes it with MimeUtility
        // before comparing.
        String b = file("보고서.bin", second).getPath();

        LMail text = new LMail();
        text.setToMailAddress("to@laf.test");
        text.setTextAndFile("본문", new String[] { a, b });
        text.send();
        LMail html = new LMail();
        html.setToMailAddress("to@laf.test");
        html.setHtmlAndFile("<b>첨부</b>", b);
        html.send();

        // Messages arrive in send order: the text mail has its body plus two files, and the HTML
        // mail has its body plus one file.
        MimeMultipart parts = (MimeMultipart) wiser.getMessages().get(0).getMimeMessage().getContent();
        assertEquals(3, parts.getCount());
        assertEquals("본문", LMailTestSupport.body(parts.getBodyPart(0).getContent()));
        assertAttachment(parts.getBodyPart(1), "a.bin", first);
        assertAttachment(parts.getBodyPart(2), "보고서.bin", second);
        parts = (MimeMultipart) wiser.getMessages().get(1).getMimeMessage().getContent();
        assertEquals(2, parts.getCount());
        assertEquals("<b>첨부</b>", LMailTestSupport.body(parts.getBodyPart(0).getContent()));
        assertAttachment(parts.getBodyPart(1), "보고서.bin", second);
    }

    private void assertAttachment(BodyPart part, String name, byte[] bytes) throws Exception {
        assertEquals(name, MimeUtility.decodeText(part.getFileName()));
        // Comparing the decoded bytes, not just sizes, catches damage from the transfer encoding.
        assertArrayEquals(bytes, part.getInputStream().readAllBytes());
    }

    @Test
    public void templateBodyIsFilledAndSaved() throws Exception {
        File templates = tmp.newFolder("templates");
        File saved = tmp.newFolder("saved");
        Files.write(new File(templates, "welcome.html").toPath(),
                "<p>Dear ${name}, ${count} items ${missing}</p>\n<img src=\"http://${imgServerIp}:${imgServerPort}/a.gif\">"
                        .getBytes(StandardCharsets.UTF_8));
        // The default template set reads files from a directory, while the news set names
        // welcome.html itself and adds an image server, a save flag and a save directory.
        LMailTestSupport.home(tmp.getRoot(), defaultSpec + "<body-template name=\"default\"><directory>" + templates
                + "</directory></body-template><body-template name=\"news\"><html name=\"welcome\">welcome.html</html>"
                + "<img-server-ip>img.laf.test</img-server-ip><img-server-port>8080</img-server-port>"
                + "<save-resolvedhtml-flag>true</save-resolvedhtml-flag><save-resolvedhtml-dir>" + saved
                + "</save-resolvedhtml-dir></body-template>");
        LData var = new LData();
        // $1 in a value checks that values are inserted literally rather than read as regex group
        // references.
        var.setString("name", "Kim $1");
        var.setInt("count", 3);

        LMail mail = new LMail("default", "news");
        String html = mail.loadHtml("welcome", var);
        mail.setToMailAddress("to@laf.test");
        mail.setHtml(html);
        mail.send();

        // Known keys are filled, the unknown ${missing} stays as written, imgServerIp and
        // imgServerPort come from the news settings, and the loaded text ends with a newline.
        String expected = "<p>Dear Kim $1, 3 items ${missing}</p>\n<img src=\"http://img.laf.test:8080/a.gif\">\n";
        assertEquals(expected, html);
        // The received body arrives without that trailing newline, so one is appended before
        // comparing.
        assertEquals(expected, LMailTestSupport.body(received().getContent()) + "\n");
        // With the save flag on, the resolved HTML is written to the save directory under the
        // template's file name.
        assertEquals(expected, new String(Files.readAllBytes(new File(saved, "welcome.html").toPath())));
    }

    @Test
    public void testModeSendsToTheTestReceivers() throws Exception {
        // In test mode the test list replaces all recipients, so the to, cc and bcc addresses
        // receive nothing, and the first test receiver becomes the To header.
        LMailTestSupport.home(tmp.getRoot(), "<test-mode>true</test-mode>"
                + "<test-receivers>t1@laf.test,t2@laf.test</test-receivers>" + defaultSpec);
        LMail mail = new LMail();
        mail.setToMailAddress("to@laf.test");
        mail.setCcMailAddress("cc@laf.test");
        mail.setBccMailAddress("bcc@laf.test");
        mail.setText("test");
        mail.send();

        assertEquals("[t1@laf.test, t2@laf.test]", LMailTestSupport.receivers(wiser).toString());
        MimeMessage m = wiser.getMessages().get(0).getMimeMessage();
        assertEquals("t1@laf.test", ((InternetAddress) m.getRecipients(RecipientType.TO)[0]).getAddress());
    }

    /** A spec without authentication first, then one with it: each spec's session is its own. */
    @Test
    public void smtpAuthentication() throws Exception {
        LMailTestSupport.home(tmp.getRoot(), defaultSpec + "<spec name=\"auth\"><authentication><enabled>true</enabled>"
                + "<id>mailer</id><password>secret</password></authentication></spec>");
        // default is sent first, so a session made without authentication must not be reused for
        // auth; only the auth send logs in, giving one login.
        for (String spec : new String[] { "default", "auth" }) {
            LMail mail = new LMail(spec);
            mail.setToMailAddress(spec + "@laf.test");
            mail.setText(spec);
            mail.send();
        }

        assertEquals("[auth@laf.test, default@laf.test]", LMailTestSupport.receivers(wiser).toString());
        assertEquals("[mailer/secret]", logins.toString());
    }

    @Test
    public void missingSettingsEndInMailCodes() throws Exception {
        // freePort yields a port with nothing listening, so sending fails with LAF_MAL_004.
        String closedPort = "<spec name=\"default\"><mail-port>" + LMailTestSupport.freePort()
                + "</mail-port><session-debug-message-flag>false</session-debug-message-flag></spec>";
        LMailTestSupport.home(tmp.newFolder("nohost"), closedPort);
        LMail mail = new LMail();
        mail.setToMailAddress("to@laf.test");
        mail.setText("text");
        assertCode("LAF_MAL_004", mail);

        // In test mode, a receiver list holding only a comma, or no list at all, makes the
        // constructor itself fail with LAF_MAL_006.
        LMailTestSupport.home(tmp.newFolder("empty"), "<test-mode>true</test-mode><test-receivers>,</test-receivers>"
                + defaultSpec);
        assertCode("LAF_MAL_006", null);
        LMailTestSupport.home(tmp.newFolder("unset"), "<test-mode>true</test-mode>" + defaultSpec);
        assertCode("LAF_MAL_006", null);
    }

    /** Sends mail, or builds a new LMail when mail is null, and expects the given code. */
    private void assertCode(String code, LMail mail) {
        try {
            // A null mail means the constructor is under test; otherwise send is. fail throws
            // AssertionError, not LMailException, so the catch cannot hide a missing failure.
            if (mail == null) {
                new LMail();
            } else {
                mail.send();
            }
            fail("expected " + code);
        } catch (LMailException e) {
            assertEquals(code, e.getCode());
        }
    }

    @Test
    public void mainPrintsTheSettingsInEffect() throws Exception {
        LMailTestSupport.home(tmp.getRoot(), defaultSpec
                + "<body-template name=\"default\"><html name=\"welcome\">welcome.html</html></body-template>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // LLog.lafj is a shared static stream; it is swapped to capture main's output and restored
        // in finally so later tests keep logging normally.
        PrintStream log = LLog.lafj;
        LLog.lafj = new PrintStream(out, true, "UTF-8");
        try {
            LMail.main(new String[0]);
        } finally {
            LLog.lafj = log;
        }
        String printed = out.toString("UTF-8");
        // The port line and the template line are matched with the exact padding main prints.
        assertTrue(printed, printed.contains(" *MAIL_PORT                   " + wiser.getServer().getPort()));
        assertTrue(printed, printed.contains(" *BODY_TEMPLATE_HTML          [welcome:welcome.html]; "));
    }
}
