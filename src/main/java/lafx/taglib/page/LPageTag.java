package lafx.taglib.page;

import javax.servlet.jsp.JspTagException;

import laf.application.page.LDefaultPageNavigation;
import laf.application.page.LPageConstants;
import laf.support.collection.LMultiData;

import lafx.taglib.LTag;

/*******************************************************************************
 * <p> LPageTag <br>
 * <br>
 * 페이지 처리 태그들의 부모 태그. name 속성이 가리키는 속성(page, request, session, application 순으로 찾음)에
 * 든 LCommonDao.executeQueryForPage의 결과(페이지 데이터)를 자식 태그들에게 넘긴다: 페이지 데이터 자체
 * (getPageMultiData), 그 LPageConstants.RESULT 값인 페이지의 행들(getResultMultiData), 페이지 데이터로
 * 만든 LDefaultPageNavigation(getPageNavigation). <br>
 * <br>
 * 사용 예) <br>
 * &lt;%@ taglib uri="http://lafx/taglib/page" prefix="page" %&gt; <br>
 * &lt;page:page name="result"&gt; <br>
 * &lt;page:navigation value="showJavaScript"/&gt; <br>
 * &lt;form method="post"&gt;&lt;page:navigation value="showHiddenParam"/&gt;&lt;/form&gt; <br>
 * &lt;page:sort title="이름" column="NAME"/&gt; <br>
 * &lt;page:repeator noDataFoundMessage="자료가 없습니다."&gt;\${NAME} \${AGE}&lt;br&gt;&lt;/page:repeator&gt; <br>
 * &lt;page:navigation value="showMoveBeforePage"/&gt; &lt;page:navigation value="showIndex"/&gt;
 * &lt;page:navigation value="showMoveNextPage"/&gt; <br>
 * &lt;page:data var="mPageData"/&gt; <br>
 * &lt;/page:page&gt;
 *******************************************************************************/
public class LPageTag extends LTag
{
	private static final long serialVersionUID = 1L;

	/**
	 * 결과 LMultiData를 담은 속성의 이름
	 */
	private String name = null;

	/**
	 * 자료가 없을 때 repeator가 출력할 문구
	 */
	private String noDataFoundMessage = null;

	private LDefaultPageNavigation pageNavigation = null;

	private LMultiData pageMultiData = null;

	private LMultiData resultMultiData = null;

	public LPageTag()
	{
		super();
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspTagException
	{
		LMultiData result = (LMultiData) pageContext.findAttribute(name);
		// 결과가 없으면 세 값 모두 null 이다 (자식 태그들은 페이지 출력을 하지 않고, sort 는 제목만 출력한다).
		pageMultiData = result;
		resultMultiData = (result == null) ? null : (LMultiData) result.get(LPageConstants.RESULT, 0);
		pageNavigation = (result == null) ? null : new LDefaultPageNavigation(result);
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspTagException
	{
		return EVAL_PAGE;
	}

	/**
	 * tag 객체의 멤버를 초기화한다.
	 */
	public void release()
	{
		super.release();
		name = null;
		noDataFoundMessage = null;
		pageNavigation = null;
		pageMultiData = null;
		resultMultiData = null;
	}

	public LDefaultPageNavigation getPageNavigation()
	{
		return pageNavigation;
	}

	public LMultiData getPageMultiData()
	{
		return pageMultiData;
	}

	public LMultiData getResultMultiData()
	{
		return resultMultiData;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setNoDataFoundMessage(String noDataFoundMessage)
	{
		this.noDataFoundMessage = noDataFoundMessage;
	}

	public String getNoDataFoundMessage()
	{
		return noDataFoundMessage;
	}
}
