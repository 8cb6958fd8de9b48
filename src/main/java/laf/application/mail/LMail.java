/*
 * Builds and sends one JavaMail message per instance, using settings read from the framework
 * configuration. Construction reads the test-mode switch and then the "default" mail spec and body
 * template. It lays any named spec or template over those, opens a JavaMail session for the spec,
 * and starts a MimeMessage with the default sender. Callers then set the sender, recipients,
 * subject and one body form (plain text or HTML, each with or without attachments) on that shared
 * message, and finish with send(). loadHtml can produce HTML bodies: it reads a template file and
 * fills ${key} placeholders from an LData. JavaMail, encoding and configuration failures are
 * logged and rethrown as LMailException with an LAF_MAL code.
 */
package laf.application.mail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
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

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An instance holds mutable settings and one message, so the order is construct, fill, send.
 * Calling send again sends the same recipients and content unless they are set again first.
 */
public class LMail {

  /**
   * Configuration prefix of the last mail spec loaded, such as
   * /configuration/laf/mail/spec<default>/. It is shown by printCurrentConfigInfo.
   */
  private String specPath = "";  
  /**
   * Prefix of the last body template loaded. loadHtml builds its template lookup from it, so it
   * decides which template's html entries are found.
   */
  private String bodyTemplatePath = "";
  /**
   * The one message that every setter fills. It is created by setMimeMessage during construction,
   * so it is set once any constructor returns.
   */
  private Message message = null;

  private String smtpHostKey = "mail.smtp.host"; /* SMTP mail host key */
  private String smtpPortKey = "mail.smtp.port"; /* SMTP port key for java mail */
  private String smtpAuthKey = "mail.smtp.auth"; /* SMTP mail authentication key */
  private String transferEncodingHeader = "Content-Transfer-Encoding";
  private String multipartSubType = "mixed";
  private String mailHost = "localhost"; /* SMTP mail server host */
  private String mailPort = "25"; /* SMTP mail port */
  /**
   * Read in createSession, which turns on SMTP authentication and supplies authId and authPassword
   * through an authenticator when this is true.
   */
  private boolean authEnabled = false; /* Need mail authentication or not */
  private String authId = ""; /* SMTP authentication ID */
  private String authPassword = ""; /* SMTP authentication password */
  /**
   * Passed to Session.setDebug; true by default, so JavaMail debug output is on unless the spec
   * sets it false.
   */
  private boolean sessionDebug = true; /* true - java mail debug messages printed */
  private String defaultSenderAddress = "admin@abc.com"; /* Default mail information */
  private String defaultSenderName = "보내는 사람";
  /**
   * Read from the content-type setting, but written as the Content-Transfer-Encoding header value,
   * not as a MIME type.
   */
  private String transferEncoding = "7bit";
  private String charset = "euc-kr"; // charset
  /**
   * Derived from charset. loadMailSpec rebuilds this and htmlContentType from the charset it
   * loads.
   */
  private String plainContentType = "text/plain;charset="+charset; // text/plain content-type;
  private String htmlContentType = "text/html;charset="+charset; // text/html content-type;
  private String encodingType = "Q"; // 인코딩 타입: B - Base64, Q - QuotedPrintable 
  private String bodyTemplateDirectory = "";
  /**
   * Holds the "[name:file]; " listing built by getConfigAttributeText. Only printCurrentConfigInfo
   * shows it; loadHtml looks templates up on its own.
   */
  private String bodyTemplateHtml = "";
  /**
   * Injected into the template variables as imgServerIp and imgServerPort by resolveTemplate.
   */
  private	String imgServerIp = "";
	private String imgServerPort = "";
  /**
   * When true, loadHtml writes each resolved template into saveResolvedHtmlDir under the
   * template's file name.
   */
  private boolean saveResolvedHtmlFlag = false;
  private String saveResolvedHtmlDir = "";  
  
  /**
   * Read once in the constructor. When true, send redirects the message to testReceivers.
   */
  private boolean testMode = false;
  private String[] testReceivers;
    

  /**
   * Reads one string setting, trimmed, with defaultValue as the fallback. Configuration errors are
   * rethrown as LMailException with the same code and message.
   */
  private String getConfigString(String path, String defaultValue)
      throws LMailException {

    String result = null;

    try {
      result = LConfiguration.getInstance().getString(path, defaultValue).trim();
    } catch (LConfigurationException ce) {
      throw new LMailException(ce.getCode(), ce.getMessage(), ce);
    }
    return result;
  }

