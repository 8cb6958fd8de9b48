package laf.application.page.dao;

import laf.support.collection.LData;

/**
 * 표준 SQL 의 OFFSET ... FETCH 로 페이지를 읽는 페이지 DAO (HSQLDB, Oracle 12c 이상 등).
 */
public class LDefaultPageDao extends LAbstractPageDao {

	public LDefaultPageDao(String dbSpec, LData pagingData) {
		super(dbSpec, pagingData);
	}

	protected String makePageSql(String sql, String orderBy) {
		return "SELECT * FROM (" + sql + ") LAFJ_PAGE " + orderBy + " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";
	}
}
