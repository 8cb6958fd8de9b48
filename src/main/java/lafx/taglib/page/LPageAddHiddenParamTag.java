package lafx.taglib.page;

import javax.servlet.jsp.JspTagException;

import laf.application.page.LPageConstants;

import lafx.taglib.LTag;

/*******************************************************************************
 * <p> LPageAddHiddenParamTag <br>
 * <br>
 * 태그 사용 형식은 아래와 같다. <br>
 * &lt;page:addHiddenParam /&gt;
 *******************************************************************************/
public class LPageAddHiddenParamTag extends LTag
{
	/**
	 * LPageAddHiddenParamTag 객체를 반환한다. <br>
	 * <br>
	 */
	public LPageAddHiddenParamTag()
	{
		super();
	}

	/**
	 * tag 객체의 멤버를 초기화한다. <br>
	 * <br>
	 * 
	 * @see javax.servlet.jsp.tagext.Tag#release()
	 */
	public void release()
	{
		super.release();
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspTagException
	{
		return SKIP_BODY;
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspTagException
	{
		String target_row = pageContext.getRequest().getParameter(LPageConstants.TARGET_ROW);
		String order_by = pageContext.getRequest().getParameter(LPageConstants.LAFJ_ORDER_BY);

		// Missing parameters become empty strings, so both hidden inputs are always written and
		// escapeAttribute never receives null.
		if (target_row == null)
		{
			target_row = "";
		}
		if (order_by == null)
		{
			order_by = "";
		}

		StringBuffer buffer = new StringBuffer("\n\n");

		buffer.append("\n<!-- LPAGE Hidden Parameters Start -->\n");
		// The value attribute is single-quoted, so escaping the apostrophe keeps a request value
		// inside it. For example, a'b is written as a&#39;b.
		buffer.append("\n<input type=hidden name='").append(LPageConstants.TARGET_ROW).append("' value='").append(escapeAttribute(target_row))
				.append("'>");
		buffer.append("\n<input type=hidden name='").append(LPageConstants.LAFJ_ORDER_BY).append("' value='").append(escapeAttribute(order_by))
				.append("'>");
		buffer.append("\n\n<!-- LPAGE Hidden Parameters End -->\n");

		printTagString(buffer.toString());

		return EVAL_PAGE;
	}

	/**
	 * 요청 파라미터 값을 HTML 속성 값으로 안전하게 출력할 수 있도록 변환한다.
	 */
	private static String escapeAttribute(String text)
	{
		// Each input character is mapped exactly once in a single pass, so entities already
		// appended are not escaped again. For example, "a&b" becomes "a&amp;b".
		StringBuffer escaped = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			switch (ch)
			{
				case '&':
					escaped.append("&amp;");
				break;
				case '<':
					escaped.append("&lt;");
				break;
				case '>':
					escaped.append("&gt;");
				break;
				case '\'':
					escaped.append("&#39;");
				break;
				case '"':
					escaped.append("&quot;");
				break;
				default:
					escaped.append(ch);
				break;
			}
		}
		return escaped.toString();
	}

}
