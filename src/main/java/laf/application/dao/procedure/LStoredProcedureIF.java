package laf.application.dao.procedure;

import java.sql.CallableStatement;

import laf.application.dao.LCommonDao;
import laf.core.exception.LException;
import laf.support.collection.LData;

/**
 * 전형적인 Stored Procedure가 가져야하는 문장들의 인터페이스.
 * 각 메소드는 호출을 실행하고 OUT 파라미터 값을 키별로, 그리고 호출 방식별 결과를 LData로 돌려준다.
 */
public interface LStoredProcedureIF {
	public LData executeQuery(LCommonDao common, CallableStatement cstmt) throws LException;

	public LData executeUpdate(LCommonDao common, CallableStatement cstmt) throws LException;

	public LData execute(LCommonDao common, CallableStatement cstmt) throws LException;
}
