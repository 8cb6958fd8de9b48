package com.gauce;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Gauce server library's com.gauce.GauceDataRow (not served by any registry).
 * A row holds one value per column, in column order, and the job type the client gave it
 * (1 normal, 2 insert, 3 update, 4 delete).
 */
public class GauceDataRow {

    private final List values = new ArrayList();
    private int jobType = 1;

    public void addColumnValue(Object value) {
        values.add(value);
    }

    public Object getColumnValue(int colIndex) {
        return values.get(colIndex);
    }

    public int getJobType() {
        return jobType;
    }

    /** Rows that arrive from the client carry the job type of the change made to them. */
    public void setJobType(int jobType) {
        this.jobType = jobType;
    }
}
