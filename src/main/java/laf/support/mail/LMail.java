/*
 * Builds and sends one JavaMail message per instance, using SMTP and encoding settings read from
 * configuration. The constructor first reads the test-mode switch. It then loads the "default"
 * spec and body-template settings, overlays any named ones, creates a session for the configured
 * host and port, and starts a MimeMessage with the default sender. Callers then set sender,
 * recipients, subject and one body (plain text or HTML, with or without attachments) on that
 * shared message, and call send; in test mode, send redirects the mail to the configured test
 * receivers. loadHtml can produce an HTML body by filling ${key} placeholders in a configured
 * template file from an LData, and can save the result to disk. Errors from JavaMail,
 * configuration and file access are rethrown as LMailException with an error code, most of them
 * after being logged through LLog.
 */
package laf.support.mail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import laf.core.config.LConfiguration;
import laf.core.config.LConfigurationException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.support.collection.LData;
import laf.support.tools.string.LStringUtil;

/**
 * LAF 에서 제공하는 메일 처리 Bean
 * 
 * Dependency :
 * <ul>
 * <li> laf.core.config.LConfiguration.class
 * <li> laf.core.config.LConfigurationException.class
 * <li> laf.support.collection.LData.class
 * <li> laf.support.tools.string.LStringUtil.class
 * </ul>
 * <p/>
 * @see laf.core.config.LConfiguration
 * @see laf.core.config.LConfigurationException
 * @see laf.support.collection.LData
 * @see laf.support.tools.string.LStringUtil
 */
public class LMail
{
    /**
     * Configuration path prefix of the last spec loaded by loadSpec, for example
     * "/configuration/laf/mail/spec<default>/"; printCurrentConfigInfo shows it.
     */
    private String specPrefix = "";
    /**
     * Prefix of the last body-template set loaded. loadHtml also builds its template lookup key
     * from it, so a named set given to the constructor is the one loadHtml reads.
     */
    private String bodyTemplatePrefix = "";

    /**
     * The single message each instance builds. The constructor creates it, every setter changes it
     * in place and send transmits it, so it exists before any public setter can run.
     */
    private Message message = null;

    //Global variable(yet unchangable or default)-title string
    //SMTP DEFINE
    private String smtpHostKey = "mail.smtp.host";            //mail.smtp.host
    /**
     * These two keys are the JavaMail session property names that createSession fills with
     * mailHost and mailPort.
     */
    private String smtpPortKey = "mail.smtp.port";            //mail.smtp.port
    /*
    * 바디부분 Encoding 헤더명
    */
    private String contentTransferEncodingHeader = "Content-Transfer-Encoding";
    /*
    * Mixed - 일반적 형태
    */
    private String multipartSubType = "mixed";

    //Basic Mail Info Global variable(yet unchangable or default)-spec
    private String mailHost = "localhost";
    /**
     * Fields from mailHost through encodingType are fallbacks. loadSpec("default") reads each key
     * with the field's current value as its default, and a named spec then falls back to whatever
     * the default spec produced.
     */
    private String mailPort = "25";
    /**
     * When true, createSession turns on the JavaMail debug trace for the session.
     */
    private boolean sessionDebug = true;

    /**
     * Sender applied by the constructor through applyDefaultSender; a later setFromMailAddress
     * call replaces it.
     */
    private String defaultSenderAddress = "admin@sender.example";
    private String defaultSenderName = "보내는 사람";

    /**
     * Value written to the Content-Transfer-Encoding header of text and HTML bodies. loadSpec
     * reads it from the spec key "content-type".
     */
    private String transferEncoding = "7bit";
    /**
     * Charset used to encode the sender's personal name, the subject, plain text parts and
     * attachment file names; loadSpec also appends it to both content types.
     */
    private String charset = "euc-kr"; //EUC-KR|ISO8859-1?
    private String plainContentType = "text/plain;charset=euc-kr";
    private String htmlContentType = "text/html;charset=euc-kr";
    /**
     * Encoding letter passed to MimeUtility.encodeText for attachment file names, "Q" or "B" as
     * that method accepts.
     */
    private String encodingType = "Q";

    //HTML template file Default Info Global variable(yet unchangable or default)-body-template
    private String bodyTemplateDirectory = "";
    /**
     * Template directory and default template file name from the body-template settings. loadHtml
     * opens template files relative to bodyTemplateDirectory.
     */
    private String bodyTemplateHtml = "";

    //공통적일 수 있는 변수들
    private String imgServerIp = "";
    /**
     * Image server address and port that resolveTemplate adds to every LData as imgServerIp and
     * imgServerPort, so templates can refer to ${imgServerIp} and ${imgServerPort}.
     */
    private String imgServerPort = "";

    //변환된 HTML파일을 디렉토리에 저장할지 여부
    private boolean saveResolvedHtml = false;
    /**
     * When saveResolvedHtml is true, loadHtml writes each resolved template into
     * saveResolvedHtmlDir under the template's own file name.
     */
    private String saveResolvedHtmlDir = "";

    //Test 지원 옵션 부분
    private boolean testMode = false;
    /**
     * Addresses that replace all recipients at send time. checkTestOption fills this only when
     * test mode is on; otherwise it stays null.
     */
    private String[] testReceivers;


