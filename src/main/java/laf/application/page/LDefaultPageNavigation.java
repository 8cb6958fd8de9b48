/*
 * Renders page-navigation HTML from the page data of a paged query. The constructor reads the sort
 * clause and the image spec from row 0, and the inherited page and index numbers decide which
 * links appear. Every link and select option comes from href, which rebuilds the query string from
 * conditions() each time and adds LAFJ_ORDER_BY and the first row of the chosen page. A click
 * therefore repeats the search with the same conditions. For each link, imageOrText chooses a
 * configured image or the plain text.
 */
package laf.application.page;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import laf.core.config.LConfiguration;
import laf.core.config.LConfigurationException;
import laf.support.collection.LData;
import laf.support.collection.LMultiData;

/**
 * JSP 태그(lafx.taglib.page)가 쓰는 기본 페이지 이동. 각 링크는 GET 링크로, 쿼리 문자열에 페이지 데이터
 * 0번 행의 문자열 값들(조건, ROWS_OF_PAGE, PAGE_SPEC 등), 정렬 절(LAFJ_ORDER_BY)과 이동할 페이지의 첫
 * 행(TARGET_ROW)을 가진다. 링크 그림은 /configuration/resource&lt;page&gt;/image&lt;PAGE_SPEC 값&gt;/&lt;이름&gt;
 * 설정이 있으면 그 그림, 없으면 글자이다.
 */
public class LDefaultPageNavigation extends LAbstractPageNavigation {

	private LMultiData pageData;

	private String orderBy;

	private String spec;

	public LDefaultPageNavigation(LMultiData pageData) {
		super(pageData);
		this.pageData = pageData;
		LData values = pageData.getLData(0);
		// An absent sort clause becomes "", so the equals tests in showSortField and the encoded
		// href value never see null.
		this.orderBy = values.getString(LPageConstants.LAFJ_ORDER_BY) == null ? ""
			: values.getString(LPageConstants.LAFJ_ORDER_BY).trim();
		// Used only inside the configuration key built in imageOrText.
		this.spec = values.getString(LPageConstants.PAGE_SPEC);
	}

	/** 선택 상자(showSelectIndex)가 쓰는 함수 */
	public String showJavaScript() {
		return "\n<script type=\"text/javascript\">\n  function lafjChangePage(sel) { location.href = sel.value; }\n</script>";
	}

