package laf.foundation.persistent.db.query;

/**
 * 쿼리 저장소(XML, PLAIN, DYNAMIC)에서 읽은 SQL 문장 하나.
 */
public class LQuery {
	private String sql;

	public LQuery(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}
}
