package lafx.taglib.page;

import javax.servlet.jsp.JspTagException;

import laf.application.page.LDefaultPageNavigation;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.support.collection.LMultiData;

import lafx.taglib.LTagException;

/*******************************************************************************
 * <p> LPageDataTag <br>
 * <br>
 * 태그 사용 형식은 아래와 같다. <br>
 * 
 * 반복 테그를 수행 <br>
 * 반복 출력결과는 LMultiDate에 저장되고 배열의 이름은 var속성에 의해 결정된다. <br>
 * &lt;pageRepeator var="mPageData"&gt; &lt;/pageRepeator&gt;
 *******************************************************************************/
public class LPageDataTag extends LPageTag
{
	private static final long serialVersionUID = -7371287943965510860L;

	private LPageTag parentTag = null;

	/**
	 * LPageNavigation 객체
	 */
	private LDefaultPageNavigation pageNavigation = null;

	/**
	 * 페이지 출력이용 LMultiData 객체
	 */
	private LMultiData pageMultiData = null;

	/**
	 * 페이지 출력결과 LMultiData 객체
	 */
	private LMultiData resultMultiData = null;

	/**
	 * getter/setter
	 */
	private String var = "mPageData";

	/**
	 * LPageDataTag 객체를 반환한다. <br>
	 * <br>
	 */
	public LPageDataTag()
	{
		super();
	}

	/**
	 * 
	 * @see javax.servlet.jsp.tagext.BodyTag#doStartTag() 
	 */
	public int doStartTag() throws JspTagException
	{
		// An enclosing LPageTag is required. Without one, LAF_TLD_003 is logged and the tag
		// throws.
		parentTag = (LPageTag) findAncestorWithClass(this, LPageTag.class);
		if (parentTag == null)
		{
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "doStartTag()", "LAF_TLD_003",
					"Tag 'pageRepeator' cannot be used without its parent tag 'page'."));
			throw new LTagException("LAF_TLD_003", "Tag 'pageRepeator' cannot be used without its parent tag 'page'.");
		}

		pageNavigation = parentTag.getPageNavigation();
		pageMultiData = parentTag.getPageMultiData();
		resultMultiData = parentTag.getResultMultiData();

		// Without page data the tag writes nothing and sets no request attribute.
		if (pageMultiData == null)
		{
			return SKIP_BODY;
		}

		// With zero rows the members are reset through release() and the var attribute is not set
		// for this request.
		if (pageNavigation.getRows() == 0)
		{
			release();
			return SKIP_BODY;
		}

		// Exposes the parent's result data under the var name, "mPageData" by default, to later
		// tags in the same request. The body is always skipped.
		pageContext.getRequest().setAttribute(getVar(), resultMultiData);

		return SKIP_BODY;
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspTagException
	{
		return EVAL_PAGE;
	}

	/**
	 * var 속성의 값을 설정한다.
	 * 페이지 구간의 데이타를 출력할 Multi Data의 변수명
	 */
	public void setVar(String name)
	{
		var = name;
	}

	/**
	 * var 속성의 값을 반환한다.
	 * 
	 * @see #setVar(String)
	 */
	public String getVar()
	{
		return var;
	}

}
