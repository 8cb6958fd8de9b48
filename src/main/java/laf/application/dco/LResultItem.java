package laf.application.dco;

/**
 * 결과 항목: 결과 컬럼 하나를 어떤 타입으로 읽어 LData의 어느 키에 둘지.
 */
public class LResultItem {

    private String propertyName;

    private String columnName;

    private Class javaType;

    /**
     * @param javaType 읽을 값의 클래스. null이면 타입을 정하지 않는다.
     */
    public LResultItem(String propertyName, String columnName, Class javaType) {
        this.propertyName = propertyName;
        this.columnName = columnName;
        this.javaType = javaType;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getColumnName() {
        return columnName;
    }

    public Class getJavaType() {
        return javaType;
    }
}
