package laf.support.mail;

import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Session;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.subethamail.wiser.Wiser;

public class LMailTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Wiser wiser;

    @After
    public void stop() {
        if (wiser != null) {
            wiser.stop();
        }
    }

    /**
     * The support class sets no port: it sends through the JVM's default mail session, so a caller
     * points it at a server off port 25 by setting mail.smtp.port (and mail.smtp.host, which the
     * spec's mail-host only sets when this class creates that session) on that session.
     */
    @Test
    public void plainTextThroughTheDefaultSessionPort() throws Exception {
        wiser = LMailTestSupport.startWiser(new ArrayList<String>());
        LMailTestSupport.home(tmp.getRoot(), String.format(LMailTestSupport.DEFAULT_SPEC, 25));
        Properties defaults = Session.getDefaultInstance(new Properties()).getProperties();
        defaults.setProperty("mail.smtp.host", "127.0.0.1");
        defaults.setProperty("mail.smtp.port", String.valueOf(wiser.getServer().getPort()));

        LMail mail = new LMail();
        mail.setToMailAddress("to@laf.test", "받는 사람");
        mail.setCcMailAddress(new String[] { "cc1@laf.test", "cc2@laf.test" });
        mail.setBccMailAddress("bcc@laf.test");
        mail.setSubject("제목");
        mail.setText("본문 text");
        mail.send();

        LMailTestSupport.assertPlainText(wiser);
    }
}
