/*
 * Stand-in for MiPlatform's com.tobesoft.platform.data.ColumnInfo, which no registry serves:
 * a dataset column's id, type name (STRING, INT, DECIMAL, DATE, BLOB, CURRENCY) and size.
 */
package com.tobesoft.platform.data;

public class ColumnInfo {

    private final String id;
    private final String type;
    private final int size;

    public ColumnInfo(String id, String type, int size) {
        this.id = id;
        this.type = type;
        this.size = size;
    }

    public String getColumnID() {
        return id;
    }

    public String getColumnTypeStr() {
        return type;
    }

    public int getColumnSize() {
        return size;
    }
}
