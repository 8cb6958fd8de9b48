package lafx.taglib;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import laf.support.collection.LMultiData;

/**
 * 태그의 공통 상위 클래스. 문자열 출력과 몸체(body)를 템플릿으로 한 반복 출력을 제공한다.
 */
public class LTag extends BodyTagSupport {

    private static final long serialVersionUID = 1L;

    /**
     * printTagBodyWithTemplate가 출력할 다음 행의 번호 (0부터)
     */
    protected int loopIndex = 0;

    /**
     * 문자열을 페이지에 출력한다. null은 출력하지 않는다.
     */
    protected void printTagString(String text) throws JspTagException {
        if (text == null) {
            return;
        }
        try {
            pageContext.getOut().print(text);
        } catch (IOException e) {
            throw new LTagException("LAF_TLD_001", "Tag output could not be written.", e);
        }
    }

    /**
     * 평가된 몸체를 템플릿으로 하여 data의 loopIndex 행을 출력하고 다음 행으로 넘어간다. <br>
     * 몸체의 ${키}는 그 행에서 같은 키의 값으로 바뀐다 (null은 빈 문자열). JSP 페이지에서는 JSP가 EL로
     * 처리하지 않도록 \${키}로 쓴다. <br>
     * doAfterBody에서 부르며, 남은 행이 있으면 EVAL_BODY_AGAIN, 없으면 SKIP_BODY를 반환한다.
     */
    protected int printTagBodyWithTemplate(LMultiData data) throws JspTagException {
        BodyContent body = getBodyContent();
        String text = body.getString();
        body.clearBody();
        int rows = data.getDataCount();
        if (loopIndex >= rows) {
            return SKIP_BODY;
        }
        for (Iterator keys = data.keySet().iterator(); keys.hasNext();) {
            Object key = keys.next();
            String value = data.getString(key, loopIndex);
            text = text.replace("${" + key + "}", value == null ? "" : value);
        }
        try {
            body.getEnclosingWriter().print(text);
        } catch (IOException e) {
            throw new LTagException("LAF_TLD_001", "Tag output could not be written.", e);
        }
        loopIndex++;
        return loopIndex < rows ? EVAL_BODY_AGAIN : SKIP_BODY;
    }
}