	/** 조건 값과 정렬 절을 hidden 입력으로 쓴다 (TARGET_ROW 는 빈 값: 새 검색은 첫 페이지부터). */
	public String showHiddenParam() {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = conditions().iterator(); it.hasNext();) {
			String[] pair = (String[]) it.next();
			sb.append(hidden(pair[0], pair[1]));
		}
		// TARGET_ROW is written empty, so a submitted form falls back to row 1 through the default
		// in getNumber. The current sort clause is carried along.
		return sb.append(hidden(LPageConstants.TARGET_ROW, "")).append(hidden(LPageConstants.LAFJ_ORDER_BY, orderBy)).toString();
	}

	/** 현재 인덱스의 페이지 번호들. 현재 페이지는 링크 없는 글자이다. */
	public String showIndex() {
		// Example: with 10 pages per index and current page 13, the current index is 2, so first
		// is 11 and last is min(20, pages). With 15 pages in total, last is 15.
		int first = LPageNavigationUtility.getFirstPageOfIndex(getCurrentIndex(), getNumberOfPagesOfIndex());
		int last = Math.min(first + getNumberOfPagesOfIndex() - 1, getPages());
		StringBuffer sb = new StringBuffer();
		for (int page = first; page <= last; page++) {
			if (page > first) {
				// The separator goes between numbers only, never before the first.
				sb.append(imageOrText("index-separator", "", " | "));
			}
			sb.append(page == getCurrentPage() ? String.valueOf(page)
				: link(page, orderBy, String.valueOf(page), page + " 페이지로 이동"));
		}
		return sb.toString();
	}

	/** 모든 페이지의 선택 상자. 값은 그 페이지의 링크이다. */
	public String showSelectIndex() {
		StringBuffer sb = new StringBuffer("<select onchange=\"lafjChangePage(this)\">");
		// With no rows getPages is 0, so the loop adds no options and an empty select is returned.
		for (int page = 1; page <= getPages(); page++) {
			sb.append("<option value=\"").append(href(page, orderBy)).append('"')
				.append(page == getCurrentPage() ? " selected" : "").append('>').append(page).append("</option>");
		}
		return sb.append("</select>").toString();
	}

	/**
	 * 정렬 링크. 누를 때마다 정렬 없음, 오름차순, 내림차순, 정렬 없음 순으로 바뀌고 첫 페이지로 간다.
	 * 
	 * @param fieldName 보일 제목
	 * @param field 정렬 절에 넣을 컬럼
	 */
	public String showSortField(String fieldName, String field) {
		String asc = "order by " + field + " asc";
		String desc = "order by " + field + " desc";
		// Only the exact strings built from field match, so a clause such as "order by NAME asc,
		// ID" counts as unsorted. Each click moves along none, asc, desc, none, and every sort
		// link targets page 1.
		if (desc.equals(orderBy)) {
			return imageOrText("order-by-desc", "내림차순으로 정렬", "▼&nbsp;") + link(1, "", fieldName, "정렬하지 않음");
		} else if (asc.equals(orderBy)) {
			return imageOrText("order-by-asc", "오름차순으로 정렬", "▲&nbsp;") + link(1, desc, fieldName, "내림차순으로 정렬");
		}
		return imageOrText("order-by-none", "정렬하지 않음", "") + link(1, asc, fieldName, "오름차순으로 정렬");
	}

	public String showMoveFirstPage() {
		// Each move method returns "" when its target does not exist; for example, on page 1 the
		// first-page and previous-page links are not shown.
		return getCurrentPage() > 1 ? move(1, "move-first-page", "첫 페이지로 이동", "[첫 페이지]") : "";
	}

	public String showMoveEndPage() {
		return getCurrentPage() < getPages() ? move(getPages(), "move-end-page", "끝 페이지로 이동", "[끝 페이지]") : "";
	}

	public String showMoveBeforeIndex() {
		// Jumps to the first page of the previous index. For example, with 10 pages per index and
		// current index 3, it goes to page 11.
		return getCurrentIndex() > 1 ? move(LPageNavigationUtility.getFirstPageOfIndex(getCurrentIndex() - 1,
			getNumberOfPagesOfIndex()), "move-before-index", "이전 인덱스로 이동", "[이전 인덱스]") : "";
	}

	public String showMoveNextIndex() {
		return getCurrentIndex() < getIndexes() ? move(LPageNavigationUtility.getFirstPageOfIndex(getCurrentIndex() + 1,
			getNumberOfPagesOfIndex()), "move-next-index", "다음 인덱스로 이동", "[다음 인덱스]") : "";
	}

	public String showMoveBeforePage() {
		return getCurrentPage() > 1 ? move(getCurrentPage() - 1, "move-before-page", "이전 페이지로 이동", "[이전 페이지]") : "";
	}

	public String showMoveNextPage() {
		return getCurrentPage() < getPages() ? move(getCurrentPage() + 1, "move-next-page", "다음 페이지로 이동", "[다음 페이지]") : "";
	}

	private String move(int page, String key, String title, String text) {
		return link(page, orderBy, imageOrText(key, title, text), title);
	}

	private String link(int page, String order, String body, String title) {
		return "<a href=\"" + href(page, order) + "\" title=\"" + title + "\">" + body + "</a>";
	}

	/** page 로 가는 쿼리 문자열 (HTML 속성 값으로 쓸 수 있게 &amp; 로 잇는다) */
	private String href(int page, String order) {
		// Example: condition NAME=abc, 10 rows per page, page 3 gives
		// "?NAME=abc&amp;LAFJ_ORDER_BY=&amp;LAFJ_TARGET_ROW=21". Names and values are URL-encoded
		// in UTF-8.
		StringBuffer sb = new StringBuffer("?");
		for (Iterator it = conditions().iterator(); it.hasNext();) {
			String[] pair = (String[]) it.next();
			sb.append(encode(pair[0])).append('=').append(encode(pair[1])).append("&amp;");
		}
		return sb.append(LPageConstants.LAFJ_ORDER_BY).append('=').append(encode(order)).append("&amp;")
			.append(LPageConstants.TARGET_ROW).append('=')
			.append(LPageNavigationUtility.getFirstRowOfPage(page, getNumberOfRowsOfPage())).toString();
	}

	/** 페이지 데이터의 문자열 값들 (이름, 값), TARGET_ROW 와 LAFJ_ORDER_BY 는 빼고 */
	private List conditions() {
		List pairs = new ArrayList();
		// Only list-valued entries are used, and each String element becomes one pair, so a key
		// holding several strings is repeated. Non-string values such as ROWS and RESULT are
		// dropped. TARGET_ROW and LAFJ_ORDER_BY are skipped because callers append their own
		// values.
		for (Iterator it = pageData.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (!(entry.getValue() instanceof List) || LPageConstants.TARGET_ROW.equals(entry.getKey())
				|| LPageConstants.LAFJ_ORDER_BY.equals(entry.getKey())) {
				continue;
			}
			for (Iterator values = ((List) entry.getValue()).iterator(); values.hasNext();) {
				Object value = values.next();
				if (value instanceof String) {
					pairs.add(new String[] {String.valueOf(entry.getKey()), (String) value});
				}
			}
		}
		return pairs;
	}

	private String hidden(String name, String value) {
		return "\n<input type=\"hidden\" name=\"" + escape(name) + "\" value=\"" + escape(value) + "\" />";
	}

	private static String escape(String value) {
		// & is replaced first, so the entities produced by the later replacements are not escaped
		// a second time.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	private static String encode(String value) {
		try {
			// Every Java platform must support UTF-8, so the catch only turns the checked
			// exception into an unchecked one.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private String imageOrText(String key, String alt, String text) {
		String src = "";
		try {
			// Example: spec "list" and key "move-next-page" read
			// "/configuration/resource<page>/image<list>/move-next-page". If the setting is
			// missing, blank or unreadable, the text is used instead.
			src = LConfiguration.getInstance().getString("/configuration/resource<page>/image<" + spec + ">/" + key, "").trim();
		} catch (LConfigurationException e) {
			src = "";
		}
		return src.length() == 0 ? text : "<img src=\"" + src + "\" alt=\"" + alt + "\" />";
	}
}
