/*
 * Tests LCommonDao against a small item table that setUp rebuilds before every test. Each test
 * first picks a query store through LDaoTestHome.use, by query-type and store settings plus any
 * query files. It then runs SQL text or stored query names with ${key:TYPE} placeholders and
 * checks the returned LData and LMultiData. The cases cover typed and null binds, IN lists, the
 * xml, plain and dynamic stores, job-type dispatch of insert, update and delete, and stored
 * procedures. Failures are checked by their LException code.
 */
package laf.application.dao;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import laf.core.exception.LException;
import laf.support.collection.LData;
import laf.support.collection.LMultiData;

public class LCommonDaoTest {
	/**
	 * Xml-store settings for tests that pass SQL text directly instead of a stored query name.
	 */
	private static final String XML = "<xml-query><directory>HOME/sql</directory></xml-query>";

	@Before
	public void setUp() throws Exception {
		// Every test starts from ids 1, 2 and 3 named a, b and c, with born and price left null.
		LDaoTestHome.reset(LDaoTestHome.URL_A,
			"CREATE TABLE item (id INT PRIMARY KEY, name VARCHAR(20), born DATE, price DECIMAL(10,2))",
			"INSERT INTO item (id, name) VALUES (1, 'a'), (2, 'b'), (3, 'c')");
	}

	/**
	 * Builds LData from alternating key and value arguments, so data("id", "2") gives {id: "2"}
	 * and data() is empty; an odd count throws at pairs[i + 1].
	 */
	private static LData data(Object... pairs) {
		LData data = new LData();
		for (int i = 0; i < pairs.length; i += 2) {
			data.set(pairs[i], pairs[i + 1]);
		}
		return data;
	}

	/**
	 * Collects the "ID" value of each row in row order; rows come back with upper-case column
	 * keys.
	 */
	private static List<Object> ids(LMultiData rows) {
		List<Object> ids = new ArrayList<Object>();
		for (int i = 0; i < rows.getDataCount(); i++) {
			ids.add(rows.get("ID", i));
		}
		return ids;
	}

	/**
	 * fail() throws AssertionError, not LException, so the catch never swallows it. A job that
	 * ends without throwing fails the test, and any other exception type propagates.
	 */
	private static void assertCode(String code, Job job) {
		try {
			job.run();
			fail("expected " + code);
		} catch (LException e) {
			assertEquals(code, e.getCode());
		}
	}

	/**
	 * Lets the lambdas throw the checked LException.
	 */
	interface Job {
		void run() throws LException;
	}

	@Test
	public void directSqlWithTypedInListAndNullBinds() throws Exception {
		LDaoTestHome.use("<query-type>xml</query-type>", XML);
		LCommonDao dao = new LCommonDao();
		// The placeholder types convert text values, so "7" binds as INTEGER and "12.50" as
		// NUMERIC(10,2).
		String insert = "INSERT INTO item VALUES (${id:INTEGER}, ${name}, ${born:DATE}, ${price:NUMERIC(10,2)})";
		assertEquals(1, dao.executeUpdate(insert, data("id", "7", "name", "한글", "born", "2001-02-03", "price", "12.50")));
		// A null name, a null date and an empty price string still insert exactly one row.
		assertEquals(1, dao.executeUpdate(insert, data("id", "8", "name", null, "born", null, "price", "")));

		// Only has to run without throwing; its result is not checked.
		dao.executeQueryForPage("SELECT id FROM item", data());
		// The IN list ["8", "1", "7"] expands to three INTEGER binds, and ORDER BY makes index 1
		// id 7 and index 2 id 8.
		LMultiData rows = dao.executeQuery("SELECT id, name, born FROM item WHERE id IN (${ids:INTEGER:IN}) ORDER BY id",
			data("ids", new ArrayList<Object>(Arrays.asList("8", "1", "7"))));
		assertEquals(Arrays.asList(1, 7, 8), ids(rows));
		assertEquals("한글", rows.get("NAME", 1));
		assertEquals(Date.valueOf("2001-02-03"), rows.get("BORN", 1));
		assertNull(rows.get("NAME", 2));
		// An empty IN list gives zero rows rather than an error.
		assertEquals(0, dao.executeQuery("SELECT id FROM item WHERE id IN (${ids:INTEGER:IN})", data("ids", new ArrayList<Object>())).getDataCount());
		// Checks that a line break before WHERE does not disturb placeholder binding.
		assertEquals(Arrays.asList(2), ids(dao.executeQuery("SELECT id FROM item\nWHERE id = ${id:INTEGER}", data("id", "2"))));

		LData single = dao.executeQueryForSingle("SELECT price, born FROM item WHERE id = ${id:INTEGER}", data("id", "7"));
		// BigDecimal.equals compares scale, so this passes only if the value keeps scale 2.
		assertEquals(new BigDecimal("12.50"), single.get("PRICE"));
		assertNull(dao.executeQueryForSingle("SELECT born FROM item WHERE id = ${id:INTEGER}", data("id", "8")).get("BORN"));

		// An unknown placeholder type fails with LAF_DAO_005.
		assertCode("LAF_DAO_005", () -> dao.executeQuery("SELECT id FROM item WHERE id = ${id:UNKNOWN}", data("id", "1")));
	}

