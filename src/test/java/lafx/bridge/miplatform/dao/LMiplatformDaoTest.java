/*
 * Drives the MiPlatform DAOs through the embedded server and checks the emp table directly over
 * JDBC. setUp writes a laf.xml with two datasources, default and other, both on the same in-memory
 * HSQLDB database. It also creates emp and two procedures and starts the server once for the
 * class, while fill resets the table to Kim, Lee and Park before each test. Grid tests post a
 * dataset and read ErrorCode from the answer. The other tests call LCommonDao, LMultiDao and
 * LCompoundDao directly and compare the table text that sql returns.
 */
package lafx.bridge.miplatform.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import laf.support.collection.LData;
import laf.support.collection.LMultiData;
import lafx.bridge.miplatform.MiplatformServer;
import lafx.bridge.miplatform.util.LMiplatformConstant;

public class LMiplatformDaoTest {

    /**
     * One named in-memory database shared by both datasources, the helper and the DAOs running in
     * the server.
     */
    private static final String DB = "jdbc:hsqldb:mem:mip11dao";

    @BeforeClass
    public static void setUp() throws Exception {
        File home = Files.createTempDirectory("mip-home").toFile();
        new File(home, "conf").mkdirs();
        // laf.home must name this folder before any DAO reads the configuration. other uses the
        // same URL, so a query on it sees the same rows.
        Files.writeString(new File(home, "conf/laf.xml").toPath(), "<configuration><laf>"
                + "<datasource><jdbc name=\"default\"><driver>org.hsqldb.jdbc.JDBCDriver</driver><url>" + DB
                + "</url><user>SA</user><password></password></jdbc><jdbc name=\"other\"><driver>org.hsqldb.jdbc.JDBCDriver</driver><url>" + DB
                + "</url><user>SA</user><password></password></jdbc></datasource>"
                + "<auto-dao><query-type>xml</query-type><query-binding>bind</query-binding></auto-dao>"
                + "</laf></configuration>");
        System.setProperty("laf.home", home.getPath());
        try (Connection c = DriverManager.getConnection(DB, "SA", ""); Statement st = c.createStatement()) {
            st.execute("CREATE TABLE emp (id INT PRIMARY KEY, name VARCHAR(20))");
            // emp_name returns a name through an OUT parameter; emp_from returns a cursor over the
            // rows from a given id upward.
            st.execute("CREATE PROCEDURE emp_name(IN p_id INT, OUT p_name VARCHAR(20)) READS SQL DATA"
                    + " BEGIN ATOMIC SELECT name INTO p_name FROM emp WHERE id = p_id; END");
            st.execute("CREATE PROCEDURE emp_from(IN p_id INT) READS SQL DATA DYNAMIC RESULT SETS 1 BEGIN ATOMIC"
                    + " DECLARE c CURSOR WITH RETURN FOR SELECT id, name FROM emp WHERE id >= p_id ORDER BY id; OPEN c; END");
        }
        // Started once for the class and stopped in tearDown; each grid test installs its own
        // handler.
        MiplatformServer.start();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        MiplatformServer.stop();
    }

    @Before
    public void fill() throws Exception {
        // Emptying the table first keeps the primary key free for the three fresh rows, whatever
        // the previous test left.
        sql("DELETE FROM emp");
        sql("INSERT INTO emp VALUES (1, 'Kim'), (2, 'Lee'), (3, 'Park')");
    }

