package laf.application.dco;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 이름을 가진 결과 항목 목록. 항목은 LData의 키(property)로 찾는다.
 */
public class LResultItems {

    private String name;

    private Map items = new LinkedHashMap();

    public LResultItems(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addResultItem(LResultItem item) {
        items.put(item.getPropertyName(), item);
    }

    /**
     * 등록한 순서대로 항목의 property 이름을 돌려준다.
     */
    public Iterator getItemNameList() {
        return items.keySet().iterator();
    }

    public LResultItem getResultItem(String propertyName) {
        return (LResultItem) items.get(propertyName);
    }
}
