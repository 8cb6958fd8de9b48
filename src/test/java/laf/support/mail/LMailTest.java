/*
 * Sends real mail through a local Wiser SMTP server and checks what arrived. Each test starts a
 * fresh server on a free port and writes laf.xml mail settings for it into a temporary laf.home.
 * It then builds an LMail and inspects the envelope receivers or the parsed message.
 */
package laf.support.mail;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.subethamail.wiser.Wiser;

public class LMailTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Wiser wiser;

    private String defaultSpec;

    @Before
    public void start() throws Exception {
        wiser = LMailTestSupport.startWiser(new ArrayList<String>());
        // Fills the port placeholder of the default spec with the server's actual port.
        defaultSpec = String.format(LMailTestSupport.DEFAULT_SPEC, wiser.getServer().getPort());
    }

    @After
    public void stop() {
        wiser.stop();
    }

    /**
     * The smallest mail that sends: one receiver and a text body.
     */
    private void sendText(LMail mail) throws Exception {
        mail.setToMailAddress("to@laf.test");
        mail.setText("text");
        mail.send();
    }

    @Test
    public void plainText() throws Exception {
        LMailTestSupport.home(tmp.getRoot(), defaultSpec);

        LMail mail = new LMail();
        mail.setToMailAddress("to@laf.test", "받는 사람");
        mail.setCcMailAddress(new String[] { "cc1@laf.test", "cc2@laf.test" });
        mail.setBccMailAddress("bcc@laf.test");
        mail.setSubject("제목");
        mail.setText("본문 text");
        mail.send();

        LMailTestSupport.assertPlainText(wiser);
    }

    /** Each instance sends through the mail-host of its own spec, whichever instance came first. */
    @Test
    public void namedSpecSendsThroughItsOwnHost() throws Exception {
        // The default spec's host becomes a .invalid name, which never resolves, so the mail can
        // only arrive if the "local" spec's host is used.
        LMailTestSupport.home(tmp.getRoot(), defaultSpec.replace("127.0.0.1", "mail.invalid")
                + "<spec name=\"local\"><mail-host>127.0.0.1</mail-host></spec>");
        new LMail();
        sendText(new LMail("local"));

        assertEquals("[to@laf.test]", LMailTestSupport.receivers(wiser).toString());
    }

    @Test
    public void testModeSendsToTheTestReceiversOnly() throws Exception {
        LMailTestSupport.home(tmp.getRoot(), "<test-mode>true</test-mode>"
                + "<test-receivers>t1@laf.test</test-receivers>" + defaultSpec);
        LMail mail = new LMail();
        mail.setCcMailAddress("cc@laf.test");
        mail.setBccMailAddress("bcc@laf.test");
        sendText(mail);

        // In test mode the cc and bcc addresses are dropped as well, and only the test receiver
        // gets the mail.
        assertEquals("[t1@laf.test]", LMailTestSupport.receivers(wiser).toString());
    }
}
