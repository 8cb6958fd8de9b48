/*
 * Checks the HTML that the query-string navigation and the script-posting navigation render from
 * one row of paging parameters. setUp points laf.home at a temporary laf.xml whose "board" spec
 * has an image for the next-page link, so "board" pages show that image and "plain" pages show
 * text. Every expected target row follows from the paging arithmetic.
 */
package laf.application.page;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import laf.support.collection.LData;
import laf.support.collection.LMultiData;
import prilavik.application.page.LDefaultWSGPageNavigationByPost;

/** Both navigations on page data of 230 rows at 5 rows a page, 10 pages an index. */
public class LPageNavigationTest {

	/**
	 * laf.home is a JVM-wide system property, so every test in the class reads this laf.xml.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		File home = Files.createTempDirectory("lafhome").toFile();
		new File(home, "conf").mkdirs();
		Files.write(new File(home, "conf/laf.xml").toPath(), ("<configuration><laf/><resource name=\"page\">"
			+ "<image name=\"board\"><move-next-page>/img/next.gif</move-next-page></image></resource></configuration>")
			.getBytes(StandardCharsets.UTF_8));
		System.setProperty("laf.home", home.getPath());
	}

	/**
	 * Builds the one row that both navigations read; "kw" is an extra request parameter that is
	 * expected in every link and hidden field, and RESULT stays empty because only the navigation
	 * output is checked.
	 */
	private static LMultiData page(String targetRow, String orderBy, String spec) {
		LData row = new LData();
		row.set("kw", "a b");
		row.set(LPageConstants.ROWS_OF_PAGE, "5");
		row.set(LPageConstants.TARGET_ROW, targetRow);
		row.set(LPageConstants.LAFJ_ORDER_BY, orderBy);
		row.set(LPageConstants.PAGE_SPEC, spec);
		row.set(LPageConstants.ROWS, 230);
		row.set(LPageConstants.RESULT, new LMultiData());
		LMultiData page = new LMultiData();
		page.addLData(row);
		return page;
	}

	/**
	 * Expected href: kw and the order-by text are "+"-encoded, pairs are joined with "&amp;", and
	 * ROWS and RESULT never appear.
	 */
	private static String href(int targetRow) {
		return "href=\"?kw=a+b&amp;LAFJ_ROWS_OF_PAGE=5&amp;LAFJ_PAGE_SPEC=board&amp;LAFJ_ORDER_BY=order+by+id&amp;LAFJ_TARGET_ROW="
			+ targetRow + "\"";
	}

	@Test
	public void defaultNavigationOnAMiddlePage() {
		LDefaultPageNavigation nav = new LDefaultPageNavigation(page("66", "order by id", "board"));
		// Row 66 at 5 rows a page is page (66 - 1) / 5 + 1 = 14; 230 / 5 = 46 pages, page 14 falls
		// in the second block of ten, and 46 pages take 5 blocks.
		assertEquals(14, nav.getCurrentPage());
		assertEquals(46, nav.getPages());
		assertEquals(2, nav.getCurrentIndex());
		assertEquals(5, nav.getIndexes());
		String index = nav.showIndex();
		// The index opens at page 11, whose first row is (11 - 1) * 5 + 1 = 51, and it shows page
		// 14 as bare text.
		assertTrue(index, index.startsWith("<a " + href(51) + " title=\"11 페이지로 이동\">11</a> | "));
		assertTrue(index, index.contains(" | 14 | ") && index.endsWith(">20</a>"));
		assertEquals("<a " + href(1) + " title=\"첫 페이지로 이동\">[첫 페이지]</a>", nav.showMoveFirstPage());
		// Before-index goes to row 1 (page 1), before-page to row 61 (page 13), next-page to row
		// 71 (page 15), next-index to row 101 (page 21) and end to row 226 (page 46).
		assertTrue(nav.showMoveBeforeIndex().contains(href(1)));
		assertTrue(nav.showMoveBeforePage().contains(href(61)));
		assertEquals("<a " + href(71) + " title=\"다음 페이지로 이동\"><img src=\"/img/next.gif\" alt=\"다음 페이지로 이동\" /></a>",
			nav.showMoveNextPage());
		assertTrue(nav.showMoveNextIndex().contains(href(101)));
		assertTrue(nav.showMoveEndPage().contains(href(226)));
		String select = nav.showSelectIndex();
		// Counts 46 options, one per page; substring(6) drops the leading href=\" so only the
		// query and its closing quote remain.
		assertEquals(46, select.split("<option").length - 1);
		assertTrue(select, select.contains("<option value=\"" + href(66).substring(6) + " selected>14</option>"));
		assertTrue(nav.showJavaScript().contains("function lafjChangePage(sel)"));
	}

