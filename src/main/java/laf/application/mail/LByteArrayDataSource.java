package laf.application.mail;

/**
 * 문자열 본문을 주어진 charset의 바이트로 내보내는 메일용 DataSource.
 * 
 * @see laf.support.mail.LByteArrayDataSource
 */
public class LByteArrayDataSource extends laf.support.mail.LByteArrayDataSource {

    public LByteArrayDataSource(String data, String type, String charset) {
        super(data, type, charset);
    }
}
