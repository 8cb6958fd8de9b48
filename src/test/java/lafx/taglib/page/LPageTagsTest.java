/*
 * Serves src/test/webapp with embedded Tomcat and checks the HTML that the page tags in page.jsp
 * produce. start writes a conf/laf.xml under a temporary laf.home whose default datasource is an
 * in-memory HSQLDB. It also fills TAG6_PERSON there with eight rows, so the JSP's query reads this
 * test's data. get requests page.jsp with a query string and returns the body as UTF-8. The last
 * test builds each child tag alone, outside any page tag, and expects the error code LAF_TLD_003.
 */
package lafx.taglib.page;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.servlet.jsp.tagext.Tag;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import lafx.taglib.LTagException;

/** The page tags in src/test/webapp/page.jsp, served by embedded Tomcat on 8 rows at 3 rows a page. */
public class LPageTagsTest {
	private static Tomcat tomcat;

	@BeforeClass
	public static void start() throws Exception {
		File home = Files.createTempDirectory("lafhome").toFile();
		new File(home, "conf").mkdirs();
		// The JDBC URL matches the one used below to create the table, which is how the webapp's
		// query sees these rows.
		Files.write(new File(home, "conf/laf.xml").toPath(), ("<configuration><laf><datasource><jdbc name=\"default\">"
			+ "<driver>org.hsqldb.jdbc.JDBCDriver</driver><url>jdbc:hsqldb:mem:tag6</url><user>SA</user><password></password>"
			+ "</jdbc></datasource><auto-dao><query-type>xml</query-type><query-binding>bind</query-binding></auto-dao>"
			+ "</laf></configuration>").getBytes(StandardCharsets.UTF_8));
		// Embedded Tomcat runs in this JVM, so the webapp reads this property and finds the
		// configuration written above.
		System.setProperty("laf.home", home.getPath());
		try (Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:tag6", "SA", "");
				Statement st = conn.createStatement()) {
			st.execute("CREATE TABLE TAG6_PERSON (NAME VARCHAR(10), AGE INT)");
			// This creates names P01 to P08 with ages 21 to 28.
			for (int i = 1; i <= 8; i++) {
				st.execute("INSERT INTO TAG6_PERSON VALUES ('P0" + i + "', " + (20 + i) + ")");
			}
		}

		tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		// Port 0 lets the connector take any free port, and get reads the real port back with
		// getLocalPort.
		tomcat.getConnector().setPort(0);
		Context context = tomcat.addWebapp("", new File("src/test/webapp").getAbsolutePath());
		((StandardJarScanner) context.getJarScanner()).setScanManifest(false);
		tomcat.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	private static String get(String query) throws Exception {
		// The query string is used as given, so callers must URL-encode it themselves.
		URL url = new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/page.jsp?" + query);
		try (InputStream in = url.openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	@Test
	public void pageOfRowsWithNavigation() throws Exception {
		// Sorted by name descending, the pages are P08-P06, P05-P03 and P02-P01. Target row 4
		// falls on page 2, which shows P05, P04 and P03. The row count is 8, and 8 rows at 3 a
		// page give 3 pages.
		String html = get("maxAge=99&LAFJ_TARGET_ROW=4&LAFJ_ORDER_BY=order+by+%22NAME%22+desc");
		assertTrue(html, html.contains("<ul><li>P05 (25)</li><li>P04 (24)</li><li>P03 (23)</li></ul>"));
		assertTrue(html, html.contains("rows=[P05, P04, P03]"));
		assertTrue(html, html.contains("getCurrentPage=2\n") && html.contains("getCurrentRow=4\n")
			&& html.contains("getPages=3\n") && html.contains("getRows=8\n"));
		String links = "maxAge=99&amp;LAFJ_ORDER_BY=order+by+%22NAME%22+desc&amp;LAFJ_TARGET_ROW=";
		// The previous page starts at row 1. With 2 pages per index, the next index starts at page
		// 3, which is row (3-1)*3+1 = 7. The links repeat the other query parameters, with &
		// escaped as &amp;.
		assertTrue(html, html.contains("showMoveBeforePage=<a href=\"?LAFJ_ROWS_OF_PAGE=3&amp;LAFJ_PAGES_OF_INDEX=2&amp;" + links + "1\""));
		assertTrue(html, html.contains("showMoveNextIndex=<a href=\"?LAFJ_ROWS_OF_PAGE=3&amp;LAFJ_PAGES_OF_INDEX=2&amp;" + links + "7\""));
		// Page 1 is a link and the current page 2 is plain text. The first index has no earlier
		// index, so showMoveBeforeIndex prints nothing.
		assertTrue(html, html.contains("showIndex=<a href=") && html.contains("title=\"1 페이지로 이동\">1</a> | 2\n"));
		assertTrue(html, html.contains("showMoveBeforeIndex=\n") && html.contains("<option value=") && html.contains("lafjChangePage"));
		// 내림차순으로 정렬된 컬럼: 누르면 정렬 없이 첫 페이지
		assertTrue(html, html.contains("▼&nbsp;<a href=\"?") && html.contains("LAFJ_ORDER_BY=&amp;LAFJ_TARGET_ROW=1\" title=\"정렬하지 않음\">이름</a>"));
		// Hidden fields carry the current row and the sort clause, with quotes escaped as &quot;.
		assertTrue(html, html.contains("<input type=hidden name='LAFJ_TARGET_ROW' value='4'>"));
		assertTrue(html, html.contains("<input type=hidden name='LAFJ_ORDER_BY' value='order by &quot;NAME&quot; desc'>"));
	}

	@Test
	public void emptyResultShowsNoDataMessage() throws Exception {
		// Every age is at least 21, so maxAge=0 matches no row.
		String html = get("maxAge=0");
		assertTrue(html, html.contains("<ul>자료가 없습니다.</ul>"));
		assertTrue(html, html.contains("getRows=0\n") && html.contains("rows=\n"));
	}

	@Test
	public void childTagOutsidePageEndsInLAF_TLD_003() {
		// Each tag is created with no enclosing page tag. doStartTag must throw, and any exception
		// other than LTagException would fail the cast below.
		for (Tag tag : new Tag[] {new LPageRepeatorTag(), new LPageDataTag(), new LPageOutTag(), new LPageSortTag()}) {
			try {
				tag.doStartTag();
				fail(tag.getClass().getName());
			} catch (Exception e) {
				assertEquals("LAF_TLD_003", ((LTagException) e).getCode());
			}
		}
	}
}
