package laf.application.dao.lob;

import java.sql.Clob;

import laf.core.exception.LException;
import laf.support.collection.LData;

/**
 * LOB 기록 처리 인터페이스. LLobFactory가 spec의 lob-type 설정에 따라 구현을 만든다.
 */
public interface LLobIF {
	/**
	 * parameterData의 attrName 값을 Clob에 기록한다.
	 */
	public void writeClob(Clob clobValue, LData parameterData, String attrName) throws LException;
}