	@Test
	public void xmlStoreThroughRegexAndXmlParser() throws Exception {
		String file = "<queries>\n<statement name=\"byId\">\n  SELECT name FROM item\n  WHERE id = ${id:INTEGER}\n</statement>\n</queries>";
		// Runs the same file once with use-xml-parser false and once with true, and expects the
		// same results.
		for (String parser : new String[] {"false", "true"}) {
			LDaoTestHome.use("<query-type>xml</query-type>",
				"<xml-query><directory>HOME/sql</directory><use-xml-parser>" + parser + "</use-xml-parser></xml-query>",
				"sql/shop/item.xml", file);
			LCommonDao dao = new LCommonDao();
			// The name shop/item/byId resolves to statement byId in sql/shop/item.xml.
			assertEquals("b", dao.executeQueryForSingle("shop/item/byId", data("id", "2")).get("NAME"));
			assertCode("LAF_DAO_002", () -> dao.executeQuery("shop/item/none", data()));
		}
	}

	@Test
	public void plainStore() throws Exception {
		LDaoTestHome.use("<query-type>plain</query-type>", "<plain-query><directory>HOME/sql</directory></plain-query>",
			"sql/default.properties", "item.byId=SELECT name FROM item \\\n  WHERE id = ${id:INTEGER}\n");
		LCommonDao dao = new LCommonDao();
		assertEquals("c", dao.executeQueryForSingle("item.byId", data("id", "3")).get("NAME"));
		assertCode("LAF_DAO_002", () -> dao.executeQuery("item.none", data()));
	}

	@Test
	public void dynamicStoreAppendsAndReplacesByCondition() throws Exception {
		LDaoTestHome.use("<query-type>dynamic</query-type>", "<dynamic-query><directory>HOME/sql</directory></dynamic-query>",
			"sql/item.xml", "<queries><statement name=\"find\">SELECT id FROM item {#where} ORDER BY {#order}id{/#order}\n"
				+ "<append id=\"#where\" where=\"true\" condition=\"name != null\">AND name &lt;&gt; ${name}</append>\n"
				+ "<append id=\"#where\" where=\"true\" condition=\"min != null\">AND id &gt;= ${min:INTEGER}</append>\n"
				+ "<replace id=\"#order\" condition=\"desc == 'Y'\">id DESC</replace>\n</statement>"
				+ "<statement name=\"range\">SELECT id FROM item {#where} ORDER BY id\n"
				+ "<append id=\"#where\" where=\"true\" condition=\"name != null\">name &lt;&gt; ${name}</append>\n"
				+ "<append id=\"#where\" where=\"true\" condition=\"lo != null\">id BETWEEN ${lo:INTEGER} AND ${hi:INTEGER}</append>\n"
				+ "</statement></queries>");
		LCommonDao dao = new LCommonDao();
		// Both conditions apply here, so id 2 (name b) is dropped and BETWEEN 1 AND 3 leaves 1 and
		// 3.
		assertEquals(Arrays.asList(1, 3), ids(dao.executeQuery("item/range", data("name", "b", "lo", "1", "hi", "3"))));
		// With no conditions met, no WHERE text is added and the default id order stays.
		assertEquals(Arrays.asList(1, 2, 3), ids(dao.executeQuery("item/find", data())));
		// desc Y triggers the replace, so the order is id DESC over the rows not named b: 3, 1.
		assertEquals(Arrays.asList(3, 1), ids(dao.executeQuery("item/find", data("name", "b", "desc", "Y"))));
		assertEquals(Arrays.asList(3), ids(dao.executeQuery("item/find", data("name", "b", "min", "2"))));
		// desc N fails the condition, so ascending order stays over ids 2 and 3.
		assertEquals(Arrays.asList(2, 3), ids(dao.executeQuery("item/find", data("min", "2", "desc", "N"))));

		// auto-dao false writes the values into the text
		String home = System.getProperty("laf.home");
		// With auto-dao false the value is written into the SQL text; the next query shows the
		// quote in O'Brien still survives.
		LDaoTestHome.use("<query-type>dynamic</query-type>", "<dynamic-query><directory>" + home + "/sql</directory><auto-dao>false</auto-dao></dynamic-query>");
		dao.executeUpdate("INSERT INTO item (id, name) VALUES (4, ${name})", data("name", "O'Brien"));
		assertEquals(Arrays.asList(1, 2, 3), ids(dao.executeQuery("item/find", data("name", "O'Brien"))));
	}

