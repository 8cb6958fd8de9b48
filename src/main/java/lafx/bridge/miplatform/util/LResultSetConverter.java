package lafx.bridge.miplatform.util;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import laf.support.collection.LData;
import laf.support.collection.LMultiData;
import laf.support.tools.converter.LNamingFactory;

/**
 * <p>
 * Title: Miplatform 데이터셋용 ResultSet 변환 클래스
 * </p>
 * <p>
 * Description: ResultSet을 LMiplatformResponse가 데이터셋으로 보낼 수 있는 LMultiData로 바꾼다. 결과는
 * "columnInfo"(컬럼 키마다 "타입|크기|소수자리", LMiplatformConverter.makeHeaderFromResultSet)와
 * "record"(컬럼 키마다 행의 값을 담은 LMultiData) 두 키를 가진다. 키는 소문자로 바꾼 컬럼 이름에
 * LNamingFactory를 적용한 것이다. BLOB, CLOB 값은 커넥션이 닫힌 뒤에도 쓸 수 있도록 byte[], String으로 읽어 둔다.
 * </p>
 */
public class LResultSetConverter {

	/**
	 * ResultSet의 모든 행을 이름 없는 데이터셋으로 변환한다.
	 */
	public static LMultiData toMultiDataForMiplatform(ResultSet rs) throws Exception {
		return toMultiDataForMiplatform(null, rs);
	}

	/**
	 * ResultSet의 모든 행을 name이라는 이름의 데이터셋으로 변환한다.
	 */
	public static LMultiData toMultiDataForMiplatform(String name, ResultSet rs) throws Exception {
		LMultiData dataset = new LMultiData(name);
		LData columnInfo = LMiplatformConverter.makeHeaderFromResultSet(rs);
		LMultiData record = new LMultiData();

		ResultSetMetaData metaData = rs.getMetaData();
		int numberOfColumns = metaData.getColumnCount();
		String[] keys = new String[numberOfColumns + 1];
		for (int j = 1; j <= numberOfColumns; j++) {
			keys[j] = LNamingFactory.getNaming().getAttributeName(metaData.getColumnName(j).toLowerCase());
		}

		while (rs.next()) {
			for (int j = 1; j <= numberOfColumns; j++) {
				Object value = rs.getObject(j);
				if (value instanceof Blob) {
					value = LOBUtil.readBLOB((Blob) value);
				} else if (value instanceof Clob) {
					value = LOBUtil.readCLOB((Clob) value);
				}
				record.add(keys[j], value);
			}
		}

		dataset.add("columnInfo", columnInfo);
		dataset.add("record", record);
		return dataset;
	}
}
