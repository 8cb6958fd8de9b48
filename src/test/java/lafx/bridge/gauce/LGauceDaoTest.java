/*
 * Runs LCommonDao and LMultiDao against an in-memory HSQLDB database and checks their results,
 * often after converting them into Gauce datasets. setUp writes a laf.xml naming this database as
 * the default datasource and points the laf.home system property at its folder. It then rebuilds
 * the goods table and the count_goods procedure, so each test starts from pen 1.50, ink 3.00 and
 * cup 2.00. SQL text carries ${key:TYPE} markers that the DAOs fill from LData keys. The names
 * helper reads the table back as id-plus-name words to check writes.
 */
package lafx.bridge.gauce;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.gauce.GauceDataColumn;
import com.gauce.GauceDataRow;
import com.gauce.GauceDataSet;

import laf.application.page.LPageConstants;
import laf.core.exception.LException;
import laf.support.collection.LData;
import laf.support.collection.LMultiData;
import lafx.bridge.gauce.dao.LCommonDao;
import lafx.bridge.gauce.dao.LMultiDao;
import lafx.bridge.gauce.util.LGauceConverter;

public class LGauceDaoTest {

    /**
     * Named in-memory database shared by the configuration and the helpers. It lives as long as
     * the JVM does, so setUp drops its objects before recreating them.
     */
    private static final String URL = "jdbc:hsqldb:mem:gauce2";

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        File conf = new File(home.getRoot(), "conf");
        conf.mkdirs();
        // The file goes into conf under the temporary root, the same folder that laf.home names on
        // the next line.
        Files.write(new File(conf, "laf.xml").toPath(), ("<configuration><laf>"
                + "<datasource><jdbc name=\"default\"><driver>org.hsqldb.jdbc.JDBCDriver</driver>"
                + "<url>" + URL + "</url><user>SA</user><password></password></jdbc></datasource>"
                + "<auto-dao><query-type>xml</query-type><query-binding>bind</query-binding></auto-dao>"
                + "</laf></configuration>").getBytes("UTF-8"));
        System.setProperty("laf.home", home.getRoot().getPath());
        // Drops come first so repeated runs succeed. The procedure returns a cursor over matching
        // names in id order and also sets p_cnt to their count.
        sql("DROP PROCEDURE count_goods IF EXISTS", "DROP TABLE goods IF EXISTS",
            "CREATE TABLE goods (id INTEGER PRIMARY KEY, name VARCHAR(20), price DECIMAL(10,2))",
            "INSERT INTO goods VALUES (1, 'pen', 1.50)", "INSERT INTO goods VALUES (2, 'ink', 3.00)",
            "INSERT INTO goods VALUES (3, 'cup', 2.00)",
            "CREATE PROCEDURE count_goods(IN p_min DECIMAL(10,2), OUT p_cnt INTEGER) READS SQL DATA DYNAMIC RESULT SETS 1 "
            + "BEGIN ATOMIC DECLARE r CURSOR WITH RETURN FOR SELECT name FROM goods WHERE price >= p_min ORDER BY id; "
            + "SET p_cnt = (SELECT COUNT(*) FROM goods WHERE price >= p_min); OPEN r; END");
    }

    private static void sql(String... statements) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "SA", ""); Statement st = c.createStatement()) {
            for (String s : statements) st.execute(s);
        }
    }

    private static String names() throws Exception {
        StringBuilder b = new StringBuilder();
        try (Connection c = DriverManager.getConnection(URL, "SA", ""); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT id, name FROM goods ORDER BY id")) {
            while (rs.next()) b.append(rs.getInt(1)).append(rs.getString(2)).append(' ');
        }
        // trim drops the space after the last entry, e.g. "1pen 2ink 3cup".
        return b.toString().trim();
    }

    private static LData data(Object... kv) {
        LData d = new LData();
        // Arguments alternate key and value; an odd count makes kv[i + 1] go out of range.
        for (int i = 0; i < kv.length; i += 2) d.set((String) kv[i], kv[i + 1]);
        return d;
    }

    @Test
    public void queryResultConvertsToGauceDataSet() throws Exception {
        // min "2" is bound as a BIGDECIMAL, so ink (3.00) and cup (2.00) match, in id order.
        LMultiData result = new LCommonDao().executeQuery(
                "SELECT id, name, price FROM goods WHERE price >= ${min:BIGDECIMAL} ORDER BY id", data("min", "2"));
        GauceDataSet gds = LGauceConverter.convertToGauceDataSet(result);
        assertEquals(2, gds.getDataRowCnt());
        assertEquals("name", gds.getDataColumns()[1].getColName());
        assertEquals("ink", gds.getDataRow(0).getColumnValue(1));
        // Cup's DECIMAL 2.00 reaches the dataset as the Double 2.0.
        assertEquals(2.0d, gds.getDataRow(1).getColumnValue(2));
        try {
            // WHOLE is not a bind type the DAO accepts, so the call fails with LAF_DAO_005.
            new LCommonDao().executeQuery("SELECT id FROM goods WHERE id = ${id:WHOLE}", data("id", "1"));
            fail("an unknown bind type");
        } catch (LException e) {
            assertEquals("LAF_DAO_005", e.getCode());
        }
    }

    private static int rowCount(String sql, LData parameter) throws Exception {
        return LGauceConverter.convertToGauceDataSet(new LCommonDao().executeQuery(sql, parameter)).getDataRowCnt();
    }

    @Test
    public void inListsAndSqlOverLines() throws Exception {
        String sql = "SELECT id FROM goods WHERE id IN (${ids:INTEGER:IN}) AND price >= ${min:BIGDECIMAL}";
        // ids 1 and 3 fill the IN list. Pen at 1.50 fails the price test, which leaves cup alone.
        assertEquals(1, rowCount(sql, data("ids", new ArrayList<Object>(Arrays.asList("1", "3")), "min", "2")));
        // An empty list yields no rows, even though every price is at least 0.
        assertEquals(0, rowCount(sql, data("ids", new ArrayList<Object>(), "min", "0")));
        // With no names key at all, the IN clause matches nothing, whatever the id condition
        // allows.
        assertEquals(0, rowCount("SELECT id FROM goods WHERE name IN (${names:IN}) AND id > ${id:INTEGER}", data("id", "0")));
        // A line break inside the SQL does not stop the marker from being bound.
        assertEquals(1, rowCount("SELECT name FROM goods\nWHERE id = ${id:INTEGER}", data("id", "2")));
    }

    @Test
    public void updateAndUpdateByRowJobTypes() throws Exception {
        LCommonDao dao = new LCommonDao();
        // getAffectedRowCount reports the same count that the call returns.
        assertEquals(1, dao.executeUpdate("UPDATE goods SET name = ${name} WHERE id = ${id:INTEGER}", data("name", "pencil", "id", "1")));
        assertEquals(1, dao.getAffectedRowCount());

        GauceDataSet gds = new GauceDataSet();
        gds.addDataColumns(new GauceDataColumn[] { new GauceDataColumn("id", 2), new GauceDataColumn("name", 1) });
        // Insert 4 mug, rename 2 to ink2 and delete 3 cup. The column names match the query
        // markers.
        Object[][] rows = { { 4L, "mug" }, { 2L, "ink2" }, { 3L, "cup" } };
        int[] jobs = { LGauceConverter.TB_JOB_INSERT, LGauceConverter.TB_JOB_UPDATE, LGauceConverter.TB_JOB_DELETE };
        for (int i = 0; i < rows.length; i++) {
            GauceDataRow row = gds.newDataRow();
            row.setJobType(jobs[i]);
            row.addColumnValue(rows[i][0]);
            row.addColumnValue(rows[i][1]);
            gds.addDataRow(row);
        }
        dao.setInsertQuery("INSERT INTO goods (id, name) VALUES (${id:INTEGER}, ${name})");
        dao.setUpdateQuery("UPDATE goods SET name = ${name} WHERE id = ${id:INTEGER}");
        dao.setDeleteQuery("DELETE FROM goods WHERE id = ${id:INTEGER}");
        LMultiData changes = LGauceConverter.convertToLMultiDataWithJobType(gds);
        // Each converted row carries its job type, which picks the insert, update or delete query
        // set above.
        for (int i = 0; i < changes.keySize(); i++) {
            dao.executeUpdateWithJobType(changes.getLData(i));
        }
        // pencil from the first update stays, mug is added and cup is gone.
        assertEquals("1pencil 2ink2 4mug", names());
    }

    @Test
    public void queryForPage() throws Exception {
        // Asks for row 2 with one row per page, sorted by price descending over prices of at least
        // 2. That order is ink then cup, so the page holds cup.
        LData paging = data(LPageConstants.TARGET_ROW, "2", LPageConstants.ROWS_OF_PAGE, "1",
                LPageConstants.LAFJ_ORDER_BY, "order by price desc", "min", "2");
        LMultiData page = new LCommonDao().executeQueryForPage(
                "SELECT name, price FROM goods WHERE price >= ${min:BIGDECIMAL}", paging);
        // ROWS holds the count of all matching rows, not the page size.
        assertEquals(2, page.getInt(LPageConstants.ROWS, 0));
        LMultiData rows = (LMultiData) page.get(LPageConstants.RESULT, 0);
        assertEquals(1, rows.keySize());
        // The page's rows are keyed by "NAME" in upper case.
        assertEquals("cup", rows.getString("NAME", 0));
    }

    @Test
    public void standardStoredProcedure() throws Exception {
        // The INPARAM marker binds p_min as input and the OUTPARAM marker registers p_cnt as
        // output, which comes back under the key cnt.
        LData result = new LCommonDao().executeQueryProcedure(
                "CALL count_goods(${min:BIGDECIMAL:INPARAM}, ${cnt:INTEGER:OUTPARAM})", data("min", "2"));
        assertEquals(2, result.getInt("cnt"));
        // The procedure's cursor is stored under STORED_PROCEDURE_SINGLE_RESULTSET; with min 2 it
        // yields ink then cup.
        GauceDataSet gds = LGauceConverter.convertToGauceDataSet((LMultiData) result.get("STORED_PROCEDURE_SINGLE_RESULTSET"));
        assertEquals("cup", gds.getDataRow(1).getColumnValue(0));
    }

    @Test
    public void multiDaoCommitsAndRollsBack() throws Exception {
        String insert = "INSERT INTO goods (id, name) VALUES (${id:INTEGER}, ${name})";
        LMultiDao dao = new LMultiDao(insert);
        LMultiData rows = new LMultiData();
        rows.add("id", "5");
        rows.add("name", "box");
        rows.add("id", "6");
        rows.add("name", "bag");
        // Both ids, added as one LMultiData, become two batched rows that insert one row each.
        dao.add(rows);
        dao.executeUpdate();
        assertArrayEquals(new int[] { 1, 1 }, dao.getAffectedRowCount());
        // The next executeUpdate reports only the row added since the previous run.
        dao.add(data("id", "9", "name", "pin"));
        dao.executeUpdate();
        assertArrayEquals(new int[] { 1 }, dao.getAffectedRowCount());

        LMultiDao failing = new LMultiDao(insert);
        failing.add(data("id", "7", "name", "hat"));
        // id 1 already exists, so the batch fails with LAF_DAO_006. id 7 is absent from the final
        // check, so hat was not kept either.
        failing.add(data("id", "1", "name", "dup"));
        try {
            failing.executeUpdate();
            fail("a duplicate key fails the batch");
        } catch (LException e) {
            assertEquals("LAF_DAO_006", e.getCode());
        }

        LMultiDao tx = new LMultiDao(insert);
        // The insert of 8 is rolled back and is also absent from the final list.
        tx.startTransaction();
        tx.add(data("id", "8", "name", "cap"));
        tx.executeUpdate();
        tx.rollback();
        // Only rows 5, 6 and 9 join the original three.
        assertEquals("1pen 2ink 3cup 5box 6bag 9pin", names());
    }
}