    /**
     * Reads a string setting and trims it. Any LConfigurationException is wrapped in an
     * LMailException that keeps its code, message and cause.
     */
    private String getConfigString( String key, String defaultValue ) throws LMailException
    {
        String rtnStr = null;

        try
        {
            rtnStr = LConfiguration.getInstance().getString(key, defaultValue).trim();
        }
        catch( LConfigurationException ce )
        {
            // The configuration error code is passed through unchanged here, so these failures do
            // not carry an LAF_MAL code.
            throw new LMailException( ce.getCode(), ce.getMessage(), ce );
        }

        return rtnStr;
    }

    /**
     * Boolean counterpart of getConfigString, with the same exception wrapping and no trimming.
     */
    private boolean getConfigBoolean( String key, boolean defaultValue ) throws LMailException
    {
        boolean rtnBln = false;

        try
        {
            rtnBln = LConfiguration.getInstance().getBoolean(key, defaultValue);
        }
        catch( LConfigurationException ce )
        {
            throw new LMailException( ce.getCode(), ce.getMessage(), ce );
        }

        return rtnBln;
    }

    /*
    * Test Mode 옵션 부분 셋팅...
    *
    * DEFAULT_ERROR_CODE-LAF_MAL_006:
    * Test-receivers should be set when the test-mode is true. Check the laf.xml file.
    */
    private void checkTestOption() throws LMailException
    {
        // Test mode comes from a global key outside any spec, with the field's false as default.
        // It is read before the spec loads, so it applies whichever spec is chosen.
        testMode = getConfigBoolean(
            "/configuration/laf/mail/test-mode",
            testMode);

        if( testMode == true )
        {
            StringTokenizer st = new StringTokenizer(
                getConfigString(
                	"/configuration/laf/mail/test-receivers",""),
                ",");
            testReceivers = new String[st.countTokens()];

            int cnt = 0;

            while( st.hasMoreTokens() )
            {
                testReceivers[cnt] = (String)st.nextElement();
                cnt++;
            }

            // An empty or all-comma list leaves zero entries. Test mode without receivers makes
            // construction fail instead of leaving send with nobody to redirect to.
            if( testReceivers.length == 0 )
            {
                LLog.lafj.println (
                    LLogUtils.toDefaultLogForm(
                        this.getClass().getName(),
                        "checkTestOption()",
                        "LAF_MAL_006",
                    	"Test-receivers should be set when the test-mode is true. Check the laf.xml file."));

                throw new LMailException(
                    "LAF_MAL_006",
                    "Test-receivers should be set when the test-mode is true. Check the laf.xml file.");
            }
        }
    }

    /**
     * Reads one spec's settings under /configuration/laf/mail/spec<name>/, each defaulting to the
     * field's current value. It is called for "default" first and then for a named spec, so the
     * named spec overrides only the keys it defines.
     */
    private void loadSpec( String specAttribute ) throws LMailException
    {
        specPrefix = "/configuration/laf/mail/spec<" + specAttribute + ">/";

        mailHost = getConfigString( specPrefix + "mail-host", mailHost ).trim();
        mailPort = getConfigString( specPrefix + "mail-port", mailPort ).trim();
        sessionDebug = getConfigBoolean( specPrefix + "session-debug-message-flag", sessionDebug );

        defaultSenderAddress = getConfigString( specPrefix + "default-sender-mail-address", defaultSenderAddress ).trim();
        defaultSenderName = getConfigString( specPrefix + "default-sender-name", defaultSenderName ).trim();

        transferEncoding = getConfigString( specPrefix + "content-type", transferEncoding ).trim();
        charset = getConfigString( specPrefix + "charset-type", charset ).trim();
        plainContentType = getConfigString( specPrefix + "plain-content-type", plainContentType ).trim();
        htmlContentType = getConfigString( specPrefix + "html-content-type", htmlContentType ).trim();

        encodingType = getConfigString( specPrefix + "encoding-type", encodingType ).trim();
        // The final content types are built from the charset read above: a charset of "utf-8"
        // gives "text/plain;charset=utf-8" and "text/html;charset=utf-8", whatever the two
        // content-type keys held.
        plainContentType = "text/plain;charset=" + charset;
        htmlContentType = "text/html;charset=" + charset;
    }

    /**
     * Reads one body-template set under /configuration/laf/mail/body-template<name>/ the same way
     * loadSpec reads a spec, defaulting each key to the field's current value.
     */
    private void loadBodyTemplate( String bodyTemplateAttribute ) throws LMailException
    {
        bodyTemplatePrefix = "/configuration/laf/mail/body-template<" + bodyTemplateAttribute + ">/";

        bodyTemplateDirectory = getConfigString( bodyTemplatePrefix + "directory", bodyTemplateDirectory ).trim();
        // Only the template registered as html<default> is stored here; loadHtml looks up any
        // other template name itself.
        bodyTemplateHtml = getConfigString( bodyTemplatePrefix + "html<default>", bodyTemplateHtml ).trim();

        //html내부 inline용 이미지 서버 지정
        imgServerIp = getConfigString( bodyTemplatePrefix + "img-server-ip", imgServerIp ).trim();
        imgServerPort = getConfigString( bodyTemplatePrefix + "img-server-port", imgServerPort ).trim();

        //생성되는 HTML을 별도의 디렉토리에 저장해 둘것인지 여부
        saveResolvedHtml = getConfigBoolean(
            bodyTemplatePrefix + "save-resolvedhtml-flag",
            saveResolvedHtml);
        saveResolvedHtmlDir = getConfigString(
            bodyTemplatePrefix + "save-resolvedhtml-dir",
            saveResolvedHtmlDir).trim();
    }

