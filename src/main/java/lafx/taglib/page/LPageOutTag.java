/*
 * Writes one paging item into the page for a tag nested inside an enclosing LPageTag. The
 * constructor maps each accepted value attribute name to an int code. doStartTag borrows the
 * parent's navigation and page data, then prints the text chosen by getNavigationValue. Codes 1 to
 * 4 print a number from the navigation object, and codes 5 to 14 print the string that the
 * matching navigation show method returns. The value attribute must be set before doStartTag runs,
 * because the lookup reads it there.
 */
package lafx.taglib.page;

import javax.servlet.jsp.JspTagException;

import laf.application.page.LDefaultPageNavigation;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.support.collection.LData;
import laf.support.collection.LMultiData;

import lafx.taglib.LTagException;

/*******************************************************************************
 * <p> LPageOutTag <br>
 * <br>
 * 태그 사용 형식은 아래와 같다. <br>
 * 
 * 페이지의 REQUEST,UTL 처리 <br>
 * &lt;page:navigation value="showJavaScript" /&gt; <br>
 *******************************************************************************/
public class LPageOutTag extends LPageTag
{
	private static final long serialVersionUID = 6570026109676247475L;

	private LPageTag parentTag = null;

	private LDefaultPageNavigation pageNavigation = null;

	private LMultiData pageMultiData = null;

	/**
	 * Lookup table from value attribute names, such as "showIndex", to the codes below. It is
	 * filled in the constructor and read only by getNavigationValue.
	 */
	private LData keys = null;

	/**
	 * key
	 */
	private String value = null;

	/**
	 * Codes CURRENT_PAGE to ROWS (1 to 4) yield numbers, and SHOW_HIDDEN_PARAM to
	 * SHOW_SELECT_INDEX (5 to 14) yield markup strings.
	 */
	private static final int CURRENT_PAGE = 1;

	private static final int CURRENT_ROW = 2;

	private static final int PAGES = 3;

	private static final int ROWS = 4;

	private static final int SHOW_HIDDEN_PARAM = 5;

	private static final int SHOW_INDEX = 6;

	private static final int SHOW_JAVA_SCRIPT = 7;

	private static final int SHOW_MOVE_BEFORE_INDEX = 8;

	private static final int SHOW_MOVE_BEFORE_PAGE = 9;

	private static final int SHOW_MOVE_END_PAGE = 10;

	private static final int SHOW_MOVE_FIRST_PAGE = 11;

	private static final int SHOW_MOVE_NEXT_INDEX = 12;

	private static final int SHOW_MOVE_NEXT_PAGE = 13;

	private static final int SHOW_SELECT_INDEX = 14;

	/**
	 * value 속성 값과 출력 항목의 매핑을 초기화한다.
	 */
	public LPageOutTag()
	{
		if (keys == null)
		{
			synchronized (this)
			{
				if (keys == null)
				{
					// Fourteen names are registered, each with a distinct code from 1 to 14,
					// matching the names listed in the setValue comment.
					keys = new LData("PageNavigationKey");

					keys.setInt("getCurrentPage", CURRENT_PAGE);
					keys.setInt("getCurrentRow", CURRENT_ROW);
					keys.setInt("getPages", PAGES);
					keys.setInt("getRows", ROWS);
					keys.setInt("showHiddenParam", SHOW_HIDDEN_PARAM);
					keys.setInt("showIndex", SHOW_INDEX);
					keys.setInt("showJavaScript", SHOW_JAVA_SCRIPT);
					keys.setInt("showMoveBeforeIndex", SHOW_MOVE_BEFORE_INDEX);
					keys.setInt("showMoveBeforePage", SHOW_MOVE_BEFORE_PAGE);
					keys.setInt("showMoveEndPage", SHOW_MOVE_END_PAGE);
					keys.setInt("showMoveFirstPage", SHOW_MOVE_FIRST_PAGE);
					keys.setInt("showMoveNextIndex", SHOW_MOVE_NEXT_INDEX);
					keys.setInt("showMoveNextPage", SHOW_MOVE_NEXT_PAGE);
					keys.setInt("showSelectIndex", SHOW_SELECT_INDEX);
				}
			}
		}
	}

