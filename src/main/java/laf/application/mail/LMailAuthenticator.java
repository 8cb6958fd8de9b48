/*
 * Supplies a fixed id and password to JavaMail, which calls getPasswordAuthentication when an SMTP
 * session needs to authenticate.
 */
package laf.application.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * SMTP 인증에 쓰일 아이디와 비밀번호를 javamail에 넘겨준다.
 */
public class LMailAuthenticator extends Authenticator {

    private String id;

    private String password;

    public LMailAuthenticator(String id, String password) {
        this.id = id;
        this.password = password;
    }

    /**
     * Builds a new PasswordAuthentication from the stored values on each call.
     */
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(id, password);
    }
}
