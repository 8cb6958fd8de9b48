/*
 * Checks the keyed row LData, the multi-row LMultiData, their synchronized variants and the bean
 * converter. Typed getters convert between stored strings and numbers. Missing keys give null or
 * an error unless null-to-initialize is on. Multi-row data keeps every row aligned by index across
 * adds and removes.
 */
package laf.support.collection;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import laf.core.exception.LRuntimeException;

public class LCollectionTest {

    @Test
    public void dataTypedValuesAndNullToInitialize() {
        // The name "d" appears in error messages as LData(d).
        LData data = new LData("d");
        data.setInt("i", 7);
        data.setString("s", "42");
        data.setBigDecimal("b", new BigDecimal("1.50"));
        data.setBoolean("t", true);
        assertEquals(7, data.getInt("i"));
        // Typed getters convert both ways: the string "42" reads as int 42, and int 7 reads as
        // "7".
        assertEquals(42, data.getInt("s"));
        assertEquals("7", data.getString("i"));
        // BigDecimal equality counts scale, so the stored value keeps 1.50.
        assertEquals(new BigDecimal("1.50"), data.getBigDecimal("b"));
        assertTrue(data.getBoolean("t"));
        assertNull(data.get("missing"));
        assertNull(data.getString("missing"));
        try {
            // Without null-to-initialize, reading a missing int throws.
            data.getInt("missing");
            fail();
        } catch (LRuntimeException e) {
            assertTrue(e.getMessage().contains("LData(d)"));
        }
        data.setNullToInitialize(true);
        // With it on, missing keys read as "" and 0.
        assertEquals("", data.get("missing"));
        assertEquals(0, data.getInt("missing"));
    }

    @Test
    public void multiDataRowsAndTable() {
        LMultiData m = new LMultiData("m");
        // addString and addInt fill one key at a time, while addLData adds a whole row, which
        // gives three rows in all.
        m.addString("name", "kim");
        m.addInt("age", 30);
        LData row = new LData();
        row.setString("name", "홍길동");
        row.setInt("age", 41);
        m.addLData(row);
        m.addString("name", "lee");
        m.addInt("age", 25);
        assertEquals(3, m.getDataCount());
        assertEquals("홍길동", m.getString("name", 1));
        assertEquals(41, m.getLData(1).getInt("age"));
        m.modifyInt("age", 0, 31);
        assertEquals(31, m.getInt(1, 0));
        // Removing row 1 shifts the later row down to index 1.
        m.removeRow(1);
        assertEquals(2, m.getDataCount());
        assertEquals("lee", m.getString("name", 1));

        m.modifyString("name", 0, "사과");
        String table = m.toString();
        assertTrue(table, table.contains("사과"));
        // A long multibyte value must not push the header or the other rows out of the table text.
        m.modifyString("name", 0, "홍길동이라는 아주 긴 이름을 가진 사람");
        table = m.toString();
        assertTrue(table, table.contains("name"));
        assertTrue(table, table.contains("lee"));
        assertTrue(table, table.contains("[Total Row Size] = 2"));
    }

    @Test
    public void multiDataConstructorFlagTurnsNullToInitializeOn() {
        // The third constructor argument turns null-to-initialize on, so a stored null reads as
        // "".
        LMultiData m = new LMultiData(10, 0.75f, true);
        LData row = new LData();
        row.set("id", "1");
        row.set("memo", null);
        m.addLData(row);
        assertTrue(m.isNullToInitialize());
        assertEquals("", m.getString("memo", 0));
        assertEquals("1", m.getLData(0).getString("id"));
        // Keys keep their insertion order.
        assertEquals("[id, memo]", m.keySet().toString());

        LSynchMultiData sm = new LSynchMultiData(10, 0.75f, true);
        sm.addLData(row);
        assertEquals("1", sm.getLData(0).getString("id"));
        assertFalse(new LSynchMultiData(10, 0.75f, false).isNullToInitialize());
    }

    @Test
    public void synchronizedCollections() throws Exception {
        LSynchData s = new LSynchData();
        s.setInt("i", 3);
        assertEquals(3, s.getInt("i"));
        // Unlike plain LData, a missing int reads as 0 here.
        assertEquals(0, s.getInt("missing"));

        LSynchMultiData sm = new LSynchMultiData();
        sm.addString("k", "a");
        sm.addInt("n", 1);
        sm.addString("k", "b");
        sm.addInt("n", 2);
        assertEquals("b", sm.getString("k", 1));
        assertEquals(2, sm.getLData(1).getInt("n"));
        // Key k holds two values, one per row.
        assertEquals(2, sm.keySize("k"));
    }

    @Test
    public void rowsStayAlignedAfterRemoveAndMissingKeys() throws Exception {
        LData access = new LData(16, 0.75f, true);
        access.setString("a", "1");
        access.setString("b", "2");
        assertTrue(access.toString().contains("b\t\t\t|    2"));

        LMultiData m = new LMultiData("m");
        LData row = new LData();
        row.setString("k", "r0");
        m.addLData(row);
        row.setString("k", "r1");
        m.addLData(row);
        // After row 0 is removed and another row is added, two rows remain and the new one sits at
        // index 1.
        m.removeRow(0);
        row.setString("k", "r2");
        m.addLData(row);
        assertEquals(2, m.getDataCount());
        assertEquals("r2", m.getString("k", 1));

        LSynchMultiData sm = new LSynchMultiData();
        LData full = new LData();
        full.setString("a", "x");
        full.setBoolean("flag", true);
        sm.addLData(full);
        LData part = new LData();
        part.setString("a", "y");
        sm.addLData(part);
        assertEquals("y", sm.getLData(1).getString("a"));
        // Row 1 has no flag, yet reading it by index gives false without disturbing column a.
        assertFalse(sm.getBoolean("flag", 1));
        assertFalse(new LSynchData().getBoolean("missing"));
    }

    /**
     * A bean with getters and setters for the converter to read and fill.
     */
    public static class Person {
        private String name;
        private int age;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }
    }

    @Test
    public void converterEntityAndBack() throws Exception {
        Person p = new Person();
        p.setName("park");
        p.setAge(20);
        LData data = LDataConverter.convertToLData(p);
        assertEquals("park", data.getString("name"));
        assertEquals(20, data.getInt("age"));

        data.setInt("age", 21);
        // convertToEntity fills the given instance from the keys and returns it.
        Person back = (Person) LDataConverter.convertToEntity(data, new Person());
        assertEquals(21, back.getAge());

        List list = new ArrayList();
        list.add(p);
        list.add(back);
        LMultiData m = LDataConverter.convertToLMultiData(list);
        assertEquals(21, m.getInt("age", 1));
        // The Person passed in serves as a template, and one entity comes back per row.
        List people = LDataConverter.convertToMultiEntity(m, new Person());
        assertEquals(2, people.size());
        assertEquals("park", ((Person) people.get(1)).getName());
    }
}
