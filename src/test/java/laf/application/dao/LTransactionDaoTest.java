/*
 * Checks batched and multi-spec updates against two in-memory HSQLDB databases built by
 * LDaoTestHome: a failing row must roll back the rows queued before it, unless non-transaction
 * mode is set. Before every test, setUp writes a configuration in which spec default reaches the
 * database holding table item and spec second reaches the one holding table log, then recreates
 * both schemas. Helpers build rows and count rows for a spec through LCommonDao. They also drive a
 * LMultiDao into a failure whose code must be LAF_DAO_006. The last test checks which
 * stored-procedure and LOB handler classes the factories pick from spec settings.
 */
package laf.application.dao;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import laf.application.dao.lob.LLobFactory;
import laf.application.dao.lob.LOracle9StandardLob;
import laf.application.dao.lob.LWeblogicLob;
import laf.application.dao.procedure.LOracleStoredProcedure;
import laf.application.dao.procedure.LStandardStoredProcedure;
import laf.application.dao.procedure.LStoredProcedureFactory;
import laf.core.exception.LException;
import laf.support.collection.LData;
import laf.support.collection.LMultiData;

/** LMultiDao and LCompoundDao transactions, non-transaction mode, and the Oracle-only factories. */
public class LTransactionDaoTest {
	/**
	 * Rows carry id as a string such as "1"; the INTEGER marker is what lets it bind to the INT
	 * column, as the passing inserts show.
	 */
	private static final String INSERT = "INSERT INTO item (id, name) VALUES (${id:INTEGER}, ${name})";

	@Before
	public void setUp() throws Exception {
		// Rewriting laf.home before every test keeps settings that one test passes to use again
		// from leaking into the next test.
		LDaoTestHome.use("<query-type>xml</query-type>", "");
		LDaoTestHome.reset(LDaoTestHome.URL_A, "CREATE TABLE item (id INT PRIMARY KEY, name VARCHAR(20))");
		// log.msg is NOT NULL, so a row with a null name fails on the second database only.
		LDaoTestHome.reset(LDaoTestHome.URL_B, "CREATE TABLE log (msg VARCHAR(20) NOT NULL)");
	}

	private static LData row(Object id, Object name) {
		LData data = new LData();
		data.set("id", id);
		data.set("name", name);
		return data;
	}

	private static int count(String table, String spec) throws LException {
		// The alias n is read back as N because HSQLDB returns unquoted aliases in upper case; the
		// spec argument picks which database is counted.
		return new LCommonDao().executeQueryForSingle("SELECT COUNT(*) AS n FROM " + table, null, spec).getInt("N");
	}

	/** Inserts rows with the given ids through one LMultiDao; the last one must fail. */
	private static void failToInsert(String... ids) {
		LMultiDao dao = new LMultiDao(INSERT);
		// Queuing sits outside expectFailure, so an error while adding fails with its own message
		// and only executeUpdate is meant to fail; with ids 3 then 1, the second row collides with
		// an existing id 1.
		try {
			for (String id : ids) {
				dao.add(row(id, "x"));
			}
		} catch (LException e) {
			fail(e.toString());
		}
		expectFailure(dao);
	}

	/**
	 * Takes the abstract type so both LMultiDao and LCompoundDao can be checked; fail throws
	 * AssertionError, which the LException catch does not swallow.
	 */
	private static void expectFailure(LAbstractAutoDao dao) {
		try {
			dao.executeUpdate();
			fail("expected a failure");
		} catch (LException e) {
			assertEquals("LAF_DAO_006", e.getCode());
		}
	}

	@Test
	public void multiDaoCommitsAllRowsOrRollsBackAll() throws Exception {
		LMultiDao dao = new LMultiDao(INSERT);
		dao.add(row("1", "a"));
		dao.add(row("2", "b"));
		dao.executeUpdate();
		// One entry per queued row, each holding that insert's row count.
		assertArrayEquals(new int[] {1, 1}, dao.getAffectedRowCount());

		// Row 3 is inserted before the duplicate 1 fails, so the count staying at 2 shows row 3
		// was rolled back as well.
		failToInsert("3", "1");
		assertEquals(2, count("item", "default"));
	}

	@Test
	public void multiDaoIsReusableAfterCommitAndRollback() throws Exception {
		LMultiDao dao = new LMultiDao(INSERT);
		// Explicit transactions: row 1 is committed, row 2 is rolled back, and an empty start
		// followed by rollback must not throw, which leaves one row.
		dao.startTransaction();
		dao.add(row("1", "a"));
		dao.executeUpdate();
		dao.commit();
		dao.startTransaction();
		dao.add(row("2", "b"));
		dao.executeUpdate();
		dao.rollback();
		dao.startTransaction();
		dao.rollback();
		assertEquals(1, count("item", "default"));
		// The same dao can query spec second, whose log table stays empty.
		assertEquals(0, dao.executeQueryForSingle("SELECT COUNT(*) AS n FROM log", null, "second").getInt("N"));
	}

