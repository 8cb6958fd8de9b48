package laf.support.mail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * 문자열 본문(HTML 등)을 주어진 charset의 바이트로 내보내는 메일용 DataSource.
 */
public class LByteArrayDataSource implements DataSource {

    private String data;

    private String type;

    private String charset;

    /**
     * @param data 본문
     * @param type Content-Type (예: text/html;charset=euc-kr)
     * @param charset 본문을 바이트로 바꿀 charset
     */
    public LByteArrayDataSource(String data, String type, String charset) {
        this.data = data;
        this.type = type;
        this.charset = charset;
    }

    public InputStream getInputStream() throws IOException {
        return new ByteArrayInputStream(data.getBytes(charset));
    }

    public OutputStream getOutputStream() throws IOException {
        throw new IOException("LByteArrayDataSource is read only");
    }

    public String getContentType() {
        return type;
    }

    public String getName() {
        return "LByteArrayDataSource";
    }
}
