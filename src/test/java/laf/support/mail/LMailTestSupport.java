package laf.support.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.mail.Message.RecipientType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

/**
 * Shared by the mail tests of both LMail classes: an SMTP server (Wiser) on 127.0.0.1 that
 * records each login, and a laf.home whose laf.xml holds the given mail settings.
 */
public class LMailTestSupport {

    /** Settings of a default spec that sends to the server on the given port. */
    public static final String DEFAULT_SPEC = "<spec name=\"default\"><mail-host>127.0.0.1</mail-host>"
            + "<mail-port>%d</mail-port><session-debug-message-flag>false</session-debug-message-flag>"
            + "<default-sender-mail-address>admin@laf.test</default-sender-mail-address>"
            + "<default-sender-name>관리자</default-sender-name></spec>";

    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    /** Starts Wiser on 127.0.0.1; each login is added to logins as "id/password". */
    public static Wiser startWiser(final List<String> logins) throws Exception {
        Wiser wiser = new Wiser();
        wiser.setPort(freePort());
        wiser.getServer().setBindAddress(InetAddress.getByName("127.0.0.1"));
        wiser.getServer().setAuthenticationHandlerFactory(
                new EasyAuthenticationHandlerFactory((id, password) -> logins.add(id + "/" + password)));
        wiser.start();
        return wiser;
    }

    /** Writes dir/conf/laf.xml with the given content of /configuration/laf/mail and points laf.home at dir. */
    public static void home(File dir, String mailXml) throws Exception {
        File conf = new File(dir, "conf");
        conf.mkdirs();
        Files.write(new File(conf, "laf.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<configuration><laf><mail>" + mailXml + "</mail></laf></configuration>")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("laf.home", dir.getAbsolutePath());
    }

    /** A body as it arrived, with the line ends that SMTP made CRLF, and the one it added, taken back. */
    public static String body(Object content) {
        return content.toString().replace("\r\n", "\n").replaceAll("\n$", "");
    }

    public static Set<String> receivers(Wiser wiser) {
        Set<String> result = new TreeSet<String>();
        for (WiserMessage m : wiser.getMessages()) {
            result.add(m.getEnvelopeReceiver());
        }
        return result;
    }

    /**
     * Checks the mail that setPlainText-style callers send: to "to@laf.test" named "받는 사람",
     * cc cc1 and cc2, bcc "bcc@laf.test", the default sender, subject "제목" and text "본문 text".
     */
    public static void assertPlainText(Wiser wiser) throws Exception {
        assertEquals("[bcc@laf.test, cc1@laf.test, cc2@laf.test, to@laf.test]", receivers(wiser).toString());
        MimeMessage m = wiser.getMessages().get(0).getMimeMessage();
        InternetAddress from = (InternetAddress) m.getFrom()[0];
        assertEquals("admin@laf.test", from.getAddress());
        assertEquals("관리자", from.getPersonal());
        InternetAddress to = (InternetAddress) m.getRecipients(RecipientType.TO)[0];
        assertEquals("to@laf.test", to.getAddress());
        assertEquals("받는 사람", to.getPersonal());
        assertEquals(2, m.getRecipients(RecipientType.CC).length);
        assertNull(m.getRecipients(RecipientType.BCC));
        assertEquals("제목", m.getSubject());
        assertEquals("text/plain;charset=euc-kr", m.getContentType());
        assertEquals("본문 text", body(m.getContent()));
    }
}
