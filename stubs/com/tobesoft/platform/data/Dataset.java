/*
 * Stand-in for MiPlatform's com.tobesoft.platform.data.Dataset, which no registry serves:
 * a grid of typed columns whose rows carry a status (normal, insert, update) and their original
 * values, and which keeps deleted rows apart. Only the members that lafx.bridge.miplatform
 * calls, and the few (addColumn by type name, appendRow with a status, setOrgColumn, deleteRow)
 * that the request reader builds it with.
 */
package com.tobesoft.platform.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Dataset {

    private static class Row {
        String status;
        Variant[] values;
        Variant[] org;
    }

    private final String id;
    private final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    private final List<Row> rows = new ArrayList<Row>();
    private final List<Row> deletedRows = new ArrayList<Row>();

    public Dataset(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** type: 4 DECIMAL, 8 DATE, 9 BLOB, any other (1) STRING. */
    public void addColumn(String columnId, short type, int size) {
        addColumn(columnId, type == 4 ? "DECIMAL" : type == 8 ? "DATE" : type == 9 ? "BLOB" : "STRING", size);
    }

    public void addColumn(String columnId, String type, int size) {
        columns.add(new ColumnInfo(columnId, type, size));
    }

    public int getColumnCount() {
        return columns.size();
    }

    public ColumnInfo getColumnInfo(int index) {
        return columns.get(index);
    }

    public ColumnInfo getColumnInfoByOrder(int index) {
        return columns.get(index);
    }

    public String getColumnID(int index) {
        return columns.get(index).getColumnID();
    }

    public String getColumnIdByOrder(int index) {
        return columns.get(index).getColumnID();
    }

    private int indexOf(String columnId) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).getColumnID().equals(columnId)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no column " + columnId + " in dataset " + id);
    }

    /** Appends a normal row of empty values and returns its index. */
    public int appendRow() {
        return appendRow("normal");
    }

    public int appendRow(String status) {
        Row row = new Row();
        row.status = status;
        row.values = new Variant[columns.size()];
        for (int i = 0; i < row.values.length; i++) {
            row.values[i] = new Variant(columns.get(i).getColumnTypeStr(), "");
        }
        rows.add(row);
        return rows.size() - 1;
    }

    public void setColumn(int row, String columnId, String value) {
        int i = indexOf(columnId);
        rows.get(row).values[i] = new Variant(columns.get(i).getColumnTypeStr(), value);
    }

    public void setColumn(int row, String columnId, byte[] value) {
        int i = indexOf(columnId);
        rows.get(row).values[i] = new Variant(columns.get(i).getColumnTypeStr(), value);
    }

    /** Sets a row's original value; the other original values stay the row's current ones. */
    public void setOrgColumn(int row, String columnId, String value) {
        Row r = rows.get(row);
        if (r.org == null) {
            r.org = Arrays.copyOf(r.values, r.values.length);
        }
        int i = indexOf(columnId);
        r.org[i] = new Variant(columns.get(i).getColumnTypeStr(), value);
    }

    /** Moves a row to the deleted rows, which keep its original values. */
    public void deleteRow(int row) {
        deletedRows.add(rows.remove(row));
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getDeleteRowCount() {
        return deletedRows.size();
    }

    /** normal, insert or update. */
    public String getRowStatus(int row) {
        return rows.get(row).status;
    }

    public Variant getColumn(int row, String columnId) {
        return rows.get(row).values[indexOf(columnId)];
    }

    public Variant getColumnByOrder(int row, int index) {
        return rows.get(row).values[index];
    }

    public int getColumnAsInteger(int row, int index) {
        return getColumnByOrder(row, index).getInteger();
    }

    public double getColumnAsDouble(int row, int index) {
        return getColumnByOrder(row, index).getDouble();
    }

    public String getColumnAsString(int row, int index) {
        return getColumnByOrder(row, index).getString();
    }

    public byte[] getColumnAsByteArray(int row, int index) {
        return getColumnByOrder(row, index).getBinary();
    }

    private static Variant original(Row row, int index) {
        return (row.org != null ? row.org : row.values)[index];
    }

    /** The value the row had when it was read: the current one unless an original was set. */
    public Variant getOrgColumn(int row, String columnId) {
        return original(rows.get(row), indexOf(columnId));
    }

    public Variant getDeleteColumn(int row, String columnId) {
        return original(deletedRows.get(row), indexOf(columnId));
    }

    /** Prints the columns and rows to standard output. */
    public void dump() {
        StringBuilder out = new StringBuilder("Dataset ").append(id).append(" (");
        for (ColumnInfo column : columns) {
            out.append(' ').append(column.getColumnID()).append(':').append(column.getColumnTypeStr());
        }
        out.append(" )");
        dumpRows(out, rows);
        dumpRows(out, deletedRows);
        System.out.println(out);
    }

    private void dumpRows(StringBuilder out, List<Row> list) {
        for (Row row : list) {
            out.append("\n  ").append(list == rows ? row.status : "delete");
            for (Variant value : row.values) {
                out.append(" | ").append(value.getString());
            }
        }
    }
}