    /* 현재 설정을 출력해주는 부분... 수시테스트 및 확인용 */
    public void printCurrentConfigInfo()
    {
        // Prints the loaded settings to standard output for checking. The CONTENT_TYPE line shows
        // transferEncoding, the value read from the spec's content-type key.
        System.out.println(
            "-------------------------------------------------------------------");
        System.out.println(
            "[ " + specPrefix + "],[ " + bodyTemplatePrefix + " ]");
        System.out.println(
            " *TEST_MODE                   " + testMode);

        // testReceivers is filled only when test mode was on at construction, so the receiver line
        // is skipped otherwise. The println after this block ends that line, or prints an empty
        // line.
        if( testReceivers != null )
        {
            System.out.print(
                " *TEST_RECEIVERS              ");

            for( int i = 0; i < testReceivers.length; i++ )
            {
                System.out.print(
                    testReceivers[i] + " ");
            }
        }

        System.out.println("");
        System.out.println(
            " *MAIL_HOST                   " + mailHost);
        System.out.println(
            " *SESSION_DEBUG_MESSAGE_FLAG  " + sessionDebug);
        System.out.println(
            " *DEFAULT_SENDER_MAIL_ADDRESS " + defaultSenderAddress);
        System.out.println(
            " *DEFAULT_SENDER_NAME         " + defaultSenderName);
        System.out.println(
            " *CONTENT_TYPE                " + transferEncoding);
        System.out.println(
            " *CHARSET_TYPE                " + charset);
        System.out.println(
            " *PLAIN_CONTENT_TYPE          " + plainContentType);
        System.out.println(
            " *HTML_CONTENT_TYPE           " + htmlContentType);
        System.out.println(
            " *ENCODING_TYPE               " + encodingType);
        System.out.println(
            " *BODY_TEMPLATE_DIRECTORY     " + bodyTemplateDirectory);
        System.out.println(
            " *BODY_TEMPLATE_HTML          " + bodyTemplateHtml);
        System.out.println(
            " *IMG_SERVER_IP               " + imgServerIp);
        System.out.println(
            " *IMG_SERVER_PORT             " + imgServerPort);
        System.out.println(
            " *SAVE_RESOLVEDHTML_FLAG      " + saveResolvedHtml);
        System.out.println(
            " *SAVE_RESOLVEDHTML_DIR       " + saveResolvedHtmlDir);
        System.out.println(
            "-------------------------------------------------------------------");
    }

    /**
     * Sets the spec's default address and name, with the name encoded in the spec charset, so the
     * message has a From address even if the caller never sets one.
     */
    private void applyDefaultSender() throws LMailException
    {
        setFromMailAddress(defaultSenderAddress, defaultSenderName);
    }

    /**
     * DEFAULT_ERROR_CODE-LAF_MAL_002:
     * Mail contents setting error happend
     */
    private void setMimeMessage( Session session ) throws LMailException
    {
        try
        {
            // Each call starts a fresh message on the given session, which drops anything set on
            // the previous message.
            message = new MimeMessage(session);
            // The sent date is fixed when the message is created, not when send runs.
            message.setSentDate(new Date());
        }
        catch( MessagingException me )
        {
            LLog.lafj.println (
                LLogUtils.toDefaultLogForm(
                    this.getClass().getName(),
                    "setMimeMessage(Session session)",
                    "LAF_MAL_002",
                    "Mail contents setting error happend : "+me));

            throw new LMailException(
                "LAF_MAL_002",
                "Mail contents setting error happend"+me.getMessage(),
                me);
        }
    }

    /**
     * javamail을 수행하기 위한 mail session을 만들어주는 부분.
     *
     * @param sessionDebug boolean
     * @return Session
     */
    private Session createSession( boolean sessionDebug )
    {
        // Only host and port are configured; every other SMTP property keeps the JavaMail default.
        Properties props = new Properties();

        props.put(smtpHostKey, mailHost);
        props.put(smtpPortKey, mailPort);

        // Each message gets its own session, so the mail-host and mail-port of its spec apply.
        Session mailSession = Session.getInstance(props, null);

        mailSession.setDebug(sessionDebug);

        return mailSession;
    }

    /**
     * @param specAttribute String
     * @param bodyTemplateAttribute String
     */
    public LMail( String specAttribute, String bodyTemplateAttribute ) throws LMailException
    {
        // Test mode is checked first, so a missing test receiver list fails construction before
        // any session is made.
        checkTestOption();       //Test Mode 체크 부분

        // The default spec and template are always loaded first to supply fallbacks for the named
        // ones. specAttribute and bodyTemplateAttribute must not be null, because equals is called
        // on them.
        loadSpec("default");
        loadBodyTemplate("default");

        if( !specAttribute.equals("default") )
        {
            loadSpec(specAttribute);
        }

        if( !bodyTemplateAttribute.equals("default") )
        {
            loadBodyTemplate(bodyTemplateAttribute);
        }

        // 실제 session을 만들어 MimeMessage 객체를 만들어 주는 부분
        setMimeMessage(
            createSession(sessionDebug));

        //셋팅된 default sender 정보를 셋팅하는 부분
        applyDefaultSender();
    }

