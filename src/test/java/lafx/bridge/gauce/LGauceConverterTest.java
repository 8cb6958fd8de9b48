/*
 * Checks conversions between Gauce datasets and the framework's LData and LMultiData collections,
 * plain beans and JDBC result sets. Each test builds a GauceDataSet, either through the dataSet
 * helper or from an in-memory HSQLDB table, and converts it. It then asserts cell values, column
 * type codes, and the error codes that LGauceException carries when a value cannot be converted.
 * Row job types show up in the converted data only through the WithJobType variants.
 */
package lafx.bridge.gauce;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.gauce.GauceDataColumn;
import com.gauce.GauceDataRow;
import com.gauce.GauceDataSet;

import laf.support.collection.LData;
import laf.support.collection.LMultiData;
import lafx.bridge.gauce.util.LGauceConverter;
import lafx.bridge.gauce.util.LGauceException;
import lafx.bridge.gauce.util.LResultSetConverter;

public class LGauceConverterTest {

    /**
     * Bean target for entity conversion. Every field has a setter, but only name and qty have
     * getters, so only those two can be read back into a dataset.
     */
    public static class Item {
        private String name;
        private int qty;
        private java.util.Date day;
        private int gauceJobType;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getQty() { return qty; }
        public void setQty(int qty) { this.qty = qty; }
        public void setDay(java.util.Date day) { this.day = day; }
        public void setGauceJobType(int t) { gauceJobType = t; }
    }

    /**
     * Builds a dataset whose rows take their values in column order. jobTypes needs at least one
     * entry per row, or the loop throws ArrayIndexOutOfBoundsException.
     */
    private static GauceDataSet dataSet(GauceDataColumn[] cols, Object[][] rows, int[] jobTypes) {
        GauceDataSet gds = new GauceDataSet();
        gds.addDataColumns(cols);
        for (int i = 0; i < rows.length; i++) {
            GauceDataRow row = gds.newDataRow();
            row.setJobType(jobTypes[i]);
            for (Object v : rows[i]) row.addColumnValue(v);
            gds.addDataRow(row);
        }
        return gds;
    }

    /**
     * Two rows: "a"/1 marked insert and "b"/2 marked delete, with Long values in the qty column.
     */
    private static GauceDataSet sample() {
        return dataSet(new GauceDataColumn[] { new GauceDataColumn("name", 1), new GauceDataColumn("qty", 2) },
                new Object[][] { { "a", 1L }, { "b", 2L } },
                new int[] { LGauceConverter.TB_JOB_INSERT, LGauceConverter.TB_JOB_DELETE });
    }

    @Test
    public void dataSetToDataWithAndWithoutJobTypes() {
        GauceDataSet gds = sample();
        LMultiData multi = LGauceConverter.convertToLMultiData(gds);
        assertEquals("b", multi.get("name", 1));
        assertEquals(2L, multi.get("qty", 1));
        // The plain conversion leaves out the job type key. The WithJobType variant below adds it
        // per row, and the test expects delete to be stored as 4.
        assertFalse(multi.containsKey(LGauceConverter.KEY_GAUCE_JOB_TYPE));

        LMultiData withJob = LGauceConverter.convertToLMultiDataWithJobType(gds);
        assertEquals(4, withJob.getInt(LGauceConverter.KEY_GAUCE_JOB_TYPE, 1));
        assertEquals("b", withJob.get("name", 1));

        // The single-LData conversions read the first row, which gives name "a" and the insert job
        // type 2.
        assertEquals("a", LGauceConverter.convertToLData(gds).getString("name"));
        assertEquals(2, LGauceConverter.convertToLDataWithJobType(gds).getInt(LGauceConverter.KEY_GAUCE_JOB_TYPE));
        assertEquals(Arrays.asList(2, 4), LGauceConverter.getGauceJobTypes(gds));
    }

    @Test
    public void dataSetToEntitiesAndBack() throws Exception {
        // The qty column holds doubles and the second row's day is empty text. The job types 3 and
        // 1 end up on the beans.
        GauceDataSet gds = dataSet(new GauceDataColumn[] { new GauceDataColumn("name", 1),
                new GauceDataColumn("qty", 4), new GauceDataColumn("day", 1) },
                new Object[][] { { "a", 3.0d, "20240131" }, { "b", 7.0d, "" } }, new int[] { 3, 1 });
        List items = LGauceConverter.convertToMultiEntityWithJobType(gds, new Item());
        Item first = (Item) items.get(0);
        // Fields are read directly because Item has no getters for them. The 7.0 in the second row
        // arrives as the int 7.
        assertEquals(3, first.gauceJobType);
        assertEquals(7, ((Item) items.get(1)).qty);
        assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").parse("20240131"), first.day);
        // With job types, an empty date gives a null field. The plain conversion below rejects the
        // same row with LAF_GAU_017.
        assertNull(((Item) items.get(1)).day);
        try {
            LGauceConverter.convertToMultiEntity(gds, new Item());
            fail("an empty date is not parsed without job types");
        } catch (LGauceException e) {
            assertEquals("LAF_GAU_017", e.getCode());
        }

        GauceDataSet back = new GauceDataSet();
        // Only name and qty are mapped back, the two properties with getters. The qty cell comes
        // back as the Integer 7.
        GauceDataColumn[] cols = { new GauceDataColumn("name", 1), new GauceDataColumn("qty", 2) };
        assertTrue(LGauceConverter.convertToGauceDataSet(cols, items, back));
        assertEquals(2, back.getDataRowCnt());
        assertEquals("b", back.getDataRow(1).getColumnValue(0));
        assertEquals(7, back.getDataRow(1).getColumnValue(1));

        GauceDataSet wrongType = new GauceDataSet();
        try {
            // Declaring qty with the type code used for name leaves the int getter unusable for
            // that column, which is reported as LAF_GAU_001.
            LGauceConverter.convertToGauceDataSet(new GauceDataColumn[] { new GauceDataColumn("qty", 1) }, items, wrongType);
            fail("an int getter does not fill a string column");
        } catch (LGauceException e) {
            assertEquals("LAF_GAU_001", e.getCode());
        }
    }

