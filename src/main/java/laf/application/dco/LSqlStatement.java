/*
 * Pairs one SQL string with the parameter items that bind its placeholders. Both fields stay null
 * until their setters are called, so callers set them before use.
 */
package laf.application.dco;

/**
 * 한 번의 실행에 쓰이는 SQL과 그 파라미터 항목들.
 */
public class LSqlStatement {

    private String sql;

    private LParameterItems parameterItems;

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public LParameterItems getParameterItems() {
        return parameterItems;
    }

    public void setParameterItems(LParameterItems parameterItems) {
        this.parameterItems = parameterItems;
    }
}