    public LMail( String specAttribute ) throws LMailException
    {
        // Uses the default body template. The delegated constructor already builds a message with
        // the default sender, and the next two steps build a new one the same way.
        this(specAttribute, "default");

        setMimeMessage(
            createSession(sessionDebug));

        applyDefaultSender();
    }

    public LMail() throws LMailException
    {
        // Uses the default spec and the default body template.
        this("default", "default");
    }

    /**
     * @param mailAddress String
     * @param name String
     */
    public void setFromMailAddress( String mailAddress, String name ) throws LMailException
    {
        try
        {
            // The three-argument InternetAddress encodes the personal name in the spec charset. An
            // unknown charset raises UnsupportedEncodingException, which is reported as
            // LAF_MAL_010.
            InternetAddress addr = new InternetAddress(
                mailAddress,
                name,
                charset);

            // setFrom replaces any earlier sender, including the default set at construction.
            message.setFrom(addr);
        }
        catch( MessagingException me )
        {
            LLog.lafj.println (
                LLogUtils.toDefaultLogForm(
                    this.getClass().getName(),
                    "setFromMailAddress(String mailAddress, String name)",
                    "LAF_MAL_005",
                    "Mail address setting error happened, check your input values : "
                        + "MailAddress[" + mailAddress + "] name[" + name + "]"
                        + " : " + me));

            throw new LMailException(
                "LAF_MAL_005",
                "Mail address setting error happened, check your input values : "
                    + "MailAddress[" + mailAddress + "] name[" + name + "]",
                me);
        }
        catch( UnsupportedEncodingException uee )
        {
            LLog.lafj.println (
                LLogUtils.toDefaultLogForm(
                    this.getClass().getName(),
                    "setFromMailAddress(String mailAddress, String name)",
                    "LAF_MAL_010",
                    "Found encoding error, InternetAddress constructor - "
                     + "MailAddress[" + mailAddress + "] name[" + name + "]"
                     + " : " + uee));

            throw new LMailException(
                "LAF_MAL_010",
                "Found encoding error, InternetAddress constructor - "
                 + "MailAddress[" + mailAddress + "] name[" + name + "]",
                uee);
        }
    }

    /**
     * This overload parses the whole string, so it may carry its own display name, as in "Name
     * <box@host>". A malformed address raises AddressException, a MessagingException, which is
     * reported as LAF_MAL_005.
     */
    public void setFromMailAddress( String mailAddress ) throws LMailException
    {
        try
        {
            InternetAddress addr = new InternetAddress(mailAddress);

            message.setFrom(addr);
        }
        catch( MessagingException me )
        {
            LLog.lafj.println (
                LLogUtils.toDefaultLogForm(
                    this.getClass().getName(),
                    "setFromMailAddress(String mailAddress)",
                    "LAF_MAL_005",
                    "Mail address setting error happened, check your input values : "
                        + "MailAddress[" + mailAddress + "]"
                        + " : " + me));

            throw new LMailException(
                "LAF_MAL_005",
                "Mail address setting error happened, check your input values : "
                    + "MailAddress[" + mailAddress + "]",
                me);
        }
    }

    /**
     * @param mailAddress String
     * @param name String
     */
    public void setToMailAddress( String mailAddress, String name ) throws LMailException
    {
        // The single-address TO, CC and BCC setters wrap their pair into one-element arrays. Like
        // the array forms, they replace that recipient list rather than adding to it.
        setMailAddress(mailAddress, name, RecipientType.TO);
    }

    public void setCcMailAddress( String mailAddress, String name ) throws LMailException
    {
        setMailAddress(mailAddress, name, RecipientType.CC);
    }

    public void setBccMailAddress( String mailAddress, String name ) throws LMailException
    {
        setMailAddress(mailAddress, name, RecipientType.BCC);
    }

    /**
     * DEFAULT_ERROR_CODE-LAF_MAL_005:
     * Mail address setting error happened, check your input values : MailAddress[] name[]
     *
     * DEFAULT_ERROR_CODE-LAF_MAL_010:
     * Found encoding error, InternetAddress constructor - MailAddress[] name[]
     */
    private void setMailAddress( String mailAddress, String name, RecipientType type )
        throws LMailException
    {
        setMailAddresses(
            new String[]{mailAddress},
            new String[]{name},
            type);
    }

    /**
     * Array overloads pair names with addresses by index, so name needs at least as many entries
     * as mailAddress.
     */
    public void setToMailAddress( String[] mailAddress, String[] name ) throws LMailException
    {
        setMailAddresses(mailAddress, name, RecipientType.TO);
    }

    public void setCcMailAddress( String[] mailAddress, String[] name ) throws LMailException
    {
        setMailAddresses(mailAddress, name, RecipientType.CC);
    }

    public void setBccMailAddress( String[] mailAddress, String[] name ) throws LMailException
    {
        setMailAddresses(mailAddress, name, RecipientType.BCC);
    }


