/*
 * Checks LDCOContext and LDCOFactory against an in-memory HSQLDB emp table, using a temporary
 * laf.home that is built once per class. setUpHome writes a configuration with two JDBC data
 * sources and a dco directory holding two context files. emp.xml declares parameter and result
 * item sets and named statements, and fail.xml points at a data source served by
 * FailingCommitDriver. Before each test, setUp restores laf.home, because one test switches it
 * away, and resets emp to three rows. The tests cover caching, typed binding and result mapping,
 * row windows, dynamic markers, thread transactions, and closing the connection after a failed
 * commit.
 */
package laf.application.dco;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import laf.support.collection.LData;
import laf.support.collection.LMultiData;

public class LDCOContextTest {

    /**
     * The dco1 data source, setUp and FailingCommitDriver all use this URL, so all three see one
     * in-memory database.
     */
    private static final String URL = "jdbc:hsqldb:mem:dco1";

    /**
     * Set once by setUpHome and put back into laf.home before each test and after the test that
     * changes it.
     */
    private static String home;

    @BeforeClass
    public static void setUpHome() throws Exception {
        File dir = Files.createTempDirectory("dco").toFile();
        home = dir.getPath();
        // The fail source gives no user or password, because FailingCommitDriver.connect ignores
        // them and opens URL as SA itself.
        write(new File(dir, "conf/laf.xml"), "<configuration><laf>"
            + "<datasource><jdbc name=\"dco1\"><driver>org.hsqldb.jdbc.JDBCDriver</driver><url>" + URL
            + "</url><user>SA</user><password></password></jdbc><jdbc name=\"fail\"><driver>"
            + FailingCommitDriver.class.getName() + "</driver><url>jdbc:failcommit:</url></jdbc></datasource>"
            + "<dco><directory>" + new File(dir, "dco").getPath() + "</directory></dco></laf></configuration>");
        // Contexts are fetched by file name, so emp.xml answers get("emp") and fail.xml answers
        // get("fail"). The emp result items rename ID to empId and give Java types, and they leave
        // name out. In the sorted statement, $w$ and $o$ are markers and '$$' is a literal.
        write(new File(dir, "dco/emp.xml"), "<dco-context datasource-type=\"jdbc\" datasource-name=\"dco1\">"
            + "<parameter-items name=\"emp\"><parameter-item property=\"id\" jdbc-type=\"INTEGER\"/>"
            + "<parameter-item property=\"name\" jdbc-type=\"VARCHAR\"/><parameter-item property=\"salary\" jdbc-type=\"-22222\"/>"
            + "<parameter-item property=\"hired\" jdbc-type=\"DATE\"/><parameter-item property=\"note\"/></parameter-items>"
            + "<parameter-items name=\"id\"><parameter-item property=\"id\"/></parameter-items>"
            + "<result-items name=\"emp\"><result-item property=\"empId\" column=\"ID\" java-type=\"java.lang.Integer\"/>"
            + "<result-item property=\"salary\" column=\"SALARY\" java-type=\"java.math.BigDecimal\"/>"
            + "<result-item property=\"hired\" column=\"HIRED\" java-type=\"java.sql.Date\"/>"
            + "<result-item property=\"NOTE\"/></result-items>"
            + "<dco-statement name=\"insert\" parameter-items=\"emp\">insert into emp values (?, ?, ?, ?, ?)</dco-statement>"
            + "<dco-statement name=\"get\" parameter-items=\"id\" result-items=\"emp\">select * from emp where id = ?</dco-statement>"
            + "<dco-statement name=\"getByColumns\" parameter-items=\"id\">select id, name from emp where id = ?</dco-statement>"
            + "<dco-statement name=\"all\">select id from emp order by id</dco-statement>"
            + "<dco-statement name=\"sorted\" dynamic=\"true\">select id, '$$' as d from emp where $w$ order by $o$</dco-statement>"
            + "<dco-statement name=\"count\">select count(*) as n from emp</dco-statement>"
            + "</dco-context>");
        write(new File(dir, "dco/fail.xml"), "<dco-context datasource-type=\"jdbc\" datasource-name=\"fail\"/>");
    }

