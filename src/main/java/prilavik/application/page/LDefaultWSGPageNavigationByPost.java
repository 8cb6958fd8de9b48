/*
 * Renders the HTML pieces of a paged list that moves between pages by form POST. The pieces are a
 * script block (goPage, goOrderByPage, changePage), hidden inputs that carry the current request
 * fields, and page links, a page select and sort headers that call those functions with a target
 * start row. The script finds its form through the hidden input whose id is TARGET_ROW, so
 * showJavaScript needs showHiddenParam's output inside the same form. Page, row and index numbers
 * come from the superclass getters and LPageNavigationUtility. Each link decoration is an image or
 * plain text, chosen from configuration under a prefix that setSpec derives from the spec; both
 * constructors call setSpec before any rendering.
 */
package prilavik.application.page;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import laf.application.page.LAbstractPageNavigation;
import laf.application.page.LPageConstants;
import laf.application.page.LPageNavigationUtility;
import laf.core.config.LConfiguration;
import laf.core.config.LConfigurationException;
import laf.support.collection.LMultiData;

/**
 * WSG Page Navigation Extension 입니다. 
 */
public class LDefaultWSGPageNavigationByPost extends LAbstractPageNavigation {
    /**
     * Derived from spec in setSpec and put in front of every key that imageOrText looks up.
     */
    private String configPrefix = null;
    private String spec = null;
	/**
	 * Request data: showHiddenParam walks all its entries, while showSortField and the first
	 * constructor read row 0.
	 */
	private LMultiData data;
	
	/**
	 * Takes the spec from the PAGE_SPEC field of the first row, so data must hold at least one
	 * row.
	 */
	public LDefaultWSGPageNavigationByPost(LMultiData data) {
		super(data);
		this.data = data;
		setSpec(data.getLData(0).getString(LPageConstants.PAGE_SPEC));
	}

	public LDefaultWSGPageNavigationByPost(LMultiData data, String spec) {
		super(data);
		this.data = data;
		setSpec(spec);
	}

	/**
	 * Each function writes a start row into the TARGET_ROW field and submits the form.
	 * goOrderByPage also sets the order-by field, and changePage takes the row from the selected
	 * option's value.
	 */
	public String showJavaScript() {
		return new StringBuffer("\n<!-- START OF LPAGE JAVASCRIPT -->")
			.append("\n<script type=\"text/javascript\" language=\"javascript\">")
			.append("\n// <![CDATA[")
			.append("\n  function goPage(row) {")
			.append("\n    var pageForm = document.getElementById(\"").append(LPageConstants.TARGET_ROW).append("\").form;")
			.append("\n    pageForm.").append(LPageConstants.TARGET_ROW).append(".value = row;")
			.append("\n    pageForm.submit();")	
			.append("\n  }")	
			.append("\n  function goOrderByPage(row, orderBy) {")
			.append("\n    var pageForm = document.getElementById(\"").append(LPageConstants.TARGET_ROW).append("\").form;")
			.append("\n    pageForm.").append(LPageConstants.TARGET_ROW).append(".value = row;")
			.append("\n    pageForm.").append(LPageConstants.LAFJ_ORDER_BY).append(".value = orderBy;")	
			.append("\n    pageForm.submit();")	
			.append("\n  }")	
			.append("\n  function changePage(sel) {")
			.append("\n    var pageForm = sel.form;")
			.append("\n    pageForm.").append(LPageConstants.TARGET_ROW).append(".value = sel.value;")
			.append("\n    pageForm.submit();")	
			.append("\n  }")	
			.append("\n// ]]>")
			.append("\n</script>")
			.append("\n<!-- END OF LPAGE JAVASCRIPT -->")
			.toString();
	}
	
