/*
 * Checks that a polling notifier reports a watched file only after the file's modification time
 * changes, giving its path and time in the report text.
 */
package laf.support.tools.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import laf.application.scheduler.calendar.XCalendar;

public class LFileModificationNotifierTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void reportsFileChangedAfterStartWithItsTime() throws Exception {
		File f = folder.newFile("mapper.xml");
		LFileModificationNotifier notifier = new LFileModificationNotifier();
		notifier.addFile(f);
		notifier.start(20);
		try {
			Thread.sleep(100);
			// A file that has not been touched is not reported.
			assertEquals(0, notifier.getModifiedFileInfoList().length);

			f.setLastModified(XCalendar.getInstance(2026, 12, 17, 9, 5, 7).getTimeInMillis());
			// Polls for up to five seconds for the change to be seen.
			long end = System.currentTimeMillis() + 5000;
			while (notifier.getModifiedFileInfoList().length == 0 && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
		} finally {
			// Stopped in finally so the polling never outlives a failed assertion.
			notifier.stop();
		}
		LFileInfo[] changed = notifier.getModifiedFileInfoList();
		assertEquals(1, changed.length);
		String text = changed[0].toString();
		assertTrue(text, text.contains("- File Path : " + f.getPath() + "\r\n"));
		// The date is not zero-padded: 09:05:07 renders as 9/5/7.
		assertTrue(text, text.contains("- Date : 2026/12/17/9/5/7\r\n"));
	}
}
