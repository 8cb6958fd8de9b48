package lafx.bridge.miplatform.util;

import com.tobesoft.platform.data.Currency;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.VariableList;
import com.tobesoft.platform.util.Base64Converter;
import com.tobesoft.platform.util.XmlString;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Types;
import java.util.Iterator;

import laf.core.exception.LException;
import laf.core.log.LLog;
import laf.support.collection.LData;
import laf.support.collection.LMultiData;

/**
 * <p>
 * Title: Miplatform Response 관련 유틸
 * </p>
 * <p>
 * Description: Miplatform 클라이언트로 parameter 형식 응답또는 Dataset 응답을 처리하기 위한 보조 클래스
 * </p>
 * 
 * 
 */
public class LMiplatformResponseUtil {

	/**
	 * Param 정보를 Miplatform Protocol Variable List에 넣어주기 위한 메서드
	 * 
	 * @param paramData
	 * @param variableList
	 */
	public static void convertParamToVariableList(LData paramData,
			VariableList variableList) {
		// Setting param datas of send
		int count = paramData.size();

		// 파라메터를 담을 collection 만들기
		Iterator ir = paramData.keySet().iterator();
		// Each value maps to a typed variable by its runtime class. Date here is java.sql.Date.
		// Any other value, such as a Long or BigDecimal, is sent as its text.
		String key = null;
		Object value = null;

		// 클라이언트에 전송할 파라메터 전달
		for (int i = 0; i < count; i++) {
			key = (String) ir.next();
			value = paramData.get(key);

			if (value instanceof String) {
				variableList.addStr(key, (String) value);
			} else if (value instanceof Integer) {
				variableList.addVariable(key, (Integer) value);
			} else if (value instanceof Double) {
				variableList.addVariable(key, (Double) value);
			} else if (value instanceof byte[]) {
				variableList.addVariable(key, (byte[]) value);
			} else if (value instanceof Date) {
				variableList.addVariable(key, (Date) value);
			} else if (value instanceof Currency) {
				variableList.addVariable(key, (Currency) value);
			} else {
				variableList.addStr(key, (value == null) ? null : value.toString());
			}
		}
	}

	/**
	 * Param 정보를 Miplatform 프로토콜로 만들어 전달하기 위한 메서드
	 * 
	 * @param writer
	 * @param paramData
	 */
	public static void writeParamRequest(Writer writer, LData paramData) {
		// The writer must be a PrintWriter. Each entry becomes one <param id="k"
		// type="T">value</param> line, the layout readParamRequest(Reader) parses. For example,
		// key age with Integer 30 gives <param id="age" type="INTEGER">30</param>.
		PrintWriter paramWriter = (PrintWriter) writer;

		paramWriter.println("\t<params>");

		// Setting param. datas of send
		int count = paramData.size();

		// 파라메터를 담을 collection 만들기
		Iterator ir = paramData.keySet().iterator();
		String key = null;
		Object value = null;

		// 클라이언트에 전송할 파라메터 전달
		for (int i = 0; i < count; i++) {
			key = (String) ir.next();
			value = paramData.get(key);

			paramWriter.print("\t\t<param id=\"");

			if (value instanceof String) {
				paramWriter.print(new StringBuffer().append(key).append("\" ")
						.append("type").append("=\"STRING\">").toString());

				paramWriter.print((value == null) ? "" : XmlString
						.encode(value.toString()));
			} else if (value instanceof Integer) {
				paramWriter.print(new StringBuffer().append(key).append("\" ")
						.append("type").append("=\"INTEGER\">").toString());

				paramWriter.print((value == null) ? "" : value.toString());
			} else if (value instanceof Double) {
				paramWriter.print(new StringBuffer().append(key).append("\" ")
						.append("type").append("=\"DECIMAL\">").toString());

				paramWriter.print((value == null) ? "" : value.toString());
			} else if (value instanceof byte[]) {
				paramWriter.print(new StringBuffer().append(key).append("\" ")
						.append("type").append("=\"BINARY\">").toString());

				paramWriter.print((value == null) ? "" : XmlString
						.encode(Base64Converter.encode((byte[]) value)));
			} else if (value instanceof Date) {
				paramWriter.print(new StringBuffer().append(key).append("\" ")
						.append("type").append("=\"DATE\">").toString());

				paramWriter
						.print((value == null) ? "" : LMiplatformConstant.DEFAULT_DATE_FORMATTER
								.format((Date) value));
			} else if (value instanceof Currency) {
				paramWriter.print(new StringBuffer().append(key).append("\" ")
						.append("type").append("=\"CURRENCY\">").toString());

				paramWriter.print((value == null) ? "" : value.toString());
			} else {
				// Values of any other class, such as Long or BigDecimal, write their text as a STRING
				// param.
				paramWriter.print(new StringBuffer().append(key).append("\" ")
						.append("type").append("=\"STRING\">").toString());

				paramWriter.print((value == null) ? "" : XmlString.encode(value.toString()));
			}

			paramWriter.println("</param>");
		}

		paramWriter.println("\t</params>");

	}

