package laf.application.page.dao;

import laf.core.exception.LException;
import laf.core.exception.LafException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.support.collection.LData;

/**
 * 이름으로 페이지 DAO를 만든다. "default" 는 LDefaultPageDao (OFFSET/FETCH) 이다.
 */
public class LPageFactory {

	private String dbSpec;

	public LPageFactory(String dbSpec) {
		this.dbSpec = dbSpec;
	}

	/**
	 * @param daoName 페이지 DAO 이름 ("default")
	 * @param pagingData 페이지 값 (LPageConstants 의 TARGET_ROW, LAFJ_ORDER_BY, ROWS_OF_PAGE, ...)
	 * @return LAbstractPageDao
	 * @throws LException 모르는 이름인 경우 LAF_PAG_001
	 */
	public LAbstractPageDao createDao(String daoName, LData pagingData) throws LException {
		if ("default".equals(daoName)) {
			return new LDefaultPageDao(dbSpec, pagingData);
		}
		LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "createDao(String daoName, LData pagingData)",
			"LAF_PAG_001", "Unknown page dao : " + daoName));
		throw new LafException("LAF_PAG_001", "Unknown page dao : " + daoName);
	}
}
