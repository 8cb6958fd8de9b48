package laf.support.tools.converter;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import laf.application.dao.lob.LLobFactory;
import laf.core.exception.LException;
import laf.support.collection.LData;
import laf.support.collection.LMultiData;

/**
 * ResultSet 을 LData, LMultiData 로 바꾼다.
 * 
 * 각 컬럼의 키는 컬럼 라벨을 LNamingFactory 로 바꾼 이름이다. CLOB 값은 String 으로, BLOB 값은 byte[] 로
 * 읽어 연결을 닫은 뒤에도 쓸 수 있게 한다.
 */
public class LResultSetConverter {

	/**
	 * 남은 모든 행을 읽어 LMultiData 로 돌려준다. 행이 없으면 빈 LMultiData 이다.
	 */
	public static LMultiData toMultiData(ResultSet rs) throws SQLException {
		LMultiData result = new LMultiData();
		while (rs.next()) {
			result.addLData(toRow(rs));
		}
		return result;
	}

	/**
	 * 다음 한 행을 LData 로 돌려준다. 행이 없으면 빈 LData 이다.
	 */
	public static LData toData(ResultSet rs) throws SQLException {
		return rs.next() ? toRow(rs) : new LData();
	}

	/**
	 * 모든 행의 CLOB 컬럼마다, parameterData 에서 같은 키의 값을 spec 의 lob-type 에 맞는 LLobIF 로
	 * 그 CLOB 에 기록한다. (SELECT ... FOR UPDATE 로 얻은 CLOB 에 값을 쓰는 용도)
	 */
	public static void writeLobData(ResultSet rs, LData parameterData, String dbSpec) throws SQLException, LException {
		ResultSetMetaData metaData = rs.getMetaData();
		while (rs.next()) {
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				if (metaData.getColumnType(i) == Types.CLOB) {
					LLobFactory.createLob(dbSpec).writeClob(rs.getClob(i), parameterData, keyOf(metaData, i));
				}
			}
		}
	}

	private static LData toRow(ResultSet rs) throws SQLException {
		ResultSetMetaData metaData = rs.getMetaData();
		LData row = new LData();
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			Object value = rs.getObject(i);
			if (value instanceof Clob) {
				value = ((Clob) value).getSubString(1, (int) ((Clob) value).length());
			} else if (value instanceof Blob) {
				value = ((Blob) value).getBytes(1, (int) ((Blob) value).length());
			}
			row.set(keyOf(metaData, i), value);
		}
		return row;
	}

	private static String keyOf(ResultSetMetaData metaData, int column) throws SQLException {
		return LNamingFactory.getNaming().getAttributeName(metaData.getColumnLabel(column));
	}
}
