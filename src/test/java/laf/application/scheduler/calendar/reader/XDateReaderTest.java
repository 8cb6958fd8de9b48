/*
 * Checks that XDateReader turns a holiday CSV into XDate values, and that it reports a missing or
 * malformed file as an LSchedulerException carrying a specific code.
 */
package laf.application.scheduler.calendar.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import laf.application.scheduler.LSchedulerException;
import laf.application.scheduler.calendar.XDate;

public class XDateReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File csv(String text) throws Exception {
		File f = folder.newFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void readsHolidayCsv() throws Exception {
		// The header row, whatever its case, and the blank line are skipped, the memorial column
		// is dropped, and " Feb " is trimmed and read as month 2.
		File f = csv("Year,MONTH,day,memorial\n2026,1,1,신정\n\n2026, Feb ,17,설날\n");
		assertEquals(Arrays.asList(new XDate(2026, 1, 1), new XDate(2026, 2, 17)), XDateReader.read(f));
	}

	@Test
	public void missingFileAndBadMonthGiveSchedulerCodes() throws Exception {
		assertCode("LAF_SCH_004", new File(folder.getRoot(), "2026Holiday.csv"));
		assertCode("LAF_SCH_005", csv("year,month,day,memorial\n2026,Foo,1,x\n"));
		// An empty file, which has no header, gives the same code as a bad month.
		assertCode("LAF_SCH_005", csv(""));
	}

	private void assertCode(String code, File f) {
		try {
			XDateReader.read(f);
			fail(f.getPath());
		} catch (LSchedulerException e) {
			assertEquals(code, e.getCode());
		}
	}
}
