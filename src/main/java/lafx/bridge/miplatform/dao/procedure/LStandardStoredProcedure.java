package lafx.bridge.miplatform.dao.procedure;

/**
 * 표준 JDBC 방식으로 Stored Procedure를 수행하는 문장 담당 클래스
 */
public class LStandardStoredProcedure extends LAbstractStoredProcedure {

}