    /** Hands out connections to the test database whose commit fails; keeps the last one. */
    public static class FailingCommitDriver implements Driver {
        /**
         * Static, so the test can reach the real connection behind the proxy after the context is
         * done with it; each connect overwrites it.
         */
        static Connection last;

        static {
            try {
                // DriverManager only offers registered drivers, so loading this class must
                // register an instance; a failure aborts class loading.
                DriverManager.registerDriver(new FailingCommitDriver());
            } catch (SQLException e) {
                throw new ExceptionInInitializerError(e);
            }
        }

        public Connection connect(String url, Properties info) throws SQLException {
            if (!acceptsURL(url)) {
                // Returning null for other URLs is the JDBC driver contract that lets
                // DriverManager try the next driver.
                return null;
            }
            final Connection conn = last = DriverManager.getConnection(URL, "SA", "");
            // The dynamic proxy forwards every Connection call to the HSQLDB connection except
            // commit, which always throws; close and isClosed reach the real connection, which the
            // last test relies on.
            return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("commit")) {
                        throw new SQLException("commit failed");
                    }
                    try {
                        return method.invoke(conn, args);
                    } catch (InvocationTargetException e) {
                        // Unwraps the reflection wrapper so callers see the original SQLException
                        // instead of InvocationTargetException.
                        throw e.getCause();
                    }
                });
        }

        public boolean acceptsURL(String url) { return url.startsWith("jdbc:failcommit:"); }
        public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }
        public int getMajorVersion() { return 1; }
        public int getMinorVersion() { return 0; }
        public boolean jdbcCompliant() { return false; }
        public Logger getParentLogger() { return null; }
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty("laf.home", home);
        try (Connection conn = DriverManager.getConnection(URL, "SA", ""); Statement st = conn.createStatement()) {
            // The if-not-exists form keeps the table across tests in one JVM; the delete and the
            // three inserts then give every test ids 1 to 3 with only name set.
            st.execute("create table if not exists emp (id integer primary key, name varchar(20),"
                + " salary decimal(10,2), hired date, note varchar(20))");
            st.execute("delete from emp");
            st.execute("insert into emp (id, name) values (1, 'A'), (2, 'B'), (3, 'C')");
        }
    }

    private static LDCOContext context() throws Exception {
        // The factory hands out a cached context per name until reset is called.
        return LDCOFactory.getInstance().get("emp");
    }

    private static LData id(int id) {
        LData data = new LData();
        data.setInt("id", id);
        return data;
    }

    private static int count() throws Exception {
        // The count statement aliases count(*) as n, and the value is read with the lower-case
        // key.
        return context().executeQuery("count", new LData()).getInt("n");
    }

    @Test
    public void contextIsCachedUntilResetAndNeedsTheDirectorySetting() throws Exception {
        LDCOContext first = context();
        assertSame(first, context());
        LDCOFactory.getInstance().reset();
        // After reset, get builds a new instance instead of the cached one.
        assertNotSame(first, context());

        // A home whose laf.xml has no dco directory makes get fail with LAF_DCO_012; finally puts
        // the shared home back for the other tests.
        File bare = Files.createTempDirectory("dco-bare").toFile();
        write(new File(bare, "conf/laf.xml"), "<configuration><laf/></configuration>");
        System.setProperty("laf.home", bare.getPath());
        try {
            context();
            fail();
        } catch (LDCOContextException e) {
            assertEquals("LAF_DCO_012", e.getCode());
        } finally {
            System.setProperty("laf.home", home);
        }
    }

    @Test
    public void updateBindsValuesOfSeveralTypesAndNull() throws Exception {
        // Every parameter item gets a value: an int id, a string, a BigDecimal, a SQL date and a
        // null note, to check binding of each type and of null.
        LData data = id(10);
        data.setString("name", "Kim");
        data.setBigDecimal("salary", new BigDecimal("1234.50"));
        data.set("hired", Date.valueOf("2020-01-02"));
        data.set("note", null);
        // executeUpdate returns the number of affected rows.
        assertEquals(1, context().executeUpdate("insert", data));

        LData row = context().executeQuery("get", id(10));
        assertEquals(Integer.valueOf(10), row.get("empId"));
        assertEquals(new BigDecimal("1234.50"), row.get("salary"));
        assertEquals(Date.valueOf("2020-01-02"), row.get("hired"));
        // NOTE is present with a null value, while name is absent because the result items do not
        // list it.
        assertTrue(row.containsKey("NOTE"));
        assertNull(row.get("NOTE"));
        assertFalse(row.containsKey("name"));
    }

    @Test
    public void queryMapsOneRowByColumnNamesOrGivesNull() throws Exception {
        LData row = context().executeQuery("getByColumns", id(2));
        assertEquals(Integer.valueOf(2), row.get("id"));
        assertEquals("B", row.get("name"));
        // A query that matches no row gives null, not an empty LData.
        assertNull(context().executeQuery("getByColumns", id(99)));
    }

    @Test
    public void queryForMultiGivesAllRowsOrAWindow() throws Exception {
        LMultiData all = context().executeQueryForMulti("all", new LData());
        assertEquals(3, all.getDataCount());
        // The two extra arguments select a window; here it is expected to hold exactly one row, id
        // 2.
        LMultiData window = context().executeQueryForMulti("all", new LData(), 1, 1);
        assertEquals(1, window.getDataCount());
        assertEquals(2, window.getInt("id", 0));
    }

    @Test
    public void dynamicStatementFillsMarkersInOrder() throws Exception {
        // The w and o values are pasted into the markers as raw SQL, giving where id > 1 order by
        // id desc, so ids 3 and 2 come back; the test expects '$$' to come out as a single $.
        LData data = new LData();
        data.setString("w", "id > 1");
        data.setString("o", "id desc");
        LMultiData rows = context().executeQueryForMulti("sorted", data);
        assertEquals(2, rows.getDataCount());
        assertEquals(3, rows.getInt("id", 0));
        assertEquals("$", rows.getString("d", 0));
    }

    @Test
    public void threadTransactionCommitsOrRollsBack() throws Exception {
        LDCOContext ctx = context();
        // The insert joins the thread's transaction, and commit makes row 20 visible, so the count
        // goes from 3 to 4.
        ctx.startTransaction();
        ctx.executeUpdate("insert", id(20));
        ctx.commitTransaction();
        assertEquals(4, count());

        ctx.startNewTransaction();
        ctx.executeUpdate("insert", id(21));
        try {
            // Starting a new transaction while one is open fails with LAF_DCO_008; finally rolls
            // back the open one, so row 21 is gone and the count stays at 4.
            ctx.startNewTransaction();
            fail();
        } catch (LDCOContextException e) {
            assertEquals("LAF_DCO_008", e.getCode());
        } finally {
            ctx.rollbackTransaction();
        }
        assertEquals(4, count());
    }

    @Test
    public void failedCommitStillClosesTheConnection() throws Exception {
        // The fail context gets its connections from FailingCommitDriver, so commitTransaction
        // must fail with LAF_DCO_010, and the real connection must still end up closed.
        LDCOContext ctx = LDCOFactory.getInstance().get("fail");
        ctx.startTransaction();
        try {
            ctx.commitTransaction();
            fail();
        } catch (LDCOContextException e) {
            assertEquals("LAF_DCO_010", e.getCode());
        }
        assertTrue(FailingCommitDriver.last.isClosed());
    }
}
