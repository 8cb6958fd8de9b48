/*
 * Runs LCommonDao.executeQueryForPage over table pg, which is filled once per class with ids 1 to
 * 23: even ids in group e, odd ids in group o. The page helper asks for five rows from a target
 * row, with an order clause and a bound skip value. ids pulls the ID column out of the page's
 * RESULT entry.
 */
package laf.application.page;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import laf.application.dao.LCommonDao;
import laf.application.dao.LDaoTestHome;
import laf.core.exception.LException;
import laf.support.collection.LData;
import laf.support.collection.LMultiData;

/** LCommonDao.executeQueryForPage through the default page DAO, on a 23-row table at 5 rows a page. */
public class LPageDaoTest {
	private static final String SQL = "SELECT id, grp FROM pg WHERE grp <> ${skip}";

	@BeforeClass
	public static void setUp() throws Exception {
		LDaoTestHome.use("<query-type>xml</query-type>", "");
		// ROWNUM over INFORMATION_SCHEMA.COLUMNS serves as a number source, and the filter keeps n
		// up to 23.
		LDaoTestHome.reset(LDaoTestHome.URL_A, "CREATE TABLE pg (id INT PRIMARY KEY, grp VARCHAR(1))",
			"INSERT INTO pg SELECT n, CASE WHEN MOD(n, 2) = 0 THEN 'e' ELSE 'o' END FROM "
				+ "(SELECT ROWNUM() n FROM INFORMATION_SCHEMA.COLUMNS) t WHERE n <= 23");
	}

	private static LMultiData page(String targetRow, String orderBy, String skip) throws LException {
		LData paging = new LData();
		paging.set(LPageConstants.TARGET_ROW, targetRow);
		paging.set(LPageConstants.ROWS_OF_PAGE, "5");
		paging.set(LPageConstants.LAFJ_ORDER_BY, orderBy);
		paging.set("skip", skip);
		return new LCommonDao().executeQueryForPage(SQL, paging);
	}

	private static List<Object> ids(LMultiData page) {
		LMultiData rows = (LMultiData) page.get(LPageConstants.RESULT, 0);
		List<Object> ids = new ArrayList<Object>();
		for (int i = 0; i < rows.getDataCount(); i++) {
			ids.add(rows.get("ID", i));
		}
		return ids;
	}

	@Test
	public void firstMiddleAndLastPage() throws Exception {
		// An empty target row starts at row 1, and the page echoes the input, so skip reads back
		// as x.
		LMultiData first = page("", "order by id", "x");
		assertEquals(List.of(1, 2, 3, 4, 5), ids(first));
		assertEquals(23, first.get(LPageConstants.ROWS, 0));
		assertEquals("x", first.get("skip", 0));
		LMultiData middle = page("11", "order by id", "x");
		assertEquals(List.of(11, 12, 13, 14, 15), ids(middle));
		LDefaultPageNavigation nav = new LDefaultPageNavigation(middle);
		// Target row 11 at five rows a page is page 3 of ceil(23/5) = 5, and the next page starts
		// at row 16.
		assertEquals(3, nav.getCurrentPage());
		assertEquals(5, nav.getPages());
		assertTrue(nav.showMoveNextPage().contains("LAFJ_TARGET_ROW=16\""));
		assertEquals(List.of(21, 22, 23), ids(page("21", "order by id", "x")));
	}

	@Test
	public void orderByAndBoundCondition() throws Exception {
		assertEquals(List.of(23, 22, 21, 20, 19), ids(page("1", "ORDER BY id DESC", "x")));
		LMultiData odd = page("6", "order by grp asc, id desc", "e");
		// Skipping e leaves the 12 odd ids; target row 6, ordered by id descending, is the second
		// page: 13, 11, 9, 7, 5.
		assertEquals(List.of(13, 11, 9, 7, 5), ids(odd));
		assertEquals(12, odd.get(LPageConstants.ROWS, 0));
	}

	@Test
	public void emptyResult() throws Exception {
		// With no paging keys and no matching rows, ROWS is 0 and RESULT holds no rows.
		LMultiData none = new LCommonDao().executeQueryForPage(SQL + " AND id > 99", new LData() {{ set("skip", "x"); }});
		assertEquals(0, none.get(LPageConstants.ROWS, 0));
		assertEquals(List.of(), ids(none));
	}
}
