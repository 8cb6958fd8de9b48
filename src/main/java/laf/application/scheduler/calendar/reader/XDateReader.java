/*
 * Builds a list of XDate objects from a CSV file whose first row names the columns and whose later
 * rows each give one date. CSVUtil.toArray supplies the cells. Each data row is mapped by
 * lowercased header name. The year, month, day and memorial values are then read from that map. A
 * month that Formatter.strToIntMonth cannot convert is parsed as a number instead. An empty file
 * and any unparsable number both end in an LSchedulerException with code LAF_SCH_005.
 */
package laf.application.scheduler.calendar.reader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import laf.application.scheduler.LSchedulerException;
import laf.application.scheduler.calendar.Formatter;
import laf.application.scheduler.calendar.XDate;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;

/**
 *
 * 祝日情報などを記述したCSVファイルからXDateのListを作成する。
 *
 */
public class XDateReader {

	/**
	 * CSVからXDateのListを生成します。
	 *
	 * CSV形式は、以下の形式だけ対応しています。
	 *
	 * <p>
	 * ・1行1レコード
	 * <p>
	 * ・1レコードは、要素[year][month][day][memorial]で構成。
	 * <p>
	 * ・1行目は要素名で、2行目以降はレコード単位でデータを記述
	 *
	 * @param file
	 *            CSVファイル
	 * @return XDateのList
	 */
	public static List read(File file) throws LSchedulerException {
		try {
			String[][] fileData = CSVUtil.toArray(file);
			int rows = fileData.length;

			if (rows == 0) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(
						XDateReader.class.getSimpleName(),
						"read(File file)", "LAF_SCH_005", "Illegial Format CSV File"));
				throw new LSchedulerException("LAF_SCH_005", "Illegial Format CSV File");
			}

			// Every data row is read up to the header's column count, so each row must have at
			// least that many cells.
			int cols = fileData[0].length;
			List result = new ArrayList();
			// One map is reused for all rows, and each row overwrites the same keys. A column
			// missing from the header reads as null, and new Integer(null) throws
			// NumberFormatException, which is reported as LAF_SCH_005.
			HashMap map = new HashMap();
			Integer nYear;
			String nMonth3s;
			Integer nMonth;
			Integer nDay;
			String nMemorial;
			XDate xDate;

			// Starting at 1 skips the header row, so a header-only file returns an empty list.
			for (int i = 1; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					// Lowercasing lets "Year" or "YEAR" match "year". If two headers share a name,
					// the later column wins.
					map.put(fileData[0][j].toLowerCase(), fileData[i][j]);
				}

				nYear = new Integer((String)map.get("year"));
				nMonth3s = (String)map.get("month");
				// For example, "3" gives null here, so the month is parsed as the number 3.
				if ((nMonth = Formatter.strToIntMonth(nMonth3s)) == null) {// 1から12の数字の場合はnullになります
					nMonth = new Integer(nMonth3s);
				}
				nDay = new Integer((String)map.get("day"));
				nMemorial = (String)map.get("memorial");

				xDate = new XDate(nYear.intValue(), nMonth.intValue(), nDay.intValue());
				xDate.setMemorial(nMemorial);
				result.add(xDate);
			}

			return result;

		} catch (NumberFormatException e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(
					XDateReader.class.getSimpleName(), "read(File file)",
					"LAF_SCH_005", new StringBuffer("Illegial Format CSV File: ").append(file)
							.append(" : ").append(e).toString()));
			throw new LSchedulerException("LAF_SCH_005", new StringBuffer(
					"Illegial Format CSV File: ").append(file).toString(), e);

		} catch (LSchedulerException e) {
			// Rethrown unchanged so the empty-file error keeps its own message instead of being
			// rewrapped.
			throw e;
		}
	}

	/**
	 * test
	 */
	public static void main(String[] args) throws Exception {
		XDateReader.read(new File("./2006Holiday.csv"));
	}

}
