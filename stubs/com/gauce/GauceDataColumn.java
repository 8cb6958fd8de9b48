package com.gauce;

/**
 * Stand-in for the Gauce server library's com.gauce.GauceDataColumn (not served by any registry).
 * Holds only what lafx.bridge.gauce calls: a column's name and type
 * (1 string, 2 long, 4 double, 9 bytes), with the size and scale it is built with.
 */
public class GauceDataColumn {

    private final String colName;
    private final int colType;
    private final int colSize;
    private final int colDecimal;

    public GauceDataColumn(String colName, int colType) {
        this(colName, colType, 0, 0);
    }

    public GauceDataColumn(String colName, int colType, int colSize) {
        this(colName, colType, colSize, 0);
    }

    public GauceDataColumn(String colName, int colType, int colSize, int colDecimal) {
        this.colName = colName;
        this.colType = colType;
        this.colSize = colSize;
        this.colDecimal = colDecimal;
    }

    public String getColName() {
        return colName;
    }

    public int getColType() {
        return colType;
    }
}
