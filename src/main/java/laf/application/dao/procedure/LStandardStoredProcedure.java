package laf.application.dao.procedure;

/**
 * 표준 JDBC 방식의 Stored Procedure 처리. 상속한 처리를 그대로 쓰며, 팩토리의 기본값이다.
 */
public class LStandardStoredProcedure extends LAbstractStoredProcedure {
}
