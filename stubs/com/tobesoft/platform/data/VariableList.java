/*
 * Stand-in for MiPlatform's com.tobesoft.platform.data.VariableList, which no registry serves:
 * the named variables of a request or response, in order, with only the members that
 * lafx.bridge.miplatform calls (and add, which the request reader uses).
 */
package com.tobesoft.platform.data;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class VariableList {

    private final Map<String, Variant> variables = new LinkedHashMap<String, Variant>();

    /** Entries of id to Variant, in the order they were added. */
    public Iterator getMapIter() {
        return variables.entrySet().iterator();
    }

    public void add(String id, Variant variant) {
        variables.put(id, variant);
    }

    public void addStr(String id, String value) {
        add(id, new Variant("STRING", value));
    }

    public void addVariable(String id, Integer value) {
        add(id, new Variant("INTEGER", value));
    }

    public void addVariable(String id, Double value) {
        add(id, new Variant("DECIMAL", value));
    }

    public void addVariable(String id, byte[] value) {
        add(id, new Variant("BINARY", value));
    }

    public void addVariable(String id, Date value) {
        add(id, new Variant("DATE", value));
    }

    public void addVariable(String id, Currency value) {
        add(id, new Variant("CURRENCY", value));
    }
}
