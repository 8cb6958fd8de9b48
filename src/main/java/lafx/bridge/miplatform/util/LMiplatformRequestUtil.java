package lafx.bridge.miplatform.util;

import com.tobesoft.platform.data.ColumnInfo;
import com.tobesoft.platform.data.Currency;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.VariableList;
import com.tobesoft.platform.data.Variant;
import com.tobesoft.platform.util.Base64Converter;
import com.tobesoft.platform.util.XmlString;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Types;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Map;

import laf.support.collection.LData;
import laf.support.collection.LMultiData;

/**
 * <p>
 * Title: Miplatform Request 관련 유틸리티
 * </p>
 * <p>
 * Description: Miplatform 클라이언트가 전송한 Parameter request 정보를 바탕으로 레코드셋을 추출해 내기 위한
 * 보조 클래스
 * </p>
 * 
 * 
 */
public class LMiplatformRequestUtil {

	/**
	 * Miplatform 프로토콜 Parameter 요청을 처리하는 메서드
	 * 
	 * @param requestVariableList
	 *            Miplatform의 VariableList객체
	 * @return LData 객체
	 * @throws Exception
	 */
	public static LData readParamRequest(VariableList requestVariableList)
			throws Exception {
		// Builds one LData entry per request variable, keyed by its id. The Java type follows the
		// variant's type name, matched exactly and case-sensitively, and any name other than the
		// six listed is stored as a string.
		LData paramData = new LData();

		Iterator it = requestVariableList.getMapIter();

		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			Variant variant = (Variant) entry.getValue();

			// 사용자 지정형 Type일수도 있으므로 기본 타입을 클래스를 식별한 후 변수에 대입
			if (variant.getTypeName().equals("INTEGER")) // Integer
			                                             // 형일 경우
			{
				paramData.setInt(key, variant.getInteger());
			} else if (variant.getTypeName().equals("DECIMAL")) // double
			                                                    // 형일
			                                                    // 경우
			{
				paramData.setDouble(key, variant.getDouble());
			} else if (variant.getTypeName().equals("STRING")) // String
			                                                   // 형일
			                                                   // 경우
			{
				paramData.setString(key, variant.getString());
			} else if (variant.getTypeName().equals("BINARY")) // byte[]
			                                                   // 형일
			                                                   // 경우
			{
				paramData.set(key, variant.getBinary());
			} else if (variant.getTypeName().equals("DATE")) // Date
			                                                 // 형일
			                                                 // 경우
			{
				paramData.set(key, variant.getDate());
			} else if (variant.getTypeName().equals("CURRENCY")) // Currency
			                                                     // 형일
			                                                     // 경우
			{
				paramData.set(key, variant.getCurrency());
			} else {
				// 사용자 지정 타입일 경우 : toString 기반으로 문자열을 추출해 낸다.
				paramData.setString(key, variant.getString());
			}
		}

