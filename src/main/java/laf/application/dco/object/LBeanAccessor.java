package laf.application.dco.object;

import laf.application.dco.LParameterItem;
import laf.application.dco.LResultItem;
import laf.support.collection.LData;

/**
 * LData를 bean 삼아 파라미터 값을 꺼내고 결과 항목의 타입을 정한다.
 */
public class LBeanAccessor {

    /**
     * LData에서 property 키의 값을 꺼낸다. 키가 없으면 null이다.
     */
    public static Object getObject(LData data, String propertyName, LParameterItem item) {
        return data.get(propertyName);
    }

    /**
     * 결과 항목에 정한 타입. 정하지 않았으면 Object.class이다.
     */
    public static Class getPropertyTypeForLData(LResultItem item) {
        return item.getJavaType() == null ? Object.class : item.getJavaType();
    }
}