	@Test
	public void defaultNavigationOnTheFirstPage() {
		LDefaultPageNavigation nav = new LDefaultPageNavigation(page("", "order by id", "plain"));
		assertEquals(1, nav.getCurrentPage());
		// An empty target row is read as page 1, where no backward links render.
		assertEquals("", nav.showMoveFirstPage() + nav.showMoveBeforePage() + nav.showMoveBeforeIndex());
		assertTrue(nav.showIndex().startsWith("1 | <a "));
		// The "plain" spec has no next-page image in laf.xml, so bracketed text is shown instead.
		assertTrue(nav.showMoveNextPage().endsWith(">[다음 페이지]</a>"));
		assertTrue(nav.showSortField("번호", "id").endsWith(">번호</a>"));
	}

	@Test
	public void wsgNavigationPostsThroughItsScript() {
		LDefaultWSGPageNavigationByPost nav = new LDefaultWSGPageNavigationByPost(page("66", "order by id asc", "board"));
		assertEquals(14, nav.getCurrentPage());
		assertTrue(nav.showJavaScript().contains("pageForm.LAFJ_ORDER_BY.value = orderBy;"));
		String hidden = nav.showHiddenParam();
		assertTrue(hidden, hidden.contains("<input type=\"hidden\" name=\"kw\" value=\"a b\" />"));
		assertTrue(hidden, hidden.contains("<input type=\"hidden\" id=\"LAFJ_TARGET_ROW\" name=\"LAFJ_TARGET_ROW\" value=\"\" />"));
		assertTrue(hidden, hidden.contains("name=\"LAFJ_ORDER_BY\" value=\"order by id asc\""));
		assertFalse(hidden, hidden.contains(LPageConstants.ROWS + "\""));
		assertTrue(nav.showIndex().contains("<a href=\"#\" onclick=\"goPage('51'); return false;\" title=\"11 페이지로 이동\">11</a>"));
		assertTrue(nav.showMoveNextPage().contains("goPage('71')") && nav.showMoveNextPage().contains("<img src=\"/img/next.gif\""));
		assertTrue(nav.showMoveEndPage().contains("goPage('226')") && nav.showMoveEndPage().contains("[끝 페이지]"));
		// An ascending order shows ▲ and links to descending; a descending order shows ▼ and links
		// with an empty order; no order shows no arrow and links to ascending.
		assertTrue(nav.showSortField("번호", "id").startsWith("▲&nbsp;<a href=\"#\" onclick=\"goOrderByPage(1,'order by id desc');"));
		assertTrue(new LDefaultWSGPageNavigationByPost(page("1", "order by id desc", "board")).showSortField("번호", "id")
			.startsWith("▼&nbsp;<a href=\"#\" onclick=\"goOrderByPage(1,'');"));
		LDefaultWSGPageNavigationByPost plain = new LDefaultWSGPageNavigationByPost(page("1", "", "plain"));
		assertTrue(plain.showSortField("번호", "id").startsWith("<a href=\"#\" onclick=\"goOrderByPage(1,'order by id asc');"));
		assertEquals("", plain.showMoveFirstPage());
		assertTrue(plain.showMoveNextPage().contains(">[다음 페이지]</a>"));
	}
}
