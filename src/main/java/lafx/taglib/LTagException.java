package lafx.taglib;

import javax.servlet.jsp.JspTagException;

/**
 * 태그 처리 중 발생한 예외. 메시지와 함께 오류 코드(LAF_TLD_000)를 가진다.
 */
public class LTagException extends JspTagException {

    private static final long serialVersionUID = 1L;

    /**
     * 오류 코드
     */
    private String code;

    public LTagException(String code, String message) {
        super(message);
        this.code = code;
    }

    public LTagException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    /**
     * 오류 코드를 반환한다.
     */
    public String getCode() {
        return code;
    }

    public String toString() {
        return super.toString() + " [" + code + "]";
    }
}