	/**
	 * @see javax.servlet.jsp.tagext.BodyTag#doStartTag()
	 */
	public int doStartTag() throws JspTagException
	{
		// The nearest enclosing LPageTag supplies the navigation and data. Without one, the
		// failure is logged and LTagException with code LAF_TLD_003 stops the tag.
		parentTag = (LPageTag) findAncestorWithClass(this, LPageTag.class);
		if (parentTag == null)
		{
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "doStartTag()", "LAF_TLD_003",
					"Tag 'pageNavigation' cannot be used without its parent tag 'page'."));
			throw new LTagException("LAF_TLD_003", "Tag 'pageNavigation' cannot be used without its parent tag 'page'.");
		}

		// Both references are read from the parent at each start, so this tag shows whatever state
		// the parent holds at that point.
		pageNavigation = parentTag.getPageNavigation();
		pageMultiData = parentTag.getPageMultiData();

		// All output is produced here, at the start tag. Returning SKIP_BODY means any body placed
		// inside this tag is never evaluated.
		printTagString(getNavigationValue());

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
	 * value 속성의 값을 설정한다. 출력할 값 getCurrentPage|getCurrentRow| getPages|getRows|showHiddenParam|showIndex|showJavaScript| showMoveBeforeIndex|showMoveBeforePage|showMoveEndPage|
	 * showMoveFirstPage|showMoveNextIndex|showMoveNextPage| showSelectIndex|
	 */
	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * value 속성의 값을 반환한다.
	 * 
	 * @see #setValue(String)
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * 페이지 처리 관련 출력 요소를 반환한다. <br>
	 * <br>
	 * 
	 * @return {@link LDefaultPageNavigation}에 정의된 출력 문장
	 */
	private String getNavigationValue()
	{
		// The value attribute is converted to its code before the null check, so the lookup runs
		// even when the method returns early.
		int key = keys.getInt(value);
		String result = null;
		int result_value = 0;

		// With no page data, every value prints as an empty string, and the navigation object is
		// never called.
		if (pageMultiData == null)
		{
			return "";
		}

		switch (key)
		{
			// Numeric cases fill result_value and leave result null, so the final step turns the
			// number into text.
			case CURRENT_PAGE:
				if (pageMultiData == null)
				{
					result = "";
					break;
				}
				result_value = pageNavigation.getCurrentPage();
			break;

			case CURRENT_ROW:
				if (pageMultiData == null)
				{
					result = "";
					break;
				}
				result_value = pageNavigation.getCurrentRow();
			break;

			case PAGES:
				if (pageMultiData == null)
				{
					result = "";
					break;
				}
				result_value = pageNavigation.getPages();
			break;

			case ROWS:
				if (pageMultiData == null)
				{
					result = "";
					break;
				}
				result_value = pageNavigation.getRows();
			break;

			// From here on, each case stores the navigation object's string directly in result.
			case SHOW_HIDDEN_PARAM:
				if (pageMultiData == null)
				{
					result = "";
					break;
				}
				result = pageNavigation.showHiddenParam();
			break;

			case SHOW_INDEX:
				if (pageMultiData == null)
				{
					result = "";
					break;
				}
				result = pageNavigation.showIndex();
			break;

			case SHOW_JAVA_SCRIPT:
				if (pageMultiData == null)
				{
					result = "";
					break;
				}
				result = pageNavigation.showJavaScript();
			break;

			case SHOW_MOVE_BEFORE_INDEX:
				if (pageMultiData == null)
				{
					result = "";
					break;
				}
				result = pageNavigation.showMoveBeforeIndex();
			break;

			case SHOW_MOVE_BEFORE_PAGE:
				if (pageMultiData == null)
				{
					result = "";
					break;
				}
				result = pageNavigation.showMoveBeforePage();
			break;

			case SHOW_MOVE_END_PAGE:
				if (pageMultiData == null)
				{
					result = "";
					break;
				}
				result = pageNavigation.showMoveEndPage();
			break;

			case SHOW_MOVE_FIRST_PAGE:
				if (pageMultiData == null)
				{
					result = "";
					break;
				}
				result = pageNavigation.showMoveFirstPage();
			break;

			case SHOW_MOVE_NEXT_INDEX:
				if (pageMultiData == null)
				{
					result = "";
					break;
				}
				result = pageNavigation.showMoveNextIndex();
			break;

			case SHOW_MOVE_NEXT_PAGE:
				if (pageMultiData == null)
				{
					result = "";
					break;
				}
				result = pageNavigation.showMoveNextPage();
			break;

			case SHOW_SELECT_INDEX:
				if (pageMultiData == null)
				{
					result = "";
					break;
				}
				result = pageNavigation.showSelectIndex();
			break;
		}

		// The number is used only when no string was set. For example, value="getPages" with 7
		// pages gives code 3, so result_value is 7 and "7" is printed. A code that matches no case
		// leaves result_value at 0, so "0" is printed.
		if (result == null)
		{
			result = String.valueOf(result_value);
		}

		return result;
	}
}
