package laf.application.dco.dynamic;

/**
 * 동적 dco-statement의 $name$ 표시 하나를 채우는 SQL 조각.
 * 파라미터의 값을 그대로 문자열로 쓰고, 값이 null이면 빈 문자열이다.
 */
public class LBasePart {

    private String partialSql = "";

    public void setPartialSql(Object value) {
        partialSql = value == null ? "" : value.toString();
    }

    public String getPartialSql() {
        return partialSql;
    }
}
