package laf.support.collection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LData, LMultiData의 공통 상위 클래스. 이름과 null 초기화 여부를 가진다.
 * 
 * nullToInitialize가 켜져 있으면 없는 키나 null 값을 ""로 돌려준다. 기본값은 꺼져 있다.
 */
public class LDataProtocol extends LinkedHashMap {

    /**
     * 데이터의 이름. 오류 메시지에 쓰인다.
     */
    protected String name;

    private boolean nullToInitialize = false;

    public LDataProtocol() {
        super();
    }

    public LDataProtocol(int initialCapacity) {
        super(initialCapacity);
    }

    public LDataProtocol(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public LDataProtocol(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }

    public LDataProtocol(Map m) {
        super(m);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isNullToInitialize() {
        return nullToInitialize;
    }

    public void setNullToInitialize(boolean nullToInitialize) {
        this.nullToInitialize = nullToInitialize;
    }
}