	/**
	 * Re-emits request fields as hidden inputs so that they survive the page POST. Only entries
	 * whose value is an ArrayList are written, and only their String elements, each trimmed and
	 * escaped. A field "q" holding ["a ", "b"] yields two inputs, value="a" and value="b".
	 * TARGET_ROW and ORDER_BY are held back and written once at the end, so each appears exactly
	 * once.
	 */
	public String showHiddenParam() {
		StringBuffer buff = new StringBuffer("\n<!-- START OF LPAGE HIDDEN PARAMETER -->");

		String orderBy = "";
		
		Set entries = data.entrySet();
		for (Iterator iter = entries.iterator(); iter.hasNext();) {
			Object obj = iter
				.next();
			java.util.Map.Entry entry = (Map.Entry) obj;
			obj = entry.getValue();
			if(obj instanceof ArrayList) {
				ArrayList values = (ArrayList) obj;
				String field = (String) entry.getKey();
				if(LPageConstants.LAFJ_ORDER_BY.equals(field)) {
					// Only the first order-by value is kept; later values are dropped.
					orderBy = ((String) values.get(0)).trim();
				} else if(!LPageConstants.TARGET_ROW.equals(field)) {
					for(int i = 0; i < values.size(); i++) {
						obj = values.get(i);
						if (obj instanceof String) {
							buff.append("\n<input type=\"hidden\" name=\"")
								.append(escapeHtml(field)).append("\" value=\"")
								.append(escapeHtml(((String) obj).trim()))
								.append("\" />");
						}
					}
				}
			}
		}
		// The script looks up this id; its empty value is filled in by the script before submit.
		buff.append("\n<input type=\"hidden\" id=\"").append(LPageConstants.TARGET_ROW).append("\" name=\"")
			.append(LPageConstants.TARGET_ROW).append("\" value=\"\" />")
			.append("\n<input type=\"hidden\" name=\"")
			.append(LPageConstants.LAFJ_ORDER_BY).append("\" value=\"")
			.append(escapeHtml(orderBy)).append("\" />")
			.append("\n<!-- END OF LPAGE HIDDEN PARAMETER -->");
		return buff.toString();
	}

