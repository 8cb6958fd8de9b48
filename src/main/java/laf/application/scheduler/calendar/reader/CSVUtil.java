/*
 * Reads a whole UTF-8 file into memory and turns each non-blank line into one row of
 * comma-separated, trimmed cell values.
 */
package laf.application.scheduler.calendar.reader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import laf.application.scheduler.LSchedulerException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;

/**
 * 쉼표로 구분한 UTF-8 CSV 파일을 읽는다.
 */
public class CSVUtil {

	/**
	 * 파일의 각 줄을 쉼표로 나누어 행렬로 반환한다. 값의 앞뒤 공백은 지우고 빈 줄은 건너뛴다.
	 */
	public static String[][] toArray(File file) throws LSchedulerException {
		List lines;
		try {
			lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(CSVUtil.class.getSimpleName(), "toArray(File file)",
					"LAF_SCH_004", "Cannot read CSV File: " + file + " : " + e));
			// A read failure is logged and rethrown as LAF_SCH_004, keeping the IOException as the
			// cause.
			throw new LSchedulerException("LAF_SCH_004", "Cannot read CSV File: " + file, e);
		}
		List rows = new ArrayList();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			// Lines holding only whitespace are dropped, so the returned row count can be smaller
			// than the file's line count.
			if (line.trim().length() == 0) {
				continue;
			}
			// The -1 limit keeps trailing empty cells, so "a,b," gives three cells "a", "b" and
			// "", and rows may differ in length.
			String[] cells = line.split(",", -1);
			for (int j = 0; j < cells.length; j++) {
				cells[j] = cells[j].trim();
			}
			rows.add(cells);
		}
		return (String[][]) rows.toArray(new String[0][]);
	}
}
