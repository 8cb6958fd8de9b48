package lafx.taglib.page;

import javax.servlet.jsp.JspTagException;

import laf.application.page.LDefaultPageNavigation;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.support.collection.LMultiData;

import lafx.taglib.LTagException;

/*******************************************************************************
 * <p>
 * LPageRepeatorTag
 * <br><br>
 * 태그 사용 형식은 아래와 같다. 
 * <br><br>
 * 반복 테그를 수행 <br>
 * &lt;pageRepeator&gt; <br> 
 * &lt;![CDATA[이곳에 사용할 쿼리 및 처리 로직 기록]]&gt; <br>
 * &lt;/pageRepeator&gt;
 * <br>
 * 사용 예) <br>
 * 전체 사용예는 {@link LPageTag}를 참고!!! <br>
 * &lt;page:repeator&gt; <br>
 *    총 레코드수:&lt;laf:multiData name="mPageData" type="int" index="1"/&gt; <br>
 *    페이지 번호:&lt;laf:multiData name="mPageData" type="int" index="2"/&gt; <br>
 *    페이지 개수:&lt;laf:multiData name="mPageData" type="int" index="3"/&gt; <br>
 *    이름:&lt;laf:multiData name="mPageData" type="String" index="4"/&gt; <br>
 *    주소:&lt;laf:multiData name="mPageData" type="String" index="5"/&gt; <br>
 *    회사명:&lt;laf:multiData name="mPageData" type="String" index="6"/&gt; <br>
 *    부서명:&lt;laf:multiData name="mPageData" type="String" index="7"/&gt; <br>
 *    직급:&lt;laf:multiData name="mPageData" type="String" index="8"/&gt; <br>
 *    이메일:&lt;laf:multiData name="mPageData" type="String" index="9"/&gt; <br>
 *    전화번호:&lt;laf:multiData name="mPageData" type="String" index="10"/&gt; <br>
 *    생년월일:&lt;laf:multiData name="mPageData" type="String" index="11"/&gt; <br>
 *    <![CDATA[<br>]]> <br>
 * &lt;/page:repeator&gt; <br>
 *******************************************************************************/
public class LPageRepeatorTag extends LPageTag
{
	private static final long serialVersionUID = -7371287943965510860L;
    private LPageTag                parentTag           = null;
    /**
     * LPageNavigation 객체
     */
    private LDefaultPageNavigation  pageNavigation      = null;
    /**
     * 페이지 출력이용 LMultiData 객체
     */
    private LMultiData              pageMultiData       = null;
    /**
     * 페이지 출력결과 LMultiData 객체
     */
    private LMultiData              resultMultiData     = null;
    
    /**
     * LPageRepeatorTag 객체를 반환한다. 
     * <br><br>
     */
    public LPageRepeatorTag()
    {
        super();
    }
    
    /**
     * @see javax.servlet.jsp.tagext.BodyTag#doStartTag() 	
     */
    public int doStartTag() throws JspTagException 
    {
        // An enclosing LPageTag is required. Without one, LAF_TLD_003 is logged and the tag
        // throws.
        parentTag = (LPageTag) findAncestorWithClass(this, LPageTag.class);
        if (parentTag == null) 
        {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "doStartTag()", "LAF_TLD_003", "Tag 'pageRepeator' cannot be used without its parent tag 'page'."));
            throw new LTagException("LAF_TLD_003", "Tag 'pageRepeator' cannot be used without its parent tag 'page'.");
        }
        
        pageNavigation  = parentTag.getPageNavigation();
        pageMultiData   = parentTag.getPageMultiData();
        resultMultiData = parentTag.getResultMultiData();
        
        // Without page data the body is skipped and nothing is printed.
        if (pageMultiData == null)
        {
            return SKIP_BODY;
        }
        
        // With zero rows the no-data message is printed instead of the body, and state is reset
        // before returning.
        if (pageNavigation.getRows() == 0)
        {
            printTagString(getNoDataFoundMessage());
            release();
            return SKIP_BODY;
        }
        
        // The body is buffered. doAfterBody renders it as a template against resultMultiData, and
        // its return value decides, per the BodyTag contract, whether the body is evaluated again.
        return EVAL_BODY_TAG;
    }
    
    /**
     * @see javax.servlet.jsp.tagext.BodyTag#doAfterBody()
     */
    public int doAfterBody() throws JspTagException 
    {
    	return printTagBodyWithTemplate(resultMultiData);
    }
    
    /**
     * @see javax.servlet.jsp.tagext.Tag#doEndTag()
     */
    public int doEndTag() throws JspTagException
    {
        // release() runs here and on the zero-row path so loopIndex is 0 when the container reuses
        // this handler.
        release();
        return EVAL_PAGE;
    }

    /**
     * tag 객체의 멤버를 초기화한다.
     * <br><br>
     *
     * @see javax.servlet.jsp.tagext.Tag#release()
     */
    public void release()
    {
        super.release();
        // loopIndex is inherited and is reset after the parent's members are cleared.
        loopIndex = 0;
    }
}