    /**
     * DEFAULT_ERROR_CODE-LAF_MAL_005:
     * Mail address setting error happened, check your input values : MailAddress[] name[] Type[]
     *
     * DEFAULT_ERROR_CODE-LAF_MAL_010:
     * Found encoding error, InternetAddress constructor - MailAddress[] name[] Type[]
     */
    private void setMailAddresses(
        String[] mailAddress,
        String[] name,
        RecipientType type)
        throws LMailException
    {
        // loopIdx is declared outside the try so the catch blocks can name the entry being
        // processed in their messages.
        int loopIdx = 0;

        try
        {
            InternetAddress[] addr = new InternetAddress[mailAddress.length];

            for( loopIdx = 0; loopIdx < mailAddress.length; loopIdx++ )
            {
                // The two-argument constructor does not receive the spec charset, unlike
                // setFromMailAddress, so a non-ASCII name is encoded in JavaMail's default
                // charset.
                addr[loopIdx] = new InternetAddress(
                    mailAddress[loopIdx],
                    name[loopIdx]);
            }

            // setRecipients replaces the whole list for this type, and an empty array clears it.
            message.setRecipients(type, addr);
        }
        catch( MessagingException me )
        {
            LLog.lafj.println (
                LLogUtils.toDefaultLogForm(
                    this.getClass().getName(),
                    "setMailAddress(String[] mailAddress, String[] name, Message.RecipientType type)",
                    "LAF_MAL_005",
                    "Mail address setting error happened, check your input values : "
                        + "MailAddress[" + mailAddress[loopIdx] + "] name[" + name[loopIdx] + "]"
                        + " Type[" + type + "]"
                        + " : " + me));

            throw new LMailException(
                "LAF_MAL_005",
                "Mail address setting error happened, check your input values : "
                    + "MailAddress[" + mailAddress[loopIdx] + "] name[" + name[loopIdx] + "]"
                    + " Type[" + type + "]",
                me);
        }
        catch( UnsupportedEncodingException uee )
        {
            LLog.lafj.println (
                LLogUtils.toDefaultLogForm(
                    this.getClass().getName(),
                    "setMailAddress(String[] mailAddress, String[] name, Message.RecipientType type)",
                    "LAF_MAL_010",
                    "Found encoding error, InternetAddress constructor - "
                     + "MailAddress[" + mailAddress[loopIdx] + "] name[" + name[loopIdx] + "]"
                     + " Type[" + type + "]"
                     + " : " + uee));

            throw new LMailException(
                "LAF_MAL_010",
                "Found encoding error, InternetAddress constructor - "
                 + "MailAddress[" + mailAddress[loopIdx] + "] name[" + name[loopIdx] + "]"
                 + " Type[" + type + "]",
                uee);
        }
    }

    /**
     * No-name variants: each address string is parsed as written, and any display name must be
     * inside the string itself.
     */
    public void setToMailAddress( String mailAddress ) throws LMailException
    {
        setMailAddress(mailAddress, RecipientType.TO);
    }

    public void setCcMailAddress( String mailAddress ) throws LMailException
    {
        setMailAddress(mailAddress, RecipientType.CC);
    }

    public void setBccMailAddress( String mailAddress ) throws LMailException
    {
        setMailAddress(mailAddress, RecipientType.BCC);
    }

    /**
     * DEFAULT_ERROR_CODE-LAF_MAL_005:
     * Mail address setting error happened, check your input values : MailAddress[] Type[]
     */
    private void setMailAddress( String mailAddress, RecipientType type )
        throws LMailException
    {
        setMailAddresses(
            new String[]{mailAddress},
            type);
    }

    public void setToMailAddress( String[] mailAddress ) throws LMailException
    {
        setMailAddresses(mailAddress, RecipientType.TO);
    }

    public void setCcMailAddress( String[] mailAddress ) throws LMailException
    {
        setMailAddresses(mailAddress, RecipientType.CC);
    }

    public void setBccMailAddress( String[] mailAddress ) throws LMailException
    {
        setMailAddresses(mailAddress, RecipientType.BCC);
    }

    /**
     * DEFAULT_ERROR_CODE-LAF_MAL_005:
     * Mail address setting error happened, check your input values : MailAddress[] Type[]
     */
    private void setMailAddresses( String[] mailAddress, RecipientType type )
        throws LMailException
    {
        int loopIdx = 0;

        try
        {
            InternetAddress[] addr = new InternetAddress[mailAddress.length];

            for( loopIdx = 0; loopIdx < mailAddress.length; loopIdx++ )
            {
                // There is no encoding step in this form, so the only checked failure is a
                // malformed address, reported as LAF_MAL_005.
                addr[loopIdx] = new InternetAddress(mailAddress[loopIdx]);
            }

            message.setRecipients(type, addr);
        }
        catch( MessagingException me )
        {
            LLog.lafj.println (
                LLogUtils.toDefaultLogForm(
                    this.getClass().getName(),
                    "setMailAddress(String[] mailAddress, Message.RecipientType type)",
                    "LAF_MAL_005",
                    "Mail address setting error happened, check your input values : "
                        + "MailAddress[" + mailAddress[loopIdx] + "]"
                        + " Type[" + type + "]"
                        + " : " + me));

            throw new LMailException(
                "LAF_MAL_005",
                "Mail address setting error happened, check your input values : "
                    + "MailAddress[" + mailAddress[loopIdx] + "]"
                    + " Type[" + type + "]",
                me);
        }
    }