  /**
   * Joins every node under path with its attribute value into one display string. Falls back to
   * defaultValue when no nodes match.
   */
  private String getConfigAttributeText(String path,
      String attributeName, String defaultValue)
      throws LMailException {

    String[] attributes;
    NodeList nodeList;
    Node node;

    String returnNodeValue = "";

    try {
      LConfiguration cfg = LConfiguration.getInstance();

      attributes = cfg.getAttributeValues(path, attributeName);
      nodeList = cfg.getNodeList(path);

      // Attribute values and nodes are paired by index, which assumes they come back in the same
      // order and count. Two html entries named a and b with texts a.html and b.html give
      // "[a:a.html]; [b:b.html]; ".
      for(int i=0; i < nodeList.getLength(); i++) {
        node = nodeList.item(i).getFirstChild();
        returnNodeValue += "[" + attributes[i] + ":"
            + node.getNodeValue() + "]; ";
      }

      // The string starts empty and only grows, so the length check is what applies the default
      // when the node list is empty.
      if (returnNodeValue == null ) {
        returnNodeValue = defaultValue;
      } else if (returnNodeValue.length() == 0) {
        returnNodeValue = defaultValue;
      }

    } catch (LConfigurationException ce) {
      throw new LMailException(ce.getCode(), ce.getMessage(), ce);
    }

    return returnNodeValue;
  }

  /**
   * Boolean counterpart of getConfigString, with the same error translation.
   */
  private boolean getConfigBoolean(String path, boolean defaultValue)
      throws LMailException {
    boolean result = false;

    try {
      result = LConfiguration.getInstance().getBoolean(path, defaultValue);
    } catch (LConfigurationException ce) {
      throw new LMailException(ce.getCode(), ce.getMessage(), ce);
    }
    return result;
  }