	@Test
	public void updateWithJobType() throws Exception {
		LDaoTestHome.use("<query-type>xml</query-type>", XML);
		LCommonDao dao = new LCommonDao();
		dao.setInsertQuery("INSERT INTO item (id, name) VALUES (${id:INTEGER}, ${name})");
		dao.setUpdateQuery("UPDATE item SET name = ${name} WHERE id = ${id:INTEGER}");
		dao.setDeleteQuery("DELETE FROM item WHERE id = ${id:INTEGER}");
		// The LAF_CUD_FILTER_KEY value picks which of the three set queries runs.
		dao.executeUpdateWithJobType(data("LAF_CUD_FILTER_KEY", "LAF_CREATE_FILTER_VALUE", "id", "4", "name", "d"));
		dao.executeUpdateWithJobType(data("LAF_CUD_FILTER_KEY", "LAF_UPDATE_FILTER_VALUE", "id", "1", "name", "z"));
		dao.executeUpdateWithJobType(data("LAF_CUD_FILTER_KEY", "LAF_DELETE_FILTER_VALUE", "id", "2"));
		// The count reflects only the last call, the delete of id 2.
		assertEquals(1, dao.getAffectedRowCount());
		LMultiData rows = dao.executeQuery("SELECT id, name FROM item ORDER BY id", null);
		assertEquals(Arrays.asList(1, 3, 4), ids(rows));
		assertEquals("z", rows.get("NAME", 0));
		assertEquals("d", rows.get("NAME", 2));
	}

	@Test
	public void standardProcedures() throws Exception {
		LDaoTestHome.use("<query-type>xml</query-type>", XML);
		// Rebuilds item without born and price, and adds the three procedures used below.
		LDaoTestHome.reset(LDaoTestHome.URL_A, "CREATE TABLE item (id INT PRIMARY KEY, name VARCHAR(20))",
			"CREATE PROCEDURE add_item(IN p_id INT, IN p_name VARCHAR(20), OUT p_total INT) MODIFIES SQL DATA "
				+ "BEGIN ATOMIC INSERT INTO item VALUES (p_id, p_name); SET p_total = (SELECT COUNT(*) FROM item); END",
			"CREATE PROCEDURE list_items(IN p_min INT) READS SQL DATA DYNAMIC RESULT SETS 1 BEGIN ATOMIC "
				+ "DECLARE c CURSOR WITH RETURN FOR SELECT id, name FROM item WHERE id >= p_min ORDER BY id; OPEN c; END",
			"CREATE PROCEDURE add_quarter(IN p_in INT, OUT p_out DECIMAL(10,2)) BEGIN ATOMIC SET p_out = p_in + 0.25; END");
		LCommonDao dao = new LCommonDao();
		String add = "CALL add_item(${id:INTEGER}, ${name:INPARAM}, ${total:INTEGER:OUTPARAM})";
		// Each OUTPARAM value comes back under its placeholder key; the first insert makes the
		// count 1.
		assertEquals(1, dao.executeUpdateProcedure(add, data("id", "1", "name", "a")).get("total"));
		assertEquals(2, dao.executeProcedure(add, data("id", "2", "name", "b")).get("total"));

		LData result = dao.executeQueryProcedure("CALL list_items(${min:INTEGER})", data("min", "2"));
		// A procedure with one result set returns it under STORED_PROCEDURE_SINGLE_RESULTSET.
		LMultiData rows = (LMultiData) result.get("STORED_PROCEDURE_SINGLE_RESULTSET");
		assertEquals(Arrays.asList(2), ids(rows));
		assertEquals("b", rows.get("NAME", 0));
		// Same call through the constructor that takes the query and data up front.
		rows = (LMultiData) new LCommonDao("CALL list_items(${min:INTEGER})", data("min", "2")).executeQueryProcedure()
			.get("STORED_PROCEDURE_SINGLE_RESULTSET");
		assertEquals(Arrays.asList(2), ids(rows));
		// 5 + 0.25 comes back as BigDecimal 5.25 with scale 2.
		assertEquals(new BigDecimal("5.25"), dao.executeUpdateProcedure("CALL add_quarter(${in:INTEGER}, ${out:NUMERIC(10,2):OUTPARAM})", data("in", "5")).get("out"));

		// executeProcedure puts result sets in a list; min 1 returns the two rows inserted earlier
		// in this test.
		List<?> sets = (List<?>) dao.executeProcedure("CALL list_items(${min:INTEGER})", data("min", "1"))
			.get("STORED_PROCEDURE_MULTIPLE_RESULTSETS");
		assertEquals(Arrays.asList(1, 2), ids((LMultiData) sets.get(0)));
	}
}
