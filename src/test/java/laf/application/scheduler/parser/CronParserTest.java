/*
 * Checks that a single cron field is expanded into its sorted values within the given bounds, and
 * that bad fields fail with scheduler codes.
 */
package laf.application.scheduler.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import laf.application.scheduler.LSchedulerException;

public class CronParserTest {

	private final CronParser parser = new CronParser();

	@Test
	public void parsesListsRangesAsteriskAndSteps() throws Exception {
		Token list = parser.parse("5,10-12", 0, 59);
		assertArrayEquals(new Integer[] { 5, 10, 11, 12 }, list.get());
		assertFalse(list.isAsterisk());

		Token all = parser.parse("*/15", 0, 59);
		assertArrayEquals(new Integer[] { 0, 15, 30, 45 }, all.get());
		// A field built from * reports isAsterisk even when it carries a step.
		assertTrue(all.isAsterisk());

		// A stepped range starts from its lower bound: 2, 4, 6.
		assertArrayEquals(new Integer[] { 2, 4, 6 }, parser.parse("2-6/2", 1, 7).get());
	}

	@Test
	public void badInputGivesSchedulerCodes() {
		// Values outside the bounds give LAF_SCH_009; a malformed or non-positive step gives
		// LAF_SCH_006.
		assertCode("LAF_SCH_009", "5-60", 0, 59);
		assertCode("LAF_SCH_009", "0", 1, 7);
		assertCode("LAF_SCH_006", "1/2/3", 0, 59);
		assertCode("LAF_SCH_006", "*/0", 0, 59);
		assertCode("LAF_SCH_006", "1-5/-1", 0, 59);
	}

	private void assertCode(String code, String cron, int min, int max) {
		try {
			parser.parse(cron, min, max);
			fail(cron);
		} catch (LSchedulerException e) {
			assertEquals(code, e.getCode());
		}
	}
}
