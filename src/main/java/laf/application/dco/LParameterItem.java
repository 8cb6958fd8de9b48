package laf.application.dco;

/**
 * 파라미터 항목: 값을 꺼낼 LData의 키와, 값이 null일 때 setNull에 쓰는 JDBC 타입 코드.
 */
public class LParameterItem {

    private String propertyName;

    private int jdbcType;

    public LParameterItem(String propertyName, int jdbcType) {
        this.propertyName = propertyName;
        this.jdbcType = jdbcType;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public int getJdbcType() {
        return jdbcType;
    }
}