		return paramData;
	}

	/**
	 * Parameter 정보를 Miplatform 프로토콜로 전달받아서 처리하는 메서드
	 * 
	 * @param reader
	 * @return
	 * @throws IOException
	 */
	public static LData readParamRequest(Reader reader) throws IOException {
		// The reader must be a BufferedReader, or the cast fails. Lines are expected as <param
		// id="k" type="T">value</param>, one per line. Reading stops at a </param> or <param/>
		// line, or at the first line without id= or type=. The stream must reach one of these,
		// since readLine returns null at its end.
		LData pRequest = new LData();

		BufferedReader buffReader = (BufferedReader) reader;

		while (true) {
			// 파라메터 정보 중 은 </param> 또는 <param/> 가 나올때 까지 loop를 돌면서
			// 값을 수집한다.
			String line = buffReader.readLine().trim();

			if (line.equalsIgnoreCase("</param>")
					|| line.equalsIgnoreCase("<param/>"))
				break;

			int start = 0;
			int idIndex = 0;
			int typeIdx = 0;

			idIndex = line.indexOf("id=");
			if (idIndex < 0)
				break;

			// The key is the text between the first pair of quotes after id=. For <param id="age"
			// type="INTEGER">30</param> the key is age.
			start = line.indexOf("\"", idIndex) + 1;
			String key = line.substring(start, line.indexOf("\"", start));

			typeIdx = line.indexOf("type=");
			if (typeIdx < 0)
				break;

			// The type is read the same way. endIndex keeps its closing quote so the value search
			// starts after the attributes.
			start = line.indexOf("\"", typeIdx) + 1;
			int endIndex = line.indexOf("\"", start);
			String type = line.substring(start, endIndex);

			// The value lies between the next > and the following <, which gives 30 in the example
			// above. The value must end on the same line, or substring throws.
			start = line.indexOf(">", endIndex) + 1;
			endIndex = line.indexOf("<", start);

			// Parameter를 파싱하는 부분
			// - < > 문자들은 xml 문서안에서 별도의 엔터티로 표현된 문자열을 해독해야함.
			String param = XmlString.decode(line.substring(start, endIndex));

			// A null decode result skips the parameter, so the key is left absent rather than
			// given a default.
			if (param == null) {
				continue;
			}

			// Type names here match case-insensitively, unlike the VariableList overload.
			if (type.equalsIgnoreCase("INTEGER")) {
				try {
					// Unparsable numbers store 0, so one bad value does not abort the whole
					// request.
					pRequest.setInt(key, Integer.parseInt(param));
				} catch (NumberFormatException e) {
					pRequest.setInt(key, 0); // 기본값
				}
			} else if (type.equalsIgnoreCase("DECIMAL")) {
				try {
					pRequest.setDouble(key, Double.parseDouble(param));
				} catch (NumberFormatException e) {
					pRequest.setDouble(key, 0); // 기본값
				}
			} else if (type.equalsIgnoreCase("STRING")) {
				pRequest.setString(key, param);
			} else if (type.equalsIgnoreCase("BINARY")) {
				pRequest.set(key, Base64Converter.decode(param));
			} else if (type.equalsIgnoreCase("DATE")) {
				// A value of 8 characters or fewer gets 000000 appended, turning an 8-character
				// date into 14 characters before parsing with the default formatter.
				if (param.length() <= 8) {
					param += "000000";
				}
				try {
					pRequest.set(key, LMiplatformConstant.DEFAULT_DATE_FORMATTER
							.parse(param));
				} catch (ParseException e) {
					// An unparsable date stores null under the key instead of failing.
					pRequest.set(key, null); // 기본값
				}
			} else if (type.equalsIgnoreCase("CURRENCY")) {
				try {
					pRequest.set(key, new Currency(param));
				} catch (java.lang.NumberFormatException e) {
					// An unparsable currency falls back to a default-constructed Currency.
					pRequest.set(key, new Currency());
				}
			} else {
				pRequest.setString(key, param);
			}
		}

		return pRequest;
	}

	/**
	 * Miplatform 프로토콜 Dataset의 요청을 처리하는 메서드
	 * 
	 * @param requestList
	 *            Miplatform의 DatasetList객체
	 * @param bEnableColumnId
	 *            column Id 사용여부
	 * @return LMultiData 객체
	 * @throws Exception
	 */
	public static LMultiData readDatasetReqeust(DatasetList requestList,
			boolean bEnableColumnId) throws Exception {
		// Returns one entry per dataset, keyed by its id. Each entry is an LData holding
		// columnInfo, insert, update, delete and org.
		LMultiData datasetListData = new LMultiData();

		LData datasetInfo = new LData();
		LData columnInfo = new LData();
		LMultiData insertRows = new LMultiData();
		LMultiData updateRows = new LMultiData();
		LMultiData deleteRows = new LMultiData();
		LMultiData orgRows = new LMultiData();
		Dataset curDs = null;

		for (int j = 0, cnt = requestList.size(); j < cnt; j++) {
			// Row collections are recreated for every dataset, so rows from one dataset never
			// appear under another's id.
			datasetInfo = new LData();
			insertRows = new LMultiData();
			updateRows = new LMultiData();
			deleteRows = new LMultiData();
			orgRows = new LMultiData();

			curDs = requestList.getDataset(j);

			String id = curDs.getId();
			curDs.dump();

			if (curDs != null) {
				// columnInfo 정보 추가
				columnInfo = getColumnInfo(curDs, bEnableColumnId);

				// 데이터셋에서 레코드 개수 얻어오기
				int rowCount = curDs.getRowCount();

				String type = null;

				// 데이터셋이 AddRow 또는 Update가 되었을 경우로 분기..
				for (int i = 0; i < rowCount; i++) {
					// 현재 Row의 전송여부( normal or insert or update )값을
					// 추출
					type = curDs.getRowStatus(i);
					// Only insert and update rows are collected here. Rows with any other status,
					// such as normal, are not.
					if (type.equalsIgnoreCase("insert")) {
						setMultiDataset(curDs, i, insertRows,
								bEnableColumnId);
					} else if (type.equalsIgnoreCase("update")) {
						setMultiDataset(curDs, i, updateRows,
								bEnableColumnId);
					}

					// Every row, whatever its status, is also copied from its original values into
					// org. org therefore gets one entry per row.
					setMultiOrgDataset(curDs, i, orgRows);
				}

				// 삭제된 row의 데이터들 구하기
				int orgRowCount = curDs.getDeleteRowCount();
				// Deleted rows use their own index range, separate from the live row indices
				// above.
				for (int i = 0; i < orgRowCount; i++) {
					setDeleteMultiDataset(curDs, i, deleteRows);
				}

			}

			datasetInfo.set("columnInfo", columnInfo);
			datasetInfo.set("insert", insertRows);
			datasetInfo.set("update", updateRows);
			datasetInfo.set("delete", deleteRows);
			datasetInfo.set("org", orgRows);

			datasetListData.add(id, datasetInfo);
		}

		return datasetListData;
	}

	/**
	 * Miplatform의 DataSet에서 데이터를 읽어들여서 LMultiData 객체에 입력해 주는 메서드
	 * 
	 * @param dataset
	 *            데이터셋을 읽기 위한 Miplatform의 DataSet 객체
	 * @param row
	 *            읽어들이기 위한 RecordSet의 출발 위치
	 * @param rows
	 *            결과값을 저장하기 위한 LMultiData 객체
	 * @param bEnableColumnId
	 *            column Id 사용여부
	 * @throws Exception
	 */
	public static void setMultiDataset(Dataset dataset, int row,
			LMultiData rows, boolean bEnableColumnId) throws Exception {
		// 데이터셋의 칼럼개수 얻어오기
		int columnCount = dataset.getColumnCount();

		// Appends one value per column of the given row to rows. bEnableColumnId picks the
		// by-order accessors, otherwise the id and index accessors; both branches apply the same
		// type-code rules.
		String id = null;

		// 데이터셋의 컬럼이 한개라도 있는 경우에 한해서만
		for (int i = 0; i < columnCount; i++) {
			if (bEnableColumnId) {
				id = dataset.getColumnIdByOrder(i);
				switch (dataset.getColumn(row, id).getType()) {

				// A failed integer read retries as double, then falls back to 0, so a bad number
				// still yields a value for the column.
				case 3:
					try {
						// 정수형 데이터 수집
						rows.addInt(id, dataset.getColumnByOrder(row, i)
								.getInteger());
					} catch (NumberFormatException e) {
						// 만일 성공하지 못할 경우에는 소수점으로 다시 읽어들인다.
						try {
							rows.addDouble(id, dataset.getColumnByOrder(row, i)
									.getDouble());
						} catch (NumberFormatException e1) {
							// 숫자 형식 값이 아닐 경우
							rows.addInt(id, 0);
						}
					}
					break;
				// Type 7 columns add nothing. Records built here can therefore carry fewer keys
				// than the dataset has columns.
				case 7:
					// 날짜/시간 데이터는 읽기만 하고 결과에 넣지 않는다.
					dataset.getColumnByOrder(row, i).getString();
					break;
				case 8: // 문자열 데이터 수집
					rows.addString(id, dataset.getColumnByOrder(row, i)
							.getString());
					break;

				case 5: // 실수형 데이터 수집
					try {
						rows.addDouble(id, dataset.getColumnByOrder(row, i)
								.getDouble());
					} catch (NumberFormatException e1) {
						// 숫자 형식 값이 아닐경우 0으로 입력
						rows.addInt(id, 0);
					}
					break;

				case 13:
					rows.add(id, dataset.getColumnByOrder(row, i).getBinary());
					break;

				default:
					rows.addString(id, dataset.getColumnByOrder(row, i)
							.getString());
				}
			} else {
				id = dataset.getColumnID(i);

				switch (dataset.getColumn(row, id).getType()) {

				case 3:
					try {
						// 정수형 데이터 수집
						rows.addInt(id, dataset.getColumnAsInteger(row, i));
					} catch (NumberFormatException e) {
						// 만일 성공하지 못할 경우에는 소수점으로 다시 읽어들인다.
						try {
							rows.addDouble(id, dataset.getColumnAsDouble(row,
									i));
						} catch (NumberFormatException e1) {
							// 숫자 형식 값이 아닐 경우
							rows.addInt(id, 0);
						}
					}
					break;
				case 7:
					// 날짜/시간 데이터는 읽기만 하고 결과에 넣지 않는다.
					dataset.getColumnAsString(row, i);
					break;
				case 8: // 문자열 데이터 수집
					rows.addString(id, dataset.getColumnAsString(row, i));
					break;

				case 5: // 실수형 데이터 수집
					try {
						rows.addDouble(id, dataset.getColumnAsDouble(row, i));
					} catch (NumberFormatException e1) {
						// 숫자 형식 값이 아닐경우 0으로 입력
						rows.addInt(id, 0);
					}
					break;

				case 13:
					rows.add(id, dataset.getColumnAsByteArray(row, i));
					break;

				default:
					rows.addString(id, dataset.getColumnAsString(row, i));
				}
			}
		}
	}

	/**
	 * Miplatform의 DataSet에서 데이터를 읽어들여서 LMultiData 객체에 입력해 주는 메서드
	 * 
	 * @param dataset
	 *            데이터셋을 읽기 위한 Miplatform의 DataSet 객체
	 * @param row
	 *            읽어들이기 위한 RecordSet의 출발 위치
	 * @param rows
	 *            결과값을 저장하기 위한 LMultiData 객체
	 * @throws Exception
	 */
	public static void setMultiOrgDataset(Dataset dataset, int row,
			LMultiData rows) throws Exception {
		// 데이터셋의 칼럼개수 얻어오기
		int columnCount = dataset.getColumnCount();

		// Same rules as setMultiDataset, but it reads the row's original values through
		// getOrgColumn and always looks columns up by id. Unlike setMultiDataset, type 7 values
		// are stored as strings.
		String id = null;

		// 데이터셋의 컬럼이 한개라도 있는 경우에 한해서만
		for (int i = 0; i < columnCount; i++) {

			id = dataset.getColumnID(i);

			switch (dataset.getOrgColumn(row, id).getType()) {

			case 3:
				try {
					// 정수형 데이터 수집
					rows.addInt(id, dataset.getOrgColumn(row, id).getInteger());
				} catch (NumberFormatException e) {
					// 만일 성공하지 못할 경우에는 소수점으로 다시 읽어들인다.
					try {
						rows.addDouble(id, dataset.getOrgColumn(row, id)
								.getDouble());
					} catch (NumberFormatException e1) {
						// 숫자 형식 값이 아닐 경우
						rows.addInt(id, 0);
					}
				}
				break;
			case 7:
				// 날짜/시간 데이터 수집
				try {
					rows.add(id, dataset.getOrgColumn(row, id).getString());
				} catch (Exception e1) {
					rows.addString(id, dataset.getOrgColumn(row, id).getString());

				}
				break;
			case 8: // 문자열 데이터 수집
				rows.addString(id, dataset.getOrgColumn(row, id).getString());
				break;

			case 5: // 실수형 데이터 수집
				try {
					rows.addDouble(id, dataset.getOrgColumn(row, id)
							.getDouble());
				} catch (NumberFormatException e1) {
					// 숫자 형식 값이 아닐경우 0으로 입력
					rows.addInt(id, 0);
				}
				break;

			case 13:
				rows.add(id, dataset.getOrgColumn(row, id).getBinary());
				break;

			default:
				rows.addString(id, dataset.getOrgColumn(row, id).getString());
			}
		}
	}

	/**
	 * Miplatform의 DataSet에서 삭제된 데이터를 읽어들여서 LMultiData 객체에 입력해 주는 메서드
	 * 
	 * @param dataset
	 *            데이터셋을 읽기 위한 Miplatform의 DataSet 객체
	 * @param row
	 *            읽어들이기 위한 RecordSet의 출발 위치
	 * @param rows
	 *            결과값을 저장하기 위한 LMultiData 객체
	 * @throws Exception
	 */
	public static void setDeleteMultiDataset(Dataset dataset, int row,
			LMultiData rows) throws Exception {
		// 데이터셋의 칼럼개수 얻어오기
		int columnCount = dataset.getColumnCount();

		// row indexes the deleted-row list, not the live rows. Type 7 values are read but not
		// stored, as in setMultiDataset.
		String id = null;

		// 데이터셋의 컬럼이 한개라도 있는 경우에 한해서만
		for (int i = 0; i < columnCount; i++) {

			id = dataset.getColumnID(i);

			switch (dataset.getDeleteColumn(row, id).getType()) {

			case 3:
				try {
					// 정수형 데이터 수집
					rows.addInt(id, dataset.getDeleteColumn(row, id)
							.getInteger());
				} catch (NumberFormatException e) {
					// 만일 성공하지 못할 경우에는 소수점으로 다시 읽어들인다.
					try {
						rows.addDouble(id, dataset.getDeleteColumn(row, id)
								.getDouble());
					} catch (NumberFormatException e1) {
						// 숫자 형식 값이 아닐 경우
						rows.addInt(id, 0);
					}
				}
				break;
			case 7:
				// 날짜/시간 데이터는 읽기만 하고 결과에 넣지 않는다.
				dataset.getDeleteColumn(row, id).getDate();
				break;
			case 8: // 문자열 데이터 수집
				rows.addString(id, dataset.getDeleteColumn(row, id).getString());
				break;

			case 5: // 실수형 데이터 수집
				try {
					rows.addDouble(id, dataset.getDeleteColumn(row, id)
							.getDouble());
				} catch (NumberFormatException e1) {
					// 숫자 형식 값이 아닐경우 0으로 입력
					rows.addInt(id, 0);
				}
				break;

			case 13:
				rows.add(id, dataset.getDeleteColumn(row, id).getBinary());
				break;

			default:
				rows.addString(id, dataset.getDeleteColumn(row, id).getString());
			}
		}
	}

   // =================================================================================
	// dataset column info

	/**
	 * Miplatform Protocol의 Dataset요청으로 부터 칼럼 정보를 수집해 내기 위한 메서드
	 * 
	 * @return LData 칼럼 정보를 가지는 LData 객체
	 * @param requestList
	 *            Data가 저장된 Miplatform List 객체
	 * @param id
	 *            데이터셋의 Id
	 * @param bEnableColumnId
	 *            column Id 사용여부
	 * 
	 */
	public static LData getColumnInfo(DatasetList requestList, String id,
			boolean bEnableColumnId) throws Exception {
		Dataset dataSet = null;

		// A null or empty id selects the first dataset in the list.
		if (id == null || id.equals("")) {
			// 데이터셋이 null 일경우
			dataSet = requestList.getDataset(0);
		} else {
			dataSet = requestList.getDataset(id);
		}

		return getColumnInfo(dataSet, bEnableColumnId);
	}

	/**
	 * 데이터셋의 칼럼 정보를 "타입|크기|" 형식의 문자열로 수집하는 메서드
	 * 
	 * @param dataset
	 * @param bEnableColumnId
	 * @return
	 * @throws Exception
	 */

	public static LData getColumnInfo(Dataset dataset, boolean bEnableColumnId)
			throws Exception {
		// Maps each column id to "code|size|". The codes 12, 2, 2004 and 91 equal java.sql.Types
		// VARCHAR, NUMERIC, BLOB and DATE, which convertMultiDataToDatasetList parses back. A
		// STRING column of size 50 gives "12|50|".
		LData columnInfo = new LData();

		int columnCount = dataset.getColumnCount();
		ColumnInfo info = null;
		String columnId = null;
		int size = 0;
		String type = null;

		for (int i = 0; i < columnCount; i++) {
			// Here true selects getColumnInfo(i) and false selects getColumnInfoByOrder(i).
			if (bEnableColumnId) {
				info = dataset.getColumnInfo(i);
			} else {
				info = dataset.getColumnInfoByOrder(i);
			}

			columnId = info.getColumnID();
			size = info.getColumnSize();
			type = info.getColumnTypeStr();

			if (type.equalsIgnoreCase("STRING")) {
				// ODBC Type 정보에 String 추가
				columnInfo.set(columnId, new StringBuffer().append(Types.VARCHAR)
						.append("|").append(size).append("|").toString());
			} else if (type.equalsIgnoreCase("INT")) {
				// ODBC Type 정보에 String 추가
				columnInfo.set(columnId, new StringBuffer().append(Types.NUMERIC)
						.append("|").append(size).append("|").toString());
			} else if (type.equalsIgnoreCase("DECIMAL")) {
				// ODBC Type 정보에 String 추가
				columnInfo.set(columnId, new StringBuffer().append(Types.NUMERIC)
						.append("|").append(size).append("|").toString());
			} else if (type.equalsIgnoreCase("BLOB")) {
				// ODBC Type 정보에 String 추가
				columnInfo.set(columnId, new StringBuffer().append(Types.BLOB)
						.append("|").append(size).append("|").toString());
			} else if (type.equalsIgnoreCase("DATE")) {
				// ODBC Type 정보에 String 추가
				columnInfo.set(columnId, new StringBuffer().append(Types.DATE)
						.append("|").append(size).append("|").toString());
			} else if (type.equalsIgnoreCase("CURRENCY")) {
				// ODBC Type 정보에 String 추가
				columnInfo.set(columnId, new StringBuffer().append(Types.VARCHAR)
						.append("|").append(size).append("|").toString());
			} else if (type.equalsIgnoreCase("FILE")) {
				// ODBC Type 정보에 String 추가
				columnInfo.set(columnId, new StringBuffer().append(Types.BLOB)
						.append("|").append(size).append("|").toString());
			} else {
				// ODBC Type 정보에 String 추가
				columnInfo.set(columnId, new StringBuffer().append("UNKNOWN")
						.append("|").append(size).append("|").toString());
			}
		}

		return columnInfo;
	}
}