  /**
   * Loads test mode and, when it is on, the comma-separated receiver list that send() will use in
   * place of the real recipients.
   */
  private void checkTestOption() throws LMailException {
    testMode = getConfigBoolean("/configuration/laf/mail/test-mode", testMode);

    if (testMode) {
      // StringTokenizer skips empty pieces and does not trim, so a list like x,,y yields two
      // receivers, and a space after a comma stays part of the next address.
      StringTokenizer st = new StringTokenizer(getConfigString("/configuration/laf/mail/test-receivers", ""), ",");

      this.testReceivers = new String[st.countTokens()];

      int cnt = 0;
      while(st.hasMoreTokens()) {
        testReceivers[cnt] = (String)st.nextElement();
        cnt++;
      }

      // A test mode with no receivers is rejected as LAF_MAL_006 here, at construction, before any
      // spec is read.
      if (testReceivers.length == 0) {
        LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "checkTestOption()", "LAF_MAL_006", "Test-receivers should be set when the test-mode is true. Check the laf.xml file."));
        throw new LMailException("LAF_MAL_006", "Test-receivers should be set when the test-mode is true. Check the laf.xml file.");
      }
    }

  }

  /**
   * Passing the current field values as defaults makes a named spec override only the keys it
   * sets, over the default spec loaded first. The authentication id and password are the
   * exception: they reset to empty when the spec omits them.
   */
  private void loadMailSpec(String mailType) throws LMailException {
    specPath =  "/configuration/laf/mail/spec<" + mailType + ">/";
    mailHost = getConfigString(specPath + "mail-host", mailHost);
    mailPort = getConfigString(specPath + "mail-port", mailPort);
    authEnabled = getConfigBoolean(specPath + "authentication/enabled",
        authEnabled);
    authId = getConfigString(specPath + "authentication/id", "");
    authPassword = getConfigString(specPath + "authentication/password", "");
    sessionDebug = getConfigBoolean(specPath + "session-debug-message-flag",
        sessionDebug);
    defaultSenderAddress = getConfigString(specPath
        + "default-sender-mail-address",
        defaultSenderAddress);
    defaultSenderName = getConfigString(specPath + "default-sender-name",
        defaultSenderName);
    // The content-type setting feeds the transfer-encoding value written as the
    // Content-Transfer-Encoding header.
    transferEncoding = getConfigString(specPath + "content-type", transferEncoding);
    charset = getConfigString(specPath + "charset-type", charset); // charset
    plainContentType = getConfigString(specPath + "plain-content-type", plainContentType); // text/plain content-type;
    htmlContentType = getConfigString(specPath + "html-content-type", htmlContentType); // text/html content-type;
    encodingType = getConfigString(specPath + "encoding-type", encodingType); // 인코딩 타입: B - Base64, Q - QuotedPrintable 

    // Both content types are rebuilt from charset, so any plain-content-type or html-content-type
    // setting read above is replaced. With charset-type utf-8 the plain type becomes
    // text/plain;charset=utf-8.
    plainContentType = "text/plain;charset=" + charset;
    htmlContentType = "text/html;charset=" + charset;    
  }

  /**
   * Like loadMailSpec, uses the current values as defaults so a named template inherits what it
   * does not set from the default template.
   */
  private void loadBodyTemplate(String bodyTemplateType) throws LMailException {
    bodyTemplatePath =  "/configuration/laf/mail/body-template<" + bodyTemplateType + ">/";
    bodyTemplateDirectory = getConfigString(bodyTemplatePath + "directory",
        bodyTemplateDirectory);
    bodyTemplateHtml = getConfigAttributeText(bodyTemplatePath + "html",
        "name", bodyTemplateHtml);

    imgServerIp = getConfigString(bodyTemplatePath + "img-server-ip", imgServerIp);
		imgServerPort = getConfigString(bodyTemplatePath + "img-server-port", imgServerPort);

    saveResolvedHtmlFlag = getConfigBoolean(bodyTemplatePath + "save-resolvedhtml-flag", saveResolvedHtmlFlag);
    saveResolvedHtmlDir = getConfigString(bodyTemplatePath + "save-resolvedhtml-dir", saveResolvedHtmlDir);
  }


  /**
   * Logs every effective setting in one block headed by the spec and template paths. The password
   * is always printed as asterisks.
   */
  public void printCurrentConfigInfo() {
    StringBuffer buf = new StringBuffer();

    buf.append("-------------------------------------------------------------------\n");
    buf.append("[" + specPath + "],[" + bodyTemplatePath + "]" + "\n");

    buf.append(" *TEST_MODE                   " + this.testMode + "\n");
    if (testReceivers != null) {
      buf.append(" *TEST_RECEIVERS              ");
      for (int i = 0; i < testReceivers.length; i++) {
        buf.append(testReceivers[i] + " ");
      }
    }
    buf.append("\n");



    buf.append(" *MAIL_HOST                   " + this.mailHost + "\n");
    buf.append(" *MAIL_PORT                   " + this.mailPort + "\n");
    buf.append(" *MAIL_AUTH                   " + this.authEnabled + "\n");
    buf.append(" *MAIL_AUTH_ID                " + this.authId + "\n");
    buf.append(" *MAIL_AUTH_PASSWORD          " + "********" + "\n");
    buf.append(" *SESSION_DEBUG_MESSAGE_FLAG  " + this.sessionDebug + "\n");
    buf.append(" *DEFAULT_SENDER_MAIL_ADDRESS " + this.defaultSenderAddress + "\n");
    buf.append(" *DEFAULT_SENDER_NAME         " + this.defaultSenderName + "\n");
    buf.append(" *CONTENT_TYPE                " + this.transferEncoding + "\n");
    buf.append(" *CHARSET_TYPE                " + this.charset + "\n");
    buf.append(" *PLAIN_CONTENT_TYPE          " + this.plainContentType + "\n");
    buf.append(" *HTML_CONTENT_TYPE           " + this.htmlContentType + "\n");
    buf.append(" *ENCODING_TYPE               " + this.encodingType + "\n");
    buf.append(" *BODY_TEMPLATE_DIRECTORY     " + this.bodyTemplateDirectory + "\n");
    buf.append(" *BODY_TEMPLATE_HTML          " + this.bodyTemplateHtml + "\n");
		buf.append(" *IMG_SERVER_IP               " + this.imgServerIp + "\n");
		buf.append(" *IMG_SERVER_PORT             " + this.imgServerPort + "\n");
    buf.append(" *SAVE_RESOLVEDHTML_FLAG      " + this.saveResolvedHtmlFlag + "\n");
    buf.append(" *SAVE_RESOLVEDHTML_DIR       " + this.saveResolvedHtmlDir + "\n");
    buf.append("-------------------------------------------------------------------");

    LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "printCurrentConfigInfo()", buf.toString()));
  }


  /**
   * Sets From from the spec's default sender; callers can replace it later with
   * setFromMailAddress.
   */
  private void applyDefaultSender() throws LMailException {
    this.setFromMailAddress(defaultSenderAddress, defaultSenderName);
  }

  /**
   * Starts a fresh message on the given session and stamps its sent date with construction time,
   * not send time.
   */
  private void setMimeMessage(Session session) throws LMailException {
    try {
      this.message = new MimeMessage(session);
      message.setSentDate(new Date());
    } catch (MessagingException e) {
      LLog.lafj
          .println(LLogUtils
              .toDefaultLogForm(getClass().getName(), "setMimeMessage(Session session)", "LAF_MAL_002", "Mail contents setting error happend : " + e));
      throw new LMailException("LAF_MAL_002", "Mail contents setting error happend", e);
    }
  }

  /**
   * Builds SMTP properties from the loaded host and port. Session.getInstance returns a new
   * session rather than the shared default one, so each instance uses its own spec's settings.
   */
  private Session createSession(boolean isDebug) {
    Properties property = new Properties();
    Session session = null;
    Authenticator authenticator = null;
    property.put(smtpHostKey, mailHost);
    property.put(smtpPortKey, mailPort);

    // With authentication on, mail.smtp.auth is set and the credentials reach JavaMail through
    // LMailAuthenticator.
    if (authEnabled) {
      property.put(smtpAuthKey, "true");
      authenticator = new LMailAuthenticator(this.authId, this.authPassword);
      session = Session.getInstance(property, authenticator);
    } else {
      session = Session.getInstance(property, null);
    }

    // Each message gets its own session, so the host, port and authentication of its spec apply.
    session.setDebug(isDebug);

    return session;
  }

  /**
   * checkTestOption runs first, so a test mode without receivers fails before anything else. The
   * default spec and template always load, so a named one only needs the keys it changes.
   */
  public LMail(String mailType, String bodyTemplateType)
      throws LMailException {

    checkTestOption();
    loadMailSpec("default");
    loadBodyTemplate("default");

    if (!mailType.equals("default")) {
      loadMailSpec(mailType);
    }

    if (!bodyTemplateType.equals("default")) {
      loadBodyTemplate(bodyTemplateType);
    }


    // The session must be created after the spec is loaded, because it reads the host, port, auth
    // and debug values. The default sender must follow the message, and its name is encoded with
    // the loaded charset.
    setMimeMessage(this.createSession(this.sessionDebug));
    applyDefaultSender();
  }

  /**
   * The delegated constructor has already built a message and set the sender. This builds a second
   * session and message and applies the default sender again, so the instance ends up with that
   * second message.
   */
  public LMail(String mailType) throws LMailException {
    this(mailType, "default");
    setMimeMessage(this.createSession(this.sessionDebug));
    applyDefaultSender();
  }

  /**
   * Uses the default spec and default body template.
   */
  public LMail() throws LMailException {
    this("default", "default");
  }

  /**
   * Encodes the personal name in the configured charset. An unsupported charset raises LAF_MAL_010
   * and a rejected address raises LAF_MAL_005. Replaces any earlier From.
   */
  public void setFromMailAddress(String mailAddress, String name)
      throws LMailException {
    try {
      InternetAddress iaddr = new InternetAddress(mailAddress, name, this.charset);
      message.setFrom(iaddr);
    } catch (MessagingException e) {
      LLog.lafj
          .println(LLogUtils.toDefaultLogForm(getClass().getName(), "setFromMailAddress(String mailAddress, String name)",
              "LAF_MAL_005",
              "Mail address setting error happened, check your input values : MailAddress[" + mailAddress
              + "] name[" + name + "]"
              + " : " + e));

      throw new LMailException("LAF_MAL_005", "Mail address setting error happened, check your input values : MailAddress[" + mailAddress
              + "] name[" + name + "]", e);
    } catch (UnsupportedEncodingException e) {
      LLog.lafj
          .println(LLogUtils.toDefaultLogForm(getClass().getName(), "setFromMailAddress(String mailAddress, String name)",
              "LAF_MAL_010",
              "Found encoding error, InternetAddress Constructor - MailAddress[" + mailAddress
              + "] name[" + name + "]"
              + " : " + e));

      throw new LMailException("LAF_MAL_010", "Found encoding error, InternetAddress Constructor - MailAddress[" + mailAddress
              + "] name[" + name + "]", e);
    }
  }

  /**
   * The address string is parsed by InternetAddress, which also accepts the "Name <address>" form;
   * the name is not re-encoded with the configured charset.
   */
  public void setFromMailAddress(String mailAddress)
      throws LMailException {
    try {
      InternetAddress iaddr = new InternetAddress(mailAddress);
      message.setFrom(iaddr);
    } catch (MessagingException e) {
      LLog.lafj
          .println(LLogUtils.toDefaultLogForm(getClass().getName(), "setFromMailAddress(String mailAddress)",
              "LAF_MAL_005", "Mail address setting error happened, check your input values : MailAddress[" + mailAddress
              + "]"
              + " : " + e));
      throw new LMailException("LAF_MAL_005", "Mail address setting error happened, check your input values : MailAddress[" + mailAddress
              + "]", e);
    }
  }

  /**
   * Single-entry form of the array version, so it too replaces all TO recipients rather than
   * adding one.
   */
  public void setToMailAddress(String mailAddress, String name)
      throws LMailException {
    addNamedRecipient(mailAddress, name, RecipientType.TO);
  }

  public void setCcMailAddress(String mailAddress, String name)
      throws LMailException {
    addNamedRecipient(mailAddress, name, RecipientType.CC);
  }

  public void setBccMailAddress(String mailAddress, String name)
      throws LMailException {
    addNamedRecipient(mailAddress, name, RecipientType.BCC);
  }

  private void addNamedRecipient(String mailAddress, String name, RecipientType type)
      throws LMailException {
    addNamedRecipients(new String[] { mailAddress }, new String[] { name }, type);
  }

  public void setToMailAddress(String[] mailAddress, String[] name) throws LMailException {
    addNamedRecipients(mailAddress, name, RecipientType.TO);
  }

  public void setCcMailAddress(String[] mailAddress, String[] name) throws LMailException {
    addNamedRecipients(mailAddress, name, RecipientType.CC);
  }

  public void setBccMailAddress(String[] mailAddress, String[] name) throws LMailException {
    addNamedRecipients(mailAddress, name, RecipientType.BCC);
  }

  /**
   * setRecipients replaces every recipient of that type, so successive calls do not accumulate and
   * the last one wins. name must have at least as many entries as mailAddress, because entries are
   * paired by index.
   */
  private void addNamedRecipients(String[] mailAddress, String[] name, RecipientType type)
      throws LMailException {

    // Declared outside the try so both catch blocks can read it when building their messages.
    int i = 0;

    try {
      InternetAddress[] addresses = new InternetAddress[mailAddress.length];

      for (i = 0; i < mailAddress.length; i++) {
        addresses[i] = new InternetAddress(mailAddress[i], name[i], this.charset);
      }

      // An empty array leaves no recipients of this type; send() relies on this to clear CC and
      // BCC in test mode.
      message.setRecipients(type, addresses);
    } catch (MessagingException e) {
      LLog.lafj
          .println(LLogUtils.toDefaultLogForm(getClass().getName(), "setMailAddress(String[] mailAddress, String[] name, Message.RecipientType type)",
              "LAF_MAL_005",
              "Mail address setting error happened, check your input values : MailAddress[" + mailAddress[i]
              + "] name[" + name[i] + "]"
              + " Type[" + type + "]"
              + " : " + e));

      throw new LMailException("LAF_MAL_005", "Mail address setting error happened, check your input values : MailAddress[" + mailAddress[i]
              + "] name[" + name[i] + "]"
              + " Type[" + type + "]", e);
    } catch (UnsupportedEncodingException e) {
      LLog.lafj
          .println(LLogUtils.toDefaultLogForm(getClass().getName(), "setMailAddress(String[] mailAddress, String[] name, Message.RecipientType type)",
              "LAF_MAL_010",
              "Found encoding error, InternetAddress constructor - MailAddress[" + mailAddress[i]
              + "] name[" + name[i] + "]"
              + " Type[" + type + "]"
              + " : " + e));

      throw new LMailException("LAF_MAL_010", "Found encoding error, InternetAddress constructor - MailAddress[" + mailAddress[i]
              + "] name[" + name[i] + "]"
              + " Type[" + type + "]", e);
    }
  }

  public void setToMailAddress(String mailAddress) throws LMailException {
    addRecipient(mailAddress, RecipientType.TO);
  }

  public void setCcMailAddress(String mailAddress) throws LMailException {
    addRecipient(mailAddress, RecipientType.CC);
  }

  public void setBccMailAddress(String mailAddress) throws LMailException {
    addRecipient(mailAddress, javax.mail.Message.RecipientType.BCC);
  }

  private void addRecipient(String mailAddress, RecipientType type)
      throws LMailException {
    addRecipients(new String[] { mailAddress }, type);
  }

  public void setToMailAddress(String[] mailAddress) throws LMailException {
    addRecipients(mailAddress, RecipientType.TO);
  }

  public void setCcMailAddress(String[] mailAddress) throws LMailException {
    addRecipients(mailAddress, RecipientType.CC);
  }

  public void setBccMailAddress(String[] mailAddress) throws LMailException {
    addRecipients(mailAddress, RecipientType.BCC);
  }

  /**
   * Same replace-not-append rule as addNamedRecipients. Each string is parsed by InternetAddress,
   * and a parse failure is reported as LAF_MAL_005.
   */
  private void addRecipients(String[] mailAddress, RecipientType type)
      throws LMailException {

    int i = 0;
    try {
      InternetAddress[] addresses = new InternetAddress[mailAddress.length];
      for (i = 0; i < mailAddress.length; i++) {
        addresses[i] = new InternetAddress(mailAddress[i]);
      }

      message.setRecipients(type, addresses);

    } catch (MessagingException e) {
      LLog.lafj
          .println(LLogUtils.toDefaultLogForm(getClass().getName(), "setMailAddress(String[] mailAddress, Message.RecipientType type)",
              "LAF_MAL_005",
              "Mail address setting error happened, check your input values : MailAddress[" + mailAddress[i]
              + "]"
              + " Type[" + type + "]"
              + " : " + e));

      throw new LMailException("LAF_MAL_005", "Mail address setting error happened, check your input values : MailAddress[" + mailAddress[i]
              + "]"
              + " Type[" + type + "]", e);
    }
  }


  /**
   * Any failure during sending or during the test-mode redirect is logged and rethrown as
   * LAF_MAL_004.
   */
  public void send() throws LMailException {
    try {
      // In test mode every TO recipient is replaced by the test receivers and CC and BCC are
      // dropped, and the message keeps that change.
      if (this.testMode) {
        LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "send()", "Requested mail will be sent to TEST-RECEIVERS(TEST-MODE in laf.xml is true.)."));
        setToMailAddress(testReceivers);
        setCcMailAddress(new String[0]);
        setBccMailAddress(new String[0]);
      }

      // Transport.send saves the message changes and delivers it through the session the message
      // was created with, so the spec's host, port and authentication apply.
      Transport.send(message);
    } catch (MessagingException e) {
      LLog.lafj
          .println(LLogUtils.toDefaultLogForm(getClass().getName(), "send()", "LAF_MAL_004",
              "Mail send error happend, Transport.send Message["
              + message + "]" + " : " + e));

      throw new LMailException("LAF_MAL_004", "Mail send error happend, Transport.send Message["
              + message + "]", e);
    }
  }

  /**
   * The subject is encoded in the configured charset. The cast holds because message is always
   * created as a MimeMessage in setMimeMessage.
   */
  public void setSubject(String subject) throws LMailException {
    try {
      ((MimeMessage)message).setSubject(subject, this.charset);
    } catch (MessagingException e) {
      LLog.lafj
          .println(LLogUtils.toDefaultLogForm(getClass().getName(), "setSubject(String subject)", "LAF_MAL_001", "Mail subject setting error happend : " + e));
      throw new LMailException("LAF_MAL_001", "Mail subject setting error happend", e);
    }
  }

  /**
   * Replaces any earlier content, including a multipart set by setTextAndFile, with a single
   * plain-text body typed with plainContentType.
   */
  public void setText(String textMessage) throws LMailException {
    try {
      message.setContent(textMessage, this.plainContentType);
      // The header is set after the content and before saveChanges. Its value comes from the
      // content-type setting, which defaults to 7bit.
      message.setHeader(this.transferEncodingHeader, this.transferEncoding);
      message.saveChanges();
    } catch (MessagingException e) {
      LLog.lafj
          .println(LLogUtils.toDefaultLogForm(getClass().getName(), "setText(String textMessage)", "LAF_MAL_002", "Mail contents setting error happend : " + e));
      throw new LMailException("LAF_MAL_002", "Mail contents setting error happend", e);
    }
  }

  /**
   * Replaces any earlier content with an HTML body; LByteArrayDataSource receives the text,
   * htmlContentType and charset.
   */
  public void setHtml(String htmlMessage) throws LMailException {
    try {      

      message.setDataHandler(new DataHandler(
          new LByteArrayDataSource(htmlMessage, this.htmlContentType, this.charset)
      ));

      message.setHeader(this.transferEncodingHeader, this.transferEncoding);

      message.saveChanges();
    } catch (MessagingException e) {
      LLog.lafj
          .println(LLogUtils.toDefaultLogForm(getClass().getName(), "setHtml(String htmlMessage)", "LAF_MAL_002", "Mail contents setting error happend : " + e));
      throw new LMailException("LAF_MAL_002", "Mail contents setting error happend", e);
    }
  }

  /**
   * A null array adds no attachments. Each path becomes its own part, whose file name is the
   * path's last element, passed through MimeUtility.encodeText with the charset and the B or Q
   * encoding type. All-ASCII names come back unchanged.
   */
  private void attachFiles(MimeMultipart multipart, String[] attachementFileNames)
      throws MessagingException, UnsupportedEncodingException {

    MimeBodyPart[] attachmentParts = null;

    if (attachementFileNames == null) {
      attachmentParts = new MimeBodyPart[0];
    } else {
      attachmentParts = new MimeBodyPart[attachementFileNames.length];
    }

    for (int fc = 0; fc < attachmentParts.length; fc++) {

      attachmentParts[fc] = new MimeBodyPart();

      FileDataSource fds = new FileDataSource(attachementFileNames[fc]);

      attachmentParts[fc].setDataHandler(new DataHandler(fds));
      attachmentParts[fc].setFileName(MimeUtility.encodeText(fds.getName(), this.charset, this.encodingType));
      multipart.addBodyPart(attachmentParts[fc]);
    }

  }

  /**
   * Wraps the single path in an array and delegates to the array form.
   */
  public void setTextAndFile(String textMessage, String attachmentFileName)
      throws Exception {
    setTextAndFile(textMessage, new String[] { attachmentFileName });
  }

  /**
   * Builds a multipart whose first part is the text in the configured charset, followed by one
   * part per attachment. It then replaces the message content with it. An encodeText failure is
   * reported as LAF_MAL_011.
   */
  public void setTextAndFile(String textMessage, String[] attachementFileNames)
      throws LMailException {
    try {
      MimeBodyPart msgBodyPart = new MimeBodyPart();
      msgBodyPart.setText(textMessage, this.charset);
      MimeMultipart multipart = new MimeMultipart();
      multipart.addBodyPart(msgBodyPart);

      attachFiles(multipart, attachementFileNames);
      // The subtype is set after the parts are added and is always mixed, taken from
      // multipartSubType.
      multipart.setSubType(this.multipartSubType);

      message.setContent(multipart);

      message.saveChanges();
    } catch (MessagingException e)
    {
      LLog.lafj
      .println(LLogUtils.toDefaultLogForm(getClass().getName(), "setTextAndFile(String textMessage, String[] fileNames)",
          "LAF_MAL_002", "Mail contents setting error happend : " + e));

      throw new LMailException("LAF_MAL_002", "Mail contents setting error happend", e);
    } catch(UnsupportedEncodingException e) {
      LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "setTextAndFile(String textMessage, String[] fileNames)",
                                                    "LAF_MAL_011",
                                                    "Found encoding error, MimeUtility.encodeText - Current CHARSET_TYPE[" + this.charset
                                                  + "] ENCODING_TYPE[" + this.encodingType + "]"
                                                  + " : " + e));

      throw new LMailException("LAF_MAL_011", "Found encoding error, MimeUtility.encodeText - Current CHARSET_TYPE[" + this.charset
                                                  + "] ENCODING_TYPE[" + this.encodingType + "]" , e);
  }
  }

  /**
   * Wraps the single path in an array and delegates to the array form.
   */
  public void setHtmlAndFile(String htmlMessage, String attachmentFileName)
      throws LMailException {
    setHtmlAndFile(htmlMessage, new String[] { attachmentFileName });
  }

  /**
   * Like setTextAndFile, but the first part is HTML. Here the transfer-encoding header is set on
   * that part only, not on the whole message as setHtml does.
   */
  public void setHtmlAndFile(String htmlMessage, String[] attachementFileNames)
      throws LMailException {
    try {      
      MimeBodyPart msgBodyPart = new MimeBodyPart();
      
      msgBodyPart.setDataHandler(new DataHandler(
          new LByteArrayDataSource(htmlMessage, this.htmlContentType, this.charset)
      ));

      msgBodyPart.setHeader(this.transferEncodingHeader, this.transferEncoding);

      MimeMultipart multipart = new MimeMultipart();
      multipart.addBodyPart(msgBodyPart);

      attachFiles(multipart, attachementFileNames);
      multipart.setSubType(this.multipartSubType);

      message.setContent(multipart);

      message.saveChanges();
    } catch (MessagingException e)
    {
      LLog.lafj
      .println(LLogUtils.toDefaultLogForm(getClass().getName(), "setHtmlAndFile(String htmlMessage, String[] fileNames)",
          "LAF_MAL_002", "Mail contents setting error happend : " + e));

      throw new LMailException("LAF_MAL_002", "Mail contents setting error happend", e);
    } catch(UnsupportedEncodingException e) {
      LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "setHtmlAndFile(String htmlMessage, String[] fileNames)",
                                                    "LAF_MAL_011",
                                                    "Found encoding error, MimeUtility.encodeText - Current CHARSET_TYPE[" + this.charset
                                                  + "] ENCODING_TYPE[" + this.encodingType + "]"
                                                  + " : " + e));

      throw new LMailException("LAF_MAL_011", "Found encoding error, MimeUtility.encodeText - Current CHARSET_TYPE[" + this.charset
                                                  + "] ENCODING_TYPE[" + this.encodingType + "]" , e);
  }
  }
  
  /**
   * Reads the HTML template registered under htmlName for the current body template, fills its
   * placeholders from var and returns the result. Returns null when the file is empty.
   */
  public String loadHtml(String htmlName, LData var) throws LMailException { 
     StringBuffer templatebuf= new StringBuffer(); 

     try { 
       // With the default template and htmlName welcome, the key is
       // /configuration/laf/mail/body-template<default>/html<welcome>. Its trimmed value is a file
       // name resolved against bodyTemplateDirectory.
       String templateName= LConfiguration.getInstance().get(bodyTemplatePath + "html<" + htmlName + ">").trim(); 
       String fileName = bodyTemplateDirectory + "/" + templateName; 
       // FileReader decodes with the platform default charset, not the configured mail charset.
       BufferedReader in= new BufferedReader(new FileReader(fileName)); 
       String aline= null; 
       
       // readLine drops line terminators and "\n" is added back, so CRLF files come out with LF
       // and the last line always ends with a newline.
       while ((aline= in.readLine()) != null) { 
         templatebuf.append(aline).append("\n"); 
       }
       in.close();

       // templatebuf is never null here. Only the length test matters, so an empty file gives null
       // instead of an empty string.
       if ((templatebuf != null) && (templatebuf.length() > 0)) { 
         String resultStr= resolveTemplate(templatebuf.toString(), var); 
         
         // The resolved text is saved before it is returned, so a save failure makes the whole
         // call fail.
         if(saveResolvedHtmlFlag) {            
           saveResolvedHtml(templateName, resultStr);    
         }  
         return resultStr; 
       } else { 
         return null; 
       }
       
     } catch(Exception e) { 
         LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), 
                                                      "loadHtml(String htmlTemplate, LData var)", 
                                                      "LAF_MAL_002", 
                                                      "Mail contents setting error happend : " + e)); 
         throw new LMailException("LAF_MAL_002", "Mail contents setting error happend", e); 
     } 
  } 
  
  /**
   * Replaces every ${key} in the template with the value of that key in var. Placeholders with no
   * matching key are left as they are.
   */
  private String resolveTemplate(String htmlTemplate, LData var) { 
    String content= htmlTemplate; 
      if (var != null) { 			
		    // 이미지 사전 처리
        var.setString("imgServerIp", imgServerIp);    
			  var.setString("imgServerPort", imgServerPort);

       Object[] keys = var.keySet().toArray(); 

       for(int i = 0; i < keys.length; i++) { 
         // The key is inserted into the regex unescaped. The value passes through
         // LStringUtil.quoteReplacement before replaceAll uses it. For example, "Hello ${name}"
         // with name set to World becomes "Hello World".
         content = content.replaceAll("\\$\\{" + keys[i] + "\\}", LStringUtil.quoteReplacement(var.getString((String)keys[i])));
       }

      return content; 
    } else {
      // With no variables the template is returned untouched, placeholders included.
      return content;
    }
  }
  
  /**
   * Writes the resolved HTML to saveResolvedHtmlDir under the template's file name, replacing any
   * file already there.
   */
  private void saveResolvedHtml(String templateName, String resultStr) throws LMailException {
    if(resultStr != null) {
      FileChannel channel = null;
      ByteBuffer buffer = null;

      try {
        // The name from the template setting is reused as is, so every resolution of the same
        // template overwrites the last saved copy.
        String fullFileName = saveResolvedHtmlDir + "/" + templateName;
        FileOutputStream out = new FileOutputStream(new File(fullFileName));
        channel = out.getChannel();
        
        // getBytes uses the platform default charset, so the saved bytes can differ from the mail
        // charset.
        buffer = ByteBuffer.allocate(resultStr.getBytes().length);
        buffer.put(resultStr.getBytes());
        // The buffer is exactly full after put. clear resets the position to zero with the limit
        // at capacity, which here has the same effect as flip and exposes every byte to write.
        buffer.clear();

        channel.write(buffer);
      } catch(Exception e) {
        LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), 
                                                     "saveResolvedHtmlFile(String htmlName, String resultStr)", 
                                                     "LAF_MAL_009", 
                                                     "Resolved html file save error : " + e));
        throw new LMailException("LAF_MAL_009", "Resolved html file save error", e);
      } finally {
        // Errors while closing are only logged, so they never replace an exception already thrown
        // from the try.
        try {
          if (buffer != null) {
            buffer.clear();
          }
          if (channel != null) {
            channel.close();
          }
        } catch(IOException e) {
          LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), 
                                                       "saveResolvedHtmlFile(String htmlName, String resultStr)", 
                                                       "Resolved html file save error : " + e));
        }
      }
    }    
  }

  /**
   * Builds a mail object from the default spec and template and logs its effective configuration.
   */
  public static void main(String[] args) throws LMailException {
    LMail mailc = new LMail("default");
    mailc.printCurrentConfigInfo();
  }
}