    /**
     * DEFAULT_ERROR_CODE-LAF_MAL_004:
     * Mail send error happend, Transport.send Message[]
     */
    public void send() throws LMailException
    {
        try
        {
            // The test receivers remain on the message after sending, so a second send on the same
            // instance also goes to them.
            if( testMode == true )
            {
                System.out.println(
                    "Requested mail will be sent to TEST-RECEIVERS(TEST-MODE in laf.xml is true.).");

                // In test mode the TO list is replaced by the test receivers just before sending,
                // and CC and BCC are dropped.
                setToMailAddress(testReceivers);
                setCcMailAddress(new String[0]);
                setBccMailAddress(new String[0]);
            }

            // Transport.send saves the message's changes and uses the session the message was
            // created with, so the spec's host and port apply.
            Transport.send(message);
        }
        catch( MessagingException me )
        {
            LLog.lafj.println (
                LLogUtils.toDefaultLogForm(
                    this.getClass().getName(),
                    "send()",
                    "LAF_MAL_004",
                    "Mail send error happend, Transport.send Message[" + message + "]"
                        + " : " + me));

            throw new LMailException(
                "LAF_MAL_004",
                "Mail send error happend, Transport.send Message[" + message + "]",
                me);
        }
    }

    /**
     * @param subject String
     */
    public void setSubject( String subject )throws LMailException
    {
        // The cast reaches MimeMessage's charset-aware setSubject, which encodes a non-ASCII
        // subject in the spec charset. message is always a MimeMessage because setMimeMessage is
        // the only place it is assigned.
        try
        {
            ( (MimeMessage)message).setSubject(subject, charset);
        }
        catch( MessagingException me )
        {
            LLog.lafj.println (
                LLogUtils.toDefaultLogForm(
                    this.getClass().getName(),
                    "setSubject(String subject)",
                    "LAF_MAL_001",
                    "Mail subject setting error happend : "+me));

            throw new LMailException(
                "LAF_MAL_001",
                "Mail subject setting error happend : "+me,
                me);
        }
    }

    /**
     * @param textMessage String
     */
    public void setText( String textMessage ) throws LMailException
    {
        try
        {
            // setContent replaces any earlier body, so only the last body setter called takes
            // effect. The content type carries the spec charset.
            message.setContent(textMessage, plainContentType);
            // The transfer encoding is set explicitly before saveChanges so JavaMail keeps it
            // instead of choosing one. transferEncoding holds that encoding, "7bit" by default.
            message.setHeader(contentTransferEncodingHeader, transferEncoding);
            //내부적으로 모든 header의 변경 상태를 저장함.
            message.saveChanges();
        }
        catch( MessagingException me )
        {
            LLog.lafj.println (
                LLogUtils.toDefaultLogForm(
                    this.getClass().getName(),
                    "setText(String textMessage)",
                    "LAF_MAL_002",
                    "Mail contents setting error happend : "+me));

            throw new LMailException(
                "LAF_MAL_002",
                "Mail contents setting error happend : "+me,
                me);
        }
    }

    /**
     * @param htmlMessage String
     */
    public void setHtml( String htmlMessage ) throws LMailException
    {
        try
        {
            // DataHandler를 통해 content type을 지정함
            message.setDataHandler(
                new DataHandler(new LByteArrayDataSource(htmlMessage, htmlContentType, charset)));
            // Keeps the configured encoding for the HTML body, just as setText does for plain
            // text.
            message.setHeader(contentTransferEncodingHeader, transferEncoding);
            //내부적으로 모든 header의 변경 상태를 저장함.
            message.saveChanges();
        }
        catch( MessagingException me )
        {
            LLog.lafj.println (
                LLogUtils.toDefaultLogForm(
                    this.getClass().getName(),
                    "setHtml(String htmlMessage)",
                    "LAF_MAL_002",
                    "Mail contents setting error happend : "+me));

            throw new LMailException(
                "LAF_MAL_002",
                "Mail contents setting error happend : "+me,
                me);
        }
    }

    /**
     * @param multipart MimeMultipart
     * @param filePathAndName String[]
     * @throws MessagingException
     * @throws UnsupportedEncodingException
     */
    private void attachFiles(
        MimeMultipart multipart,
        String[] filePathAndName)throws MessagingException, UnsupportedEncodingException
    {
        // A null path array is treated as no attachments, leaving the multipart with only its body
        // part.
        MimeBodyPart bodyPart[] = null;

        if( filePathAndName == null )
        {
            bodyPart = new MimeBodyPart[0];
        }
        else
        {
            bodyPart = new MimeBodyPart[filePathAndName.length];
        }

        for( int i = 0; i < bodyPart.length; i++ )
        {
            bodyPart[i] = new MimeBodyPart();

            // FileDataSource only records the path here. The file's contents are read later, when
            // the message is written or its encoding is worked out.
            FileDataSource fds = new FileDataSource(filePathAndName[i]);

            bodyPart[i].setDataHandler(
                new DataHandler(fds));
            // Only the file's base name becomes the attachment name, encoded with charset and
            // encodingType. An ASCII name such as "report.pdf" stays as it is, while a non-ASCII
            // name becomes an encoded word of the form =?charset?Q?...?=.
            bodyPart[i].setFileName(
                MimeUtility.encodeText(fds.getName(), charset, encodingType));

            // Attachments are added after the body part, in the order of the paths.
            multipart.addBodyPart(bodyPart[i]);
        }
    }