    private static String sql(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(DB, "SA", ""); Statement st = c.createStatement()) {
            // execute returns false for updates, which then yield null. A query yields id:name
            // pairs joined by commas, e.g. "1:Kim,2:Lee,3:Park".
            if (!st.execute(sql)) {
                return null;
            }
            StringBuilder rows = new StringBuilder();
            ResultSet rs = st.getResultSet();
            while (rs.next()) {
                rows.append(rows.length() == 0 ? "" : ",").append(rs.getInt(1)).append(':').append(rs.getString(2));
            }
            return rows.toString();
        }
    }

    /**
     * Head of a request with a grid dataset of an INT id column and a STRING name column; saveGrid
     * appends the records and closes the dataset and root.
     */
    private static final String GRID = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><dataset id=\"grid\">"
            + "<colinfo><column id=\"id\" type=\"INT\" size=\"10\"/><column id=\"name\" type=\"STRING\" size=\"20\"/></colinfo>";

    private static Document saveGrid(String records) throws Exception {
        // Runs on the server thread for the next post. Each record's type picks one of the three
        // queries, and executeUpdate runs them.
        MiplatformServer.handler = (req, res) -> {
            LCompoundDao dao = new LCompoundDao();
            dao.setInsertQuery("INSERT INTO emp (id, name) VALUES (${id:INTEGER}, ${name})");
            dao.setUpdateQuery("UPDATE emp SET name = ${name} WHERE id = ${id:INTEGER}");
            dao.setDeleteQuery("DELETE FROM emp WHERE id = ${id:INTEGER}");
            dao.addWithJobType(req.getDataset("grid"));
            dao.executeUpdate();
        };
        // An empty query string still posts to /mip.
        return MiplatformServer.post("", GRID + records + "</dataset></root>");
    }

    @Test
    public void savesAGridOfInsertedUpdatedAndDeletedRows() throws Exception {
        // The first record has no type and leaves Kim unchanged. The update carries its old values
        // in org_record, and the table ends up with the new name Lim.
        Document answer = saveGrid("<record><column id=\"id\">1</column><column id=\"name\">Kim</column></record>"
                + "<record type=\"insert\"><column id=\"id\">4</column><column id=\"name\">Choi</column></record>"
                + "<record type=\"update\"><column id=\"id\">2</column><column id=\"name\">Lim</column>"
                + "<org_record><column id=\"id\">2</column><column id=\"name\">Lee</column></org_record></record>"
                + "<record type=\"delete\"><column id=\"id\">3</column><column id=\"name\">Park</column></record>");

        assertNull(MiplatformServer.param(answer, LMiplatformConstant.ERROR_CODE));
        // Choi is added, Lee becomes Lim and Park is deleted.
        assertEquals("1:Kim,2:Lim,4:Choi", sql("SELECT id, name FROM emp ORDER BY id"));
    }

    @Test
    public void aFailingRowEndsInTheErrorCodeAndRollsTheGridBack() throws Exception {
        // The second insert repeats id 1, which makes it fail.
        Document answer = saveGrid("<record type=\"insert\"><column id=\"id\">5</column><column id=\"name\">Kang</column></record>"
                + "<record type=\"insert\"><column id=\"id\">1</column><column id=\"name\">Twice</column></record>");

        assertEquals("LAF_DAO_006", MiplatformServer.param(answer, LMiplatformConstant.ERROR_CODE));
        // Kang is absent too, so the insert before the failing one was rolled back with it.
        assertEquals("1:Kim,2:Lee,3:Park", sql("SELECT id, name FROM emp ORDER BY id"));
    }

    @Test
    public void commonDaoQueriesUpdatesAndCallsAProcedure() throws Exception {
        LData id = new LData();
        id.setInt("id", 2);
        // The first argument names the result, and its rows sit under the "record" key at index 0.
        LMultiData emp = new LCommonDao().executeQuery("emp", "SELECT id, name FROM emp WHERE id >= ${id:INTEGER} ORDER BY id", id);
        assertEquals("emp", emp.getName());
        LMultiData record = (LMultiData) emp.get("record", 0);
        assertEquals("Lee", record.getString("name", 0));
        assertEquals("Park", record.getString("name", 1));

        LData change = new LData();
        change.setInt("id", 2);
        change.setString("name", "Lim");
        // One row changes, and the procedure below then reads Lim for id 2.
        assertEquals(1, new LCommonDao().executeUpdate("UPDATE emp SET name = ${name} WHERE id = ${id:INTEGER}", change));

        // The same id LData, still holding 2, feeds the INPARAM. The OUTPARAM value comes back
        // under the key name.
        LData out = new LCommonDao().executeUpdateProcedure("CALL emp_name(${id:INPARAM}, ${name:OUTPARAM})", id);
        assertEquals("Lim", out.getString("name"));
    }

    @Test
    public void multiDaoCommitsOrRollsBackItsRows() throws Exception {
        LMultiData rows = new LMultiData();
        // Two rows built column by column: 7 Yoon and 8 Jang.
        rows.addInt("id", 7);
        rows.addString("name", "Yoon");
        rows.addInt("id", 8);
        rows.addString("name", "Jang");
        String insert = "INSERT INTO emp (id, name) VALUES (${id:INTEGER}, ${name})";

        LMultiDao rolledBack = new LMultiDao(insert);
        rolledBack.startTransaction();
        rolledBack.add(rows);
        rolledBack.executeUpdate();
        // Rolling back leaves the table as fill made it.
        rolledBack.rollback();
        assertEquals("1:Kim,2:Lee,3:Park", sql("SELECT id, name FROM emp ORDER BY id"));

        LMultiDao committed = new LMultiDao(insert);
        committed.startTransaction();
        committed.add(rows);
        committed.executeUpdate();
        committed.commit();
        // Each batched insert affects one row, and after commit both are visible to the separate
        // JDBC connection.
        assertArrayEquals(new int[] { 1, 1 }, committed.getAffectedRowCount());
        assertEquals("1:Kim,2:Lee,3:Park,7:Yoon,8:Jang", sql("SELECT id, name FROM emp ORDER BY id"));
    }

    private static LData row(int id, String name) {
        LData row = new LData();
        row.setInt("id", id);
        row.setString("name", name);
        return row;
    }

    /**
     * Rename by id, reused by the later batch tests.
     */
    private static final String RENAME = "UPDATE emp SET name = ${name} WHERE id = ${id:INTEGER}";

    @Test
    public void commonDaoRunsSqlOverSeveralLinesAndAQueryProcedureOfPlainMarkers() throws Exception {
        // The line break inside the SQL does not stop the id marker from being bound.
        LMultiData emp = new LCommonDao().executeQuery("emp", "SELECT id, name\nFROM emp WHERE id = ${id:INTEGER}", row(2, null));
        assertEquals("Lee", ((LMultiData) emp.get("record", 0)).getString("name", 0));

        // Without INPARAM, the plain marker still binds the id. Rows 2 and 3 come back, nested
        // under STORED_PROCEDURE_SINGLE_RESULTSET and then record, so index 1 is Park.
        LMultiData out = new LCommonDao("CALL emp_from(${id:INTEGER})", row(2, null)).executeQueryProcedure();
        LMultiData rows = (LMultiData) ((LMultiData) out.get("STORED_PROCEDURE_SINGLE_RESULTSET", 0)).get("record", 0);
        assertEquals("Park", rows.getString("name", 1));
    }

    @Test
    public void multiDaoTakesNewRowsAndATransactionAfterACommit() throws Exception {
        LMultiDao dao = new LMultiDao(RENAME);
        dao.startTransaction();
        dao.add(row(1, "Kang"));
        dao.executeUpdate();
        dao.commit();
        // After the commit, the next batch runs without a new transaction, and Lim still persists.
        dao.add(row(2, "Lim"));
        dao.executeUpdate();
        dao.startTransaction();
        dao.add(row(3, "Choi"));
        dao.executeUpdate();
        // Only Choi, added after the second startTransaction, is rolled back, so row 3 keeps Park.
        dao.rollback();
        assertEquals("1:Kang,2:Lim,3:Park", sql("SELECT id, name FROM emp ORDER BY id"));
    }

    @Test
    public void compoundDaoRunsEveryLaterBatch() throws Exception {
        LCompoundDao dao = new LCompoundDao();
        dao.startTransaction();
        dao.add(RENAME, row(1, "Kang"));
        dao.executeUpdate();
        dao.commit();
        dao.add(RENAME, row(2, "Lim"));
        // A query on the other datasource between add and executeUpdate does not stop the Lim
        // batch from running.
        dao.executeQuery("emp", "SELECT id, name FROM emp WHERE id = ${id:INTEGER}", row(2, null), "other");
        dao.executeUpdate();
        dao.startTransaction();
        // A transaction with nothing added is rolled back, and the batches after it still run.
        dao.rollback();
        // executeUpdate on a select queued through addForLob succeeds and changes no row.
        dao.addForLob("SELECT id, name FROM emp WHERE id = ${id:INTEGER}", row(3, null));
        dao.executeUpdate();
        dao.add(RENAME, row(3, "Choi"));
        // The final rename still applies, giving 1:Kang,2:Lim,3:Choi.
        dao.executeUpdate();
        assertEquals("1:Kang,2:Lim,3:Choi", sql("SELECT id, name FROM emp ORDER BY id"));
    }
}
