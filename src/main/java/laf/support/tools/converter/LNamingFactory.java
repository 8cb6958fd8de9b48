package laf.support.tools.converter;

/**
 * 데이터베이스 컬럼 이름을 데이터(LData, LMultiData)의 키 이름으로 바꾸는 규칙을 제공한다.
 * 
 * 기본 규칙은 컬럼 이름을 그대로 키로 쓴다. 결과셋 변환기(LResultSetConverter)가 쓰는 행의 키와 같아야
 * 한다.
 */
public class LNamingFactory {

    private static final LNamingFactory naming = new LNamingFactory();

    /**
     * 이름 변환 규칙을 반환한다.
     */
    public static LNamingFactory getNaming() {
        return naming;
    }

    /**
     * 컬럼 이름에 해당하는 키 이름을 반환한다.
     */
    public String getAttributeName(String columnName) {
        return columnName;
    }
}