	/**
	 * LMultiData 데이터셋 컬렉션을 Miplatform 데이터셋리스트 객체로 변환하기 위한 메서드
	 * 
	 * @param datasetData
	 * @param datasetList
	 * @throws IOException
	 */
	public static void convertMultiDataToDatasetList(LMultiData datasetData,
			DatasetList datasetList) throws IOException {
		// 전송할 데이터셋 개수
		int count = datasetData.size();

		// 데이터셋을 담을 collection 만들기
		Iterator ir = datasetData.keySet().iterator();
		String datasetId = null;
		LMultiData datasetInfo = null;

		// 클라이언트에 전송할 데이터셋 생성
		for (int i = 0; i < count; i++) {
			datasetId = (String) ir.next();
			Dataset dataset = new Dataset(datasetId);
			// Each entry must be an LMultiData whose first "record" slot holds the rows. Its first
			// "columnInfo" slot must be an LData of "code|size|" strings as getColumnInfo builds
			// them.
			datasetInfo = (LMultiData) datasetData.get(datasetId, 0);

			LMultiData record = (LMultiData) datasetInfo.get("record", 0);
			LData columnData = (LData) datasetInfo.get("columnInfo", 0);

			int columnCount = columnData.size();
			String[] columnId = new String[columnCount];
			String columnSize = null;
			int columnType = 0;

			String[] column = null;

			Iterator it = columnData.keySet().iterator();

			// Write column data
			for (int j = 0; j < columnCount; j++) {
				String key = (String) it.next();
				// "12|50|" splits into ["12","50"] because split drops trailing empty tokens.
				// column[0] is the type code and column[1] the size.
				column = columnData.getString(key).split("\\|");
				columnSize = column[1];
				columnType = Integer.parseInt(column[0]);

				columnId[j] = key;

				// SQL 타입 코드를 Miplatform 컬럼 타입으로 변환
				switch (columnType) {
				case Types.VARCHAR:
				case Types.CHAR:
					dataset.addColumn(columnId[j], (short) 1, Integer
							.parseInt(columnSize));
					break;

				case Types.NUMERIC:
				case Types.DECIMAL:
					dataset.addColumn(columnId[j], (short) 4, Integer
							.parseInt(columnSize));
					break;

				case Types.DATE:
				case Types.TIMESTAMP:
					dataset.addColumn(columnId[j], (short) 8, Integer
							.parseInt(columnSize));
					break;

				case Types.BLOB:
					dataset.addColumn(columnId[j], (short) 9, Integer
							.parseInt(columnSize));
					break;
				// Any other code, including 2004 from getColumnInfo, gets the same column type as
				// VARCHAR.
				default:
					dataset.addColumn(columnId[j], (short) 1,
							Integer.parseInt(columnSize));
				}
			}

			int row;
			Blob blob = null;
			Clob clob = null;
			Object obj = null;

			// Write record data
			for (int j = 0; j < record.keySize(); j++) {
				row = dataset.appendRow();

				for (int k = 0; k < columnId.length; k++) {
					obj = record.get(columnId[k], j);

					if (obj == null) {
						dataset.setColumn(row, columnId[k], "");
					} else if (obj instanceof Blob) {
						blob = (Blob) obj;
						byte[] input = null;
						try {
							// If reading the LOB fails, the error is logged and the response fails.
							input = LOBUtil.readBLOB(blob);
						} catch (LException e) {
							e.printStackTrace(LLog.lafj);
							throw new IOException(e);
						}
						Base64Converter.encode(input);
						dataset.setColumn(row, columnId[k], input);
					} else if (obj instanceof Clob) {
						clob = (Clob) obj;
						String input = null;
						try {
							input = LOBUtil.readCLOB(clob);
						} catch (LException e) {
							e.printStackTrace(LLog.lafj);
							throw new IOException(e);
						}
						XmlString.encode(input);
						dataset.setColumn(row, columnId[k], input);
					} else if (obj instanceof Date) {
						// java.sql.Date values use the same formatter that readParamRequest uses
						// to parse dates.
						dataset.setColumn(row, columnId[k],
								LMiplatformConstant.DEFAULT_DATE_FORMATTER
										.format((Date) obj));
					} else {
						dataset.setColumn(row, columnId[k], obj.toString());
					}
				}
			}

			datasetList.addDataset(datasetId, dataset);
		}
	}
}