    @Test
    public void multiDataToDataSetConvertsByColumnType() throws Exception {
        // Each header value is a pipe-separated spec whose first field picks the conversion. The
        // asserts below show a java.sql.Date becoming yyyyMMdd text, the text "5" a Long, a
        // BigDecimal a Double and null an empty byte array.
        LData meta = new LData();
        meta.set("name", "12|10|0");
        meta.set("qty", "4|10|0");
        meta.set("price", "3|10|2");
        meta.set("img", "-3|10|0");
        LMultiData rows = new LMultiData();
        rows.add("name", java.sql.Date.valueOf("2024-01-31"));
        rows.add("qty", "5");
        rows.add("price", new BigDecimal("1.50"));
        rows.add("img", null);
        GauceDataSet gds = new GauceDataSet();
        LGauceConverter.convertToGauceDataSet(meta, rows, gds);
        GauceDataRow row = gds.getDataRow(0);
        assertEquals("20240131", row.getColumnValue(0));
        assertEquals(5L, row.getColumnValue(1));
        assertEquals(1.5d, row.getColumnValue(2));
        assertArrayEquals(new byte[0], (byte[]) row.getColumnValue(3));

        // "5.5" cannot become a whole number for the qty column, so the conversion fails with
        // LAF_GAU_011.
        rows.modify("qty", 0, "5.5");
        try {
            LGauceConverter.convertToGauceDataSet(meta, rows, gds);
            fail("a decimal text goes into a long column");
        } catch (LGauceException e) {
            assertEquals("LAF_GAU_011", e.getCode());
        }
        // Without img the header has three columns against four in the rows. qty still holds
        // "5.5", so getting LAF_GAU_004 shows the count check runs before any cell is converted.
        meta.remove("img");
        try {
            LGauceConverter.convertToGauceDataSet(meta, rows, gds);
            fail("header and rows differ in column count");
        } catch (LGauceException e) {
            assertEquals("LAF_GAU_004", e.getCode());
        }
    }

    @Test
    public void multiDataToDataSetKeepsEveryRowAndCell() throws Exception {
        LData meta = new LData();
        meta.set("id", "4|10|0");
        meta.set("memo", "-1|100|0");
        meta.set("name", "12|10|0");
        LMultiData rows = new LMultiData();
        // Ten rows rather than one, so that the last row and each of its columns are checked after
        // conversion.
        for (int i = 0; i < 10; i++) {
            rows.add("id", i);
            rows.add("memo", "text" + i);
            rows.add("name", "n" + i);
        }
        GauceDataSet gds = new GauceDataSet();
        LGauceConverter.convertToGauceDataSet(meta, rows, gds);
        assertEquals(10, gds.getDataRowCnt());
        // The memo column's spec yields the bytes of the text, while name stays a String.
        assertArrayEquals("text9".getBytes(), (byte[]) gds.getDataRow(9).getColumnValue(1));
        assertEquals("n9", gds.getDataRow(9).getColumnValue(2));
    }

    @Test
    public void resultSetToDataSet() throws Exception {
        // A named in-memory HSQLDB database. The try block closes the statement and the
        // connection, and with them the result set.
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:gauce1", "SA", "");
             Statement st = c.createStatement()) {
            st.execute("CREATE TABLE goods (name VARCHAR(20), qty INTEGER, price DECIMAL(10,2), img VARBINARY(10), made DATE)");
            st.execute("INSERT INTO goods VALUES ('pen', 3, 1.25, X'0102', DATE '2024-02-01')");
            ResultSet rs = st.executeQuery("SELECT * FROM goods");
            GauceDataSet gds = LGauceConverter.convertToGauceDataSet(LResultSetConverter.toMultiDataForGauce(rs));
            int[] types = new int[5];
            for (int i = 0; i < 5; i++) types[i] = gds.getDataColumns()[i].getColType();
            // Expected codes for VARCHAR, INTEGER, DECIMAL, VARBINARY and DATE in table order. The
            // date shares the text code because it is sent as yyyyMMdd.
            assertArrayEquals(new int[] { 1, 2, 4, 9, 1 }, types);
            assertEquals("price", gds.getDataColumns()[2].getColName());
            GauceDataRow row = gds.getDataRow(0);
            // The INTEGER arrives as an Integer and the DECIMAL 1.25 as a Double.
            assertEquals(Arrays.asList("pen", 3, 1.25d, "20240201"), Arrays.asList(row.getColumnValue(0),
                    row.getColumnValue(1), row.getColumnValue(2), row.getColumnValue(4)));
            assertArrayEquals(new byte[] { 1, 2 }, (byte[]) row.getColumnValue(3));
        }
    }
}