    /**
     * @param textMessage String
     * @param filePathAndName String
     */
    public void setTextAndFile( String textMessage, String filePathAndName )
        throws Exception
    {
        // The single path is wrapped in a one-element array, so a null path becomes a null entry
        // rather than the no-attachment case in attachFiles.
        setTextAndFile(textMessage, new String[]{filePathAndName});
    }

    /**
     * DEFAULT_ERROR_CODE-LAF_MAL_002:
     * Mail contents setting error happend ~
     *
     * DEFAULT_ERROR_CODE-LAF_MAL_011:
     * Found encoding error, MimeUtility.encodeText -
     */
    public void setTextAndFile(String textMessage, String[] filePathAndName)
    throws LMailException
    {
        try
        {
            MimeBodyPart textMsgBodyPart = new MimeBodyPart();

            // setText on the part declares text/plain in the spec charset; unlike setText on the
            // message, no transfer encoding header is set here.
            textMsgBodyPart.setText(textMessage, charset);

            MimeMultipart textMultipart = new MimeMultipart();
            textMultipart.addBodyPart(textMsgBodyPart);

            //attach files
            attachFiles(textMultipart, filePathAndName);

            // The subtype "mixed" makes the body and files independent parts, presented in order.
            textMultipart.setSubType(multipartSubType);

            // The multipart replaces any earlier body on the message, including one set by setText
            // or setHtml.
            message.setContent(textMultipart);
            message.saveChanges();
        }
        catch( MessagingException me )
        {
            LLog.lafj.println (
                LLogUtils.toDefaultLogForm(
                    this.getClass().getName(),
                    "setTextAndFile(String textMessage, String[] fileNames)",
                    "LAF_MAL_002",
                    "Mail contents setting error happend : "+me));

            throw new LMailException(
                "LAF_MAL_002",
                "Mail contents setting error happend : "+me,
                me);
        }
        catch( UnsupportedEncodingException uee )
        {
            LLog.lafj.println (
                LLogUtils.toDefaultLogForm(
                    this.getClass().getName(),
                    "setTextAndFile(String textMessage, String[] fileNames)",
                    "LAF_MAL_011",
                    "Found encoding error, MimeUtility.encodeText - "
                    + "Current CHARSET_TYPE[" + charset + "] "
                    + "ENCODING_TYPE[" + encodingType + "]"
                    + uee));

            throw new LMailException(
                "LAF_MAL_011",
                "Found encoding error, MimeUtility.encodeText - "
                + "Current CHARSET_TYPE[" + charset + "] "
                + "ENCODING_TYPE[" + encodingType + "]",
                uee);
        }
    }

    /**
     * @param htmlMessage String
     * @param filePathAndName String
     */
    public void setHtmlAndFile( String htmlMessage, String filePathAndName )
        throws LMailException
    {
        // As in setTextAndFile, a null path becomes a null entry in a one-element array, not the
        // no-attachment case.
        setHtmlAndFile(htmlMessage, new String[]{filePathAndName});
    }

    /**
     * DEFAULT_ERROR_CODE-LAF_MAL_002:
     * Mail contents setting error happend ~
     *
     * DEFAULT_ERROR_CODE-LAF_MAL_011:
     * Found encoding error, MimeUtility.encodeText -
     */
    public void setHtmlAndFile(String htmlMessage, String[] filePathAndName)
        throws LMailException
    {
        try
        {
            MimeBodyPart htmlMsgBodyPart = new MimeBodyPart();

            htmlMsgBodyPart.setDataHandler(
                new DataHandler(new LByteArrayDataSource(htmlMessage, htmlContentType, charset)));
            // The encoding header is set on the HTML part alone; the message as a whole carries
            // the multipart.
            htmlMsgBodyPart.setHeader(contentTransferEncodingHeader, transferEncoding);

            MimeMultipart htmlMultipart = new MimeMultipart();

            htmlMultipart.addBodyPart(htmlMsgBodyPart);

            //attach files
            attachFiles(htmlMultipart, filePathAndName);

            htmlMultipart.setSubType(multipartSubType);

            message.setContent(htmlMultipart);
            message.saveChanges();
        }
        catch( MessagingException me )
        {
            LLog.lafj.println (
                LLogUtils.toDefaultLogForm(
                    this.getClass().getName(),
                    "setHtmlAndFile(String htmlMessage, String[] fileNames)",
                    "LAF_MAL_002",
                    "Mail contents setting error happend : "+me));

            throw new LMailException(
                "LAF_MAL_002",
                "Mail contents setting error happend : "+me.getMessage(),
                me);
        }
        catch( UnsupportedEncodingException uee )
        {
            LLog.lafj.println (
                LLogUtils.toDefaultLogForm(
                    this.getClass().getName(),
                    "setHtmlAndFile(String htmlMessage, String[] fileNames)",
                    "LAF_MAL_011",
                    "Found encoding error, MimeUtility.encodeText - "
                     + "Current CHARSET_TYPE[" + charset + "] "
                     + "ENCODING_TYPE[" + encodingType + "]"
                     + " : " + uee));

            throw new LMailException(
                "LAF_MAL_011",
                "Found encoding error, MimeUtility.encodeText - "
                 + "Current CHARSET_TYPE[" + charset + "] "
                 + "ENCODING_TYPE[" + encodingType + "]",
                uee);
        }
    }

