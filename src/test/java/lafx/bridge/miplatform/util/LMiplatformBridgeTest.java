/*
 * Runs the MiPlatform bridge inside MiplatformServer and checks both directions of the exchange.
 * In setUp the server starts and an in-memory HSQLDB table gets two rows. Each test then puts a
 * handler lambda into the static MiplatformServer.handler and calls post with a query string and a
 * request body. The first test records what the request object parsed. The second builds a
 * response from SQL queries and reads the returned XML Document back through
 * MiplatformServer.param, columnTypes and records.
 */
package lafx.bridge.miplatform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import laf.support.collection.LData;
import laf.support.collection.LMultiData;
import lafx.bridge.miplatform.MiplatformServer;

public class LMiplatformBridgeTest {

    /**
     * The handler in sendsParamsAndQueriedDatasets opens its own connection to this URL. It relies
     * on the emp rows created in setUp still being there after setUp's connection has closed.
     */
    private static final String DB = "jdbc:hsqldb:mem:mip11util";

    @BeforeClass
    public static void setUp() throws Exception {
        MiplatformServer.start();
        try (Connection c = DriverManager.getConnection(DB, "SA", ""); Statement st = c.createStatement()) {
            // Row 1's memo contains angle brackets, which must come back as plain text after the
            // XML round trip. Row 2's memo is NULL, which the answer turns into an empty value.
            st.execute("CREATE TABLE emp (id INT, name VARCHAR(20), pay DECIMAL(10,2), memo CLOB)");
            st.execute("INSERT INTO emp VALUES (1, 'Kim', 1200.50, 'first <memo>'), (2, 'Lee', 900.00, NULL)");
        }
    }

    @AfterClass
    public static void tearDown() throws Exception {
        MiplatformServer.stop();
    }

    @Test
    public void readsParamsAndDatasetRowsOfARequest() throws Exception {
        // The lambda can only capture effectively final locals, so it hands its results out
        // through this array. The assertions after post rely on the handler having run before post
        // returns.
        final Object[] seen = new Object[2];
        // The handler is a static field that each test replaces, so all tests share one server and
        // the last assignment wins.
        MiplatformServer.handler = (req, res) -> {
            seen[0] = req.getParamData();
            seen[1] = req.getDataset("emp");
        };
        // The query string "page=2" must reach the params next to the body's own params. The body
        // has four records: one without a type, one insert, one update carrying an org_record, and
        // one delete.
        MiplatformServer.post("page=2", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>"
                + "<params><param id=\"user\" type=\"STRING\">김철수</param><param id=\"age\" type=\"INTEGER\">30</param></params>"
                + "<dataset id=\"emp\"><colinfo><column id=\"id\" type=\"INT\" size=\"10\"/><column id=\"name\" type=\"STRING\" size=\"20\"/></colinfo>"
                + "<record><column id=\"id\">1</column><column id=\"name\">Kim</column></record>"
                + "<record type=\"insert\"><column id=\"id\">2</column><column id=\"name\">Lee &amp; Co</column></record>"
                + "<record type=\"update\"><column id=\"id\">3</column><column id=\"name\">Park2</column>"
                + "<org_record><column id=\"id\">3</column><column id=\"name\">Park</column></org_record></record>"
                + "<record type=\"delete\"><column id=\"id\">4</column><column id=\"name\">Choi</column></record>"
                + "</dataset></root>");

        LData params = (LData) seen[0];
        assertEquals("김철수", params.getString("user"));
        assertEquals(30, params.getInt("age"));
        assertEquals("2", params.getString("page"));

        LData dataset = (LData) seen[1];
        LData columnInfo = (LData) dataset.get("columnInfo");
        // Each column's info is a string of a type code and the size, each ending in a bar. The
        // INT column yields 2|10| and the STRING column yields 12|20|.
        assertEquals("2|10|", columnInfo.getString("id"));
        assertEquals("12|20|", columnInfo.getString("name"));
        // Rows are split by record type, and the entity &amp; arrives decoded as "&".
        assertRows((LMultiData) dataset.get("insert"), 2, "Lee & Co");
        assertRows((LMultiData) dataset.get("update"), 3, "Park2");
        assertRows((LMultiData) dataset.get("delete"), 4, "Choi");
        // "org" holds one row per record that was not deleted, in document order. For the update
        // it holds the original Park rather than Park2, and Choi, the deleted row, appears only
        // under "delete".
        assertRows((LMultiData) dataset.get("org"), 1, "Kim", 2, "Lee & Co", 3, "Park");
    }

    /**
     * Takes id and name pairs. Three pairs, for example, require rows.keySize() to be 3, and each
     * pair is then checked against the row at the same index.
     */
    private static void assertRows(LMultiData rows, Object... idAndName) {
        assertEquals(idAndName.length / 2, rows.keySize());
        for (int i = 0; i < idAndName.length / 2; i++) {
            assertEquals(idAndName[2 * i], rows.getInt("id", i));
            assertEquals(idAndName[2 * i + 1], rows.getString("name", i));
        }
    }

    @Test
    public void sendsParamsAndQueriedDatasets() throws Exception {
        MiplatformServer.handler = (req, res) -> {
            try (Connection c = DriverManager.getConnection(DB, "SA", ""); Statement st = c.createStatement()) {
                ResultSet rs = st.executeQuery("SELECT id, name, pay, memo FROM emp ORDER BY id");
                // The named conversion yields the dataset "emp". The unnamed one on the next line
                // is placed in an LMultiData under "second", and that key becomes the dataset id
                // in the answer.
                res.setDataset(LResultSetConverter.toMultiDataForMiplatform("emp", rs));
                LMultiData tables = new LMultiData();
                tables.add("second", LResultSetConverter.toMultiDataForMiplatform(st.executeQuery("SELECT name FROM emp WHERE id = 2")));
                res.appendDatasetTable(tables);
            }
            // The Integer, String and Long parameters all come back as plain decimal or text
            // strings, and the Korean text must survive the charset.
            res.setParam("count", Integer.valueOf(2));
            res.setParamString("greeting", "안녕");
            res.setParam("total", Long.valueOf(2100L));
        };
        // With an empty body the request parses nothing, so only what the handler sets goes into
        // the answer.
        Document answer = MiplatformServer.post("", "");

        assertNull(MiplatformServer.param(answer, LMiplatformConstant.ERROR_CODE));
        assertEquals("2", MiplatformServer.param(answer, "count"));
        assertEquals("안녕", MiplatformServer.param(answer, "greeting"));
        assertEquals("2100", MiplatformServer.param(answer, "total"));
        // Column types follow the SELECT order. The INT and CLOB columns both come back as STRING,
        // and only pay keeps DECIMAL.
        assertEquals("{id=STRING, name=STRING, pay=DECIMAL, memo=STRING}", MiplatformServer.columnTypes(answer, "emp").toString());
        List<Map<String, String>> emp = MiplatformServer.records(answer, "emp");
        // pay keeps the two decimals of DECIMAL(10,2), such as 900.00. The NULL memo prints as
        // empty.
        assertEquals("[{id=1, name=Kim, pay=1200.50, memo=first <memo>}, {id=2, name=Lee, pay=900.00, memo=}]", emp.toString());
        assertEquals("[{name=Lee}]", MiplatformServer.records(answer, "second").toString());
    }
}
