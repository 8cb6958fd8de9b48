/*
 * Holds a named list of parameter items in the order they were added, and that order is the
 * binding order. Duplicates are kept.
 */
package laf.application.dco;

import java.util.ArrayList;
import java.util.List;

/**
 * 이름을 가진 파라미터 항목 목록. i번째 항목이 SQL의 (i+1)번째 '?'에 바인딩된다.
 */
public class LParameterItems {

    private String name;

    private List items = new ArrayList();

    public LParameterItems(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addParameterItem(LParameterItem item) {
        items.add(item);
    }

    public int getCountOfItems() {
        return items.size();
    }

    /**
     * The item at index i fills the (i+1)th placeholder, so index 0 is the first '?'. An index
     * outside 0..count-1 makes ArrayList throw IndexOutOfBoundsException.
     */
    public LParameterItem getParameterItem(int index) {
        return (LParameterItem) items.get(index);
    }
}
