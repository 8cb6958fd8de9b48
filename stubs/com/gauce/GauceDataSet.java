package com.gauce;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Gauce server library's com.gauce.GauceDataSet (not served by any registry).
 * A dataset is a list of columns and a list of rows whose values follow the column order.
 */
public class GauceDataSet {

    private final List columns = new ArrayList();
    private final List rows = new ArrayList();

    public void addDataColumns(GauceDataColumn[] gdcs) {
        for (int i = 0; i < gdcs.length; i++) {
            columns.add(gdcs[i]);
        }
    }

    public GauceDataColumn[] getDataColumns() {
        return (GauceDataColumn[]) columns.toArray(new GauceDataColumn[columns.size()]);
    }

    public int getDataColCnt() {
        return columns.size();
    }

    public void removeAllColumns() {
        columns.clear();
    }

    /** A new row of job type normal, not yet in the dataset. */
    public GauceDataRow newDataRow() {
        return new GauceDataRow();
    }

    public void addDataRow(GauceDataRow row) {
        rows.add(row);
    }

    public GauceDataRow getDataRow(int rowIndex) {
        return (GauceDataRow) rows.get(rowIndex);
    }

    public GauceDataRow[] getDataRows() {
        return (GauceDataRow[]) rows.toArray(new GauceDataRow[rows.size()]);
    }

    public int getDataRowCnt() {
        return rows.size();
    }

    public void removeAllRows() {
        rows.clear();
    }
}
