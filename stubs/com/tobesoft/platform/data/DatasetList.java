/*
 * Stand-in for MiPlatform's com.tobesoft.platform.data.DatasetList, which no registry serves:
 * the datasets of a request or response, in order, with only the members that
 * lafx.bridge.miplatform calls.
 */
package com.tobesoft.platform.data;

import java.util.ArrayList;
import java.util.List;

public class DatasetList {

    private final List<String> ids = new ArrayList<String>();
    private final List<Dataset> datasets = new ArrayList<Dataset>();

    public void addDataset(String id, Dataset dataset) {
        ids.add(id);
        datasets.add(dataset);
    }

    public int size() {
        return datasets.size();
    }

    public Dataset getDataset(int index) {
        return datasets.get(index);
    }

    /** Null when no dataset has that id. */
    public Dataset getDataset(String id) {
        int index = ids.indexOf(id);
        return index < 0 ? null : datasets.get(index);
    }
}
