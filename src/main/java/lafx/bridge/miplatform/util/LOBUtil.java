package lafx.bridge.miplatform.util;

import java.io.IOException;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

import laf.core.exception.LException;

/**
 * <p>
 * Title: LOB 읽기 유틸리티
 * </p>
 * <p>
 * Description: BLOB, CLOB 컬럼 값을 Miplatform 응답에 담을 수 있도록 byte[], String으로 읽어 들이는 클래스
 * </p>
 */
public class LOBUtil {

	/**
	 * BLOB의 내용을 모두 읽어 byte[]로 돌려준다.
	 * 
	 * @param blob
	 * @return byte[]
	 * @throws LException
	 *             읽는 중 오류가 나면 LAF_Mip_009
	 */
	public static byte[] readBLOB(Blob blob) throws LException {
		try {
			return blob.getBytes(1, (int) blob.length());
		} catch (SQLException e) {
			throw new LMiplatformException("LAF_Mip_009", "readBLOB(Blob) : error occured while reading BLOB. " + e.getMessage(), e);
		}
	}

	/**
	 * CLOB의 내용을 모두 읽어 String으로 돌려준다.
	 * 
	 * @param clob
	 * @return String
	 * @throws LException
	 *             읽는 중 오류가 나면 LAF_Mip_009
	 */
	public static String readCLOB(Clob clob) throws LException {
		StringBuffer buffer = new StringBuffer();
		char[] chars = new char[4096];
		try {
			Reader reader = clob.getCharacterStream();
			try {
				for (int read = reader.read(chars); read != -1; read = reader.read(chars)) {
					buffer.append(chars, 0, read);
				}
			} finally {
				reader.close();
			}
			return buffer.toString();
		} catch (SQLException | IOException e) {
			throw new LMiplatformException("LAF_Mip_009", "readCLOB(Clob) : error occured while reading CLOB. " + e.getMessage(), e);
		}
	}
}