    /**
     * DEFAULT_ERROR_CODE-LAF_MAL_002:
     * Mail contents setting error happend : XXXXX
     */
    public String loadHtml( String htmlTemplate, LData var )
        throws LMailException
    {
        // htmlTemplate is a template name, not a path. With prefix
        // "/configuration/laf/mail/body-template<default>/" and name "welcome", the file name is
        // read from ".../html<welcome>" and opened under bodyTemplateDirectory.
        StringBuffer sb = new StringBuffer();

        String resultStr = null;

        try
        {
            htmlTemplate =
                LConfiguration.getInstance()
                    .get(bodyTemplatePrefix + "html<" + htmlTemplate + ">").trim();

            // FileReader decodes the template with the platform default charset, independent of
            // the spec charset.
            BufferedReader in =
                new BufferedReader(new FileReader(bodyTemplateDirectory + "/" + htmlTemplate));

            String str;

            try
            {
                // Lines are rejoined with "\n", so CRLF endings become LF and a non-empty result
                // always ends with a newline.
                while( (str = in.readLine()) != null )
                {
                    sb.append(str).append("\n");
                }
            }
            finally
            {
                in.close();
            }

            // An empty file leaves resultStr null, so the caller gets null and nothing is saved.
            if( sb != null && sb.length() > 0 )
            {
                resultStr = resolveTemplate(sb.toString(), var);

                if( saveResolvedHtml == true )
                {
                    // The saved copy takes the template's file name. resolveTemplate has already
                    // added the image server keys to var by this point.
                    saveResolvedHtmlFile(htmlTemplate, resultStr);
                }
            }
        }
        catch( Exception e )
        {
            // Every failure here, including an LMailException from saveResolvedHtmlFile, is logged
            // and rethrown as LAF_MAL_002, so the LAF_MAL_009 code reaches callers only as the
            // cause.
            LLog.lafj.println (
                LLogUtils.toDefaultLogForm(
                    this.getClass().getName(),
                    "loadHtml(String htmlTemplate, LData var)",
                    "LAF_MAL_002",
                    "Mail contents setting error happend : "+ e));

            throw new LMailException(
                "LAF_MAL_002",
                "Mail contents setting error happend : "+e,
                e);
        }

        return resultStr;
    }

    /*
    * 템플릿 내 ${key} 형태의 변수를 LData 값으로 치환함.
    */
    private String resolveTemplate( String htmlStr, LData ld )
    {
        // A null LData leaves the template text unchanged, placeholders included.
        if( ld != null )
        {
            //공통항목 적용
            ld.setString("imgServerIp", imgServerIp);
            // These entries are written into the caller's LData, overwriting any of its own keys
            // with the same names.
            ld.setString("imgServerPort", imgServerPort);

            //각templete에 적용하는 부분
            Object[] tmpKeys = ld.keySet().toArray();

            // For key "name" the pattern is \$\{name\}, which matches the literal text ${name},
            // and every occurrence is replaced. The key goes into the pattern unquoted, and
            // placeholders with no matching key stay in the output.
            for( int i = 0; i < tmpKeys.length; i++ )
            {
                // Keys are applied in keySet order. A replacement value that itself contains
                // ${otherKey} is resolved only if otherKey is processed later.
                htmlStr =
                    htmlStr.replaceAll(
                        new StringBuffer().append("\\$\\{")
                        .append((String)tmpKeys[i])
                        .append("\\}")
                        .toString(),
                        LStringUtil.quoteReplacement(ld.getString((String)tmpKeys[i])));
            }

            return htmlStr;
        }
        else
        {
            return htmlStr;
        }
    }

    /**
     * DEFAULT_ERROR_CODE-LAF_MAL_009:
     * Resolved html file save error
     */
    private void saveResolvedHtmlFile(String fileName, String resultStr)
    throws LMailException
    {
        // A null result, as from an empty template, writes nothing.
        if( resultStr != null )
        {
            try
            {
                // FileOutputStream creates or truncates the target, so an earlier file with the
                // same name is overwritten; saveResolvedHtmlDir must already exist.
                FileOutputStream fos =
                    new FileOutputStream(
                        new File(saveResolvedHtmlDir + "/" + fileName));
                FileChannel fc = fos.getChannel();

                try
                {
                    // Each char takes two bytes in the char view, so the buffer holds the string
                    // as UTF-16 big-endian whatever the mail charset is; "Hi" becomes the four
                    // bytes 00 48 00 69.
                    ByteBuffer bb = ByteBuffer.allocate(resultStr.length() * 2);

                    bb.asCharBuffer().put(resultStr);

                    // Filling the char view does not move bb's own position, which stays at 0, so
                    // the whole buffer is written.
                    fc.write(bb);
                    bb.clear();
                }
                finally
                {
                    // Closing the stream also closes the channel obtained from it.
                    fos.close();
                }
            }
            catch( Exception e )
            {
                LLog.lafj.println (
                    LLogUtils.toDefaultLogForm(
                        this.getClass().getName(),
                        "saveResolvedHtmlFile(String htmlName, String resultStr)",
                        "LAF_MAL_009",
                        "Resolved html file save error : "+e));

                throw new LMailException(
                    "LAF_MAL_009",
                    "Resolved html file save error : "+e,
                    e);
            }
        }
    }
}