	@Test
	public void nonTransactionKeepsRowsBeforeTheFailure() throws Exception {
		LDaoTestHome.use("<query-type>xml</query-type><non-transaction>true</non-transaction>", "");
		// With non-transaction on, the first 3 stays when the second 3 hits the primary key,
		// leaving one row instead of the full rollback seen above.
		failToInsert("3", "3");
		assertEquals(1, count("item", "default"));
	}

	@Test
	public void compoundDaoCommitsAndRollsBackTwoSpecsTogether() throws Exception {
		LCompoundDao dao = new LCompoundDao();
		dao.add(INSERT, row("1", "a"));
		// The third argument routes this statement to spec second; without it the default spec is
		// used.
		dao.add("INSERT INTO log (msg) VALUES (${name})", row("1", "a"), "second");
		dao.executeUpdate();
		assertEquals(1, count("item", "default"));
		assertEquals(1, count("log", "second"));

		LCompoundDao failing = new LCompoundDao();
		failing.add(INSERT, row("2", "b"));
		failing.add("INSERT INTO log (msg) VALUES (${name})", row("2", "b"), "second");
		// The null name breaks log.msg NOT NULL after the item insert has run on the default spec,
		// so both counts staying at 1 shows the two specs roll back together.
		failing.add("INSERT INTO log (msg) VALUES (${name})", row("3", null), "second");
		expectFailure(failing);
		assertEquals(1, count("item", "default"));
		assertEquals(1, count("log", "second"));
	}

	@Test
	public void compoundDaoKeepsSpecsApartAndIsReusableAfterCommitAndRollback() throws Exception {
		LCompoundDao dao = new LCompoundDao();
		// A LOB entry and inserts on both specs are queued, and the test expects
		// getAffectedRowCount to hold a single entry afterwards.
		dao.addForLob("SELECT name FROM item", new LData());
		dao.add(INSERT, row("1", "a"));
		// A query on spec second between adds sees an empty log table, because nothing queued has
		// run yet.
		assertEquals(0, dao.executeQuery("SELECT msg FROM log", null, "second").getDataCount());
		dao.add("INSERT INTO log (msg) VALUES (${name})", row("1", "a"), "second");
		dao.executeUpdate();
		assertArrayEquals(new int[] {1}, dao.getAffectedRowCount());
		assertEquals(1, count("item", "default"));

		dao.startTransaction();
		dao.add(INSERT, row("2", "b"));
		dao.executeUpdate();
		dao.commit();
		dao.startTransaction();
		dao.add(INSERT, row("3", "c"));
		dao.executeUpdate();
		dao.rollback();
		dao.startTransaction();
		dao.rollback();
		assertEquals(2, count("item", "default"));
	}

	@Test
	public void compoundDaoAddWithJobType() throws Exception {
		// Seeds ids 1 and 2 so the update row and the delete row have targets.
		new LCommonDao().executeUpdate("INSERT INTO item (id, name) VALUES (1, 'a'), (2, 'b')", null);
		LCompoundDao dao = new LCompoundDao();
		dao.setInsertQuery(INSERT);
		dao.setUpdateQuery("UPDATE item SET name = ${name} WHERE id = ${id:INTEGER}");
		dao.setDeleteQuery("DELETE FROM item WHERE id = ${id:INTEGER}");
		LMultiData rows = new LMultiData();
		// LAF_CUD_FILTER_KEY picks the query for each row: the create row inserts 3, the update
		// row renames 1 to z, and the delete row removes 2. The NORMAL row 4 is expected to be
		// skipped, leaving ids 1 and 3.
		for (String[] r : new String[][] {{"LAF_CREATE_FILTER_VALUE", "3", "c"}, {"LAF_UPDATE_FILTER_VALUE", "1", "z"},
			{"LAF_DELETE_FILTER_VALUE", "2", null}, {"NORMAL", "4", "d"}}) {
			LData data = row(r[1], r[2]);
			data.set("LAF_CUD_FILTER_KEY", r[0]);
			rows.addLData(data);
		}
		dao.addWithJobType(rows);
		dao.executeUpdate();
		LMultiData result = new LCommonDao().executeQuery("SELECT id, name FROM item ORDER BY id", null);
		assertEquals(Arrays.asList(1, 3), Arrays.asList(result.get("ID", 0), result.get("ID", 1)));
		assertEquals(Arrays.asList("z", "c"), Arrays.asList(result.get("NAME", 0), result.get("NAME", 1)));
	}

	@Test
	public void factoriesCreateTheOracleHandlersFromSettings() throws Exception {
		// Spec ora asks for oracle procedures and weblogic LOBs, while default names neither, so
		// the factories are expected to fall back to LStandardStoredProcedure and
		// LOracle9StandardLob.
		LDaoTestHome.use("<query-type>xml</query-type><spec name=\"ora\"><procedure-type>oracle</procedure-type>"
			+ "<lob-type>weblogic</lob-type></spec>", "");
		assertTrue(LStoredProcedureFactory.createCallableStatement("ora") instanceof LOracleStoredProcedure);
		assertTrue(LStoredProcedureFactory.createCallableStatement("default") instanceof LStandardStoredProcedure);
		assertTrue(LLobFactory.createLob("ora") instanceof LWeblogicLob);
		assertTrue(LLobFactory.createLob("default") instanceof LOracle9StandardLob);
	}
}