	// HTML 속성 값에 넣을 수 있도록 특수 문자를 엔티티로 바꿉니다.
	private String escapeHtml(String value) {
		// Null stays null. Each character is mapped once, so an input of "&lt;" comes out as
		// "&amp;lt;".
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Builds one option per page from 1 to getPages(). Each option's value is that page's first
	 * row, not the page number, so changePage can copy it straight into TARGET_ROW. With zero
	 * pages the select is empty.
	 */
	public String showSelectIndex() {
		StringBuffer buff = new StringBuffer();
		int currentPage = getCurrentPage();
		buff.append("<select onchange=\"changePage(this)\">");
		for (int i = 1; i <= getPages(); i++) {
			int startRow = LPageNavigationUtility.getFirstRowOfPage(i, getNumberOfRowsOfPage());
			buff.append("<option value=\"").append(startRow).append("\"");
			if (i == currentPage) {
				buff.append(" selected");
			}
			buff.append(">").append(i).append("</option>");
		}
		buff.append("</select>");
		return buff.toString();
	}

	/**
	 * Cycles none, then asc, then desc, then back to none, by comparing the exact string "order by
	 * <field> asc|desc" with row 0's ORDER_BY. For field "name" with orderBy "order by name asc",
	 * it shows the asc marker and links to "order by name desc". Every click returns to row 1.
	 */
	public String showSortField(String fieldName, String field) {
		StringBuffer sb = new StringBuffer();
		String orderBy = data.getLData(0).getString(LPageConstants.LAFJ_ORDER_BY);
		if(new StringBuffer("order by ").append(field).append(" desc").toString().equals(orderBy)) {
			sb.append(imageOrText("order-by-desc", "내림차순으로 정렬", "▼&nbsp;"))
				.append("<a href=\"#\" onclick=\"goOrderByPage(1,''); return false;\" title=\"정렬하지 않음\">")
				.append(fieldName).append("</a>");
		} else if(new StringBuffer("order by ").append(field).append(" asc").toString().equals(orderBy)) {
			sb.append(imageOrText("order-by-asc", "오름차순으로 정렬", "▲&nbsp;"))
				.append("<a href=\"#\" onclick=\"goOrderByPage(1,'order by ").append(field).append(" desc'); return false;\" title=\"내림차순으로 정렬\">")
				.append(fieldName).append("</a>");
		} else {
			sb.append(imageOrText("order-by-none", "정렬하지 않음", ""))
				.append("<a href=\"#\" onclick=\"goOrderByPage(1,'order by ").append(field).append(" asc'); return false;\" title=\"오름차순으로 정렬\">")
				.append(fieldName).append("</a>");
		}
		return sb.toString();
	}

	/**
	 * Omitted on page 1; the link passes row 1 directly.
	 */
	public String showMoveFirstPage() {
		String result = "";
		if (getCurrentPage() > 1) {
			result = pageLink(1, "첫 페이지로 이동", "move-first-page", "[첫 페이지]");
		}
		return result;
	}

	/**
	 * Links to the first row of the last page; omitted once the current page is at or past the
	 * last page.
	 */
	public String showMoveEndPage() {
		String result = "";
		int maxPage = getPages();
		if (getCurrentPage() < maxPage) {
			result = pageLink(pageFirstRow(maxPage), "끝 페이지로 이동", "move-end-page", "[끝 페이지]");
		}
		return result;
	}

	/**
	 * An index is a group of getNumberOfPagesOfIndex pages. The link jumps to the first row of the
	 * previous group's first page and is hidden while on the first index.
	 */
	public String showMoveBeforeIndex() {
		String result = "";
		int beforIndex = getCurrentIndex() - 1;
		if (beforIndex > 0) {
			result = pageLink(pageFirstRow(indexFirstPage(beforIndex)), "이전 인덱스로 이동", "move-before-index", "[이전 인덱스]");
		}
		return result;
	}

	/**
	 * Hidden when the current index is already the last one (getIndexes()).
	 */
	public String showMoveNextIndex() {
		String result = "";
		int nextIndex = getCurrentIndex() + 1;
		if (nextIndex <= getIndexes()) {
			result = pageLink(pageFirstRow(indexFirstPage(nextIndex)), "다음 인덱스로 이동", "move-next-index", "[다음 인덱스]");
		}
		return result;
	}

	public String showMoveBeforePage() {
		String result = "";
		int beforPage = getCurrentPage() - 1;
		if (beforPage > 0) {
			result = pageLink(pageFirstRow(beforPage), "이전 페이지로 이동", "move-before-page", "[이전 페이지]");
		}
		return result;
	}

	public String showMoveNextPage() {
		String result = "";
		int nextPage = getCurrentPage() + 1;
		if (nextPage <= getPages()) {
			result = pageLink(pageFirstRow(nextPage), "다음 페이지로 이동", "move-next-page", "[다음 페이지]");
		}
		return result;
	}
	
 	/**
 	 * Lists the pages of the current index: from its first page up to, but not including, the next
 	 * index's first page. If indexFirstPage gives 11 and 21 while there are 15 pages, last becomes
 	 * 16 and pages 11 to 15 are shown. The current page is plain text; every other page is a
 	 * goPage link.
 	 */
 	public String showIndex() {
 		StringBuffer sb = new StringBuffer();
 		String delim = imageOrText("index-separator", "", " | ");
 		int currentPage = getCurrentPage();
 		int first = indexFirstPage(getCurrentIndex());
 		int last = indexFirstPage(getCurrentIndex() + 1);
 		if(last > getPages()) {
 			last = getPages() + 1;
 		}
 		for(int i = first; i < last; i++) {
 			// The separator goes only between entries, never before the first.
 			if(i != first) {
 				sb.append(delim);
 			}
 			if(i == currentPage) {
 				sb.append(i);
 			} else {
 				sb.append("<a href=\"#\" onclick=\"goPage('")
 					.append(pageFirstRow(i)).append("'); return false;\" title=\"")
 					.append(i).append(" 페이지로 이동\">")
 					.append(i).append("</a>");
 			}
 		}
 		return sb.toString();
	}

	private int indexFirstPage(int index) {
		return LPageNavigationUtility.getFirstPageOfIndex(index, getNumberOfPagesOfIndex());
	}

	private int pageFirstRow(int page) {
		return LPageNavigationUtility.getFirstRowOfPage(page, getNumberOfRowsOfPage());
	}
	
	/**
	 * The title is used both as the link tooltip and as the image alt text.
	 */
	private String pageLink(int startRow, String title, String key, String text) {
		StringBuffer sb = new StringBuffer();
		sb.append("<a href=\"#\" onclick=\"goPage('")
			.append(startRow).append("'); return false;\" title=\"")
			.append(title).append("\">").append(imageOrText(key, title, text)).append("</a>");
			
		return sb.toString();
	}

	private String imageOrText(String key, String alt, String text) {
		// Looks up the image path under configPrefix + key. A configuration exception or a blank
		// value falls back to text.
		key = configPrefix + key;

		LConfiguration conf = null;
		String imgSrc = null;
		try {
			conf = LConfiguration.getInstance();
			imgSrc = conf.get(key).trim();
		} catch (LConfigurationException ce) {
			imgSrc = "";
		}
		if(imgSrc.length() == 0) {
			return text;
		} else {
			return new StringBuffer("<img src=\"").append(imgSrc).append("\" alt=\"").append(alt).append("\" />").toString();
		}
	}
	
	/**
	 * Also resets the configuration prefix. Spec "x" gives
	 * "/configuration/resource<page>/image<x>/", and imageOrText appends a key such as
	 * "move-next-page" to it.
	 */
	public void setSpec(String spec) {
		this.spec = spec;
		this.configPrefix = new StringBuffer("/configuration/resource<page>/image<")
			.append(spec).append(">/").toString();
	}

	public String getSpec() {
		return spec;
	}
}
