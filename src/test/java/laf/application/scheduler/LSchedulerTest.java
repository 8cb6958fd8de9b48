/*
 * Checks when the cron and date-list schedulers fire jobs. The cron cases call next() directly and
 * compare the next matching minute. The date-list cases start the scheduler as a thread, wait on a
 * latch or join it, and then inspect what each job recorded.
 */
package laf.application.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import laf.application.scheduler.calendar.XCalendar;
import laf.application.scheduler.job.Job;
import prilavik.application.scheduler.job.MemorialDayJob;

public class LSchedulerTest {

	@Test
	public void cronSchedulesOnlyMatchingMinutes() throws Exception {
		// PayDayJob/LastDayJob: midnight, Monday (2) to Friday (6). 2026-12-17 is a Thursday.
		LCronScheduler weekdays = new LCronScheduler("0 0 * * 2-6");
		// next() returns a time strictly after its argument: from Thursday 10:31 it gives Friday
		// midnight, and from Friday midnight it skips the weekend to Monday the 21st.
		XCalendar t = weekdays.next(XCalendar.getInstance(2026, 12, 17, 10, 31, 0));
		assertEquals("2026/12/18 00:00:00", t.toString());
		assertEquals("2026/12/21 00:00:00", weekdays.next(t).toString());

		LCronScheduler steps = new LCronScheduler("*/20 9-10 * * *");
		// The matching minutes are 0, 20 and 40 in hours 9 and 10: after 10:20 comes 10:40, and
		// after 10:40 the day has no match left, so the next is 09:00 the following day.
		assertEquals("2026/12/17 10:40:00", steps.next(XCalendar.getInstance(2026, 12, 17, 10, 20, 0)).toString());
		assertEquals("2026/12/18 09:00:00", steps.next(XCalendar.getInstance(2026, 12, 17, 10, 40, 0)).toString());

		// day of month and day of week both given: either one is enough
		LCronScheduler dayOrFriday = new LCronScheduler("0 12 20 * 6");
		t = dayOrFriday.next(XCalendar.getInstance(2026, 12, 17, 13, 0, 0));
		assertEquals("2026/12/18 12:00:00", t.toString());
		// After Friday the 18th at noon, Saturday matches neither field, so the 20th matches by
		// day of month.
		assertEquals("2026/12/20 12:00:00", dayOrFriday.next(t).toString());
	}

	@Test
	public void dDayFiresEachJobOnceAtEachDate() throws Exception {
		long now = System.currentTimeMillis();
		XCalendar first = XCalendar.getInstance(now + 300);
		XCalendar second = XCalendar.getInstance(now + 600);
		// Two jobs times two distinct dates gives four runs.
		CountDownLatch fired = new CountDownLatch(4);
		RecordingJob a = new RecordingJob("a", fired);
		RecordingJob b = new RecordingJob("b", fired);

		// The dates arrive out of order and the second one is repeated; each job still runs once
		// per distinct date, earliest first.
		LDDayScheduler scheduler = new LDDayScheduler(Arrays.asList(second, first, second));
		scheduler.schedule(Arrays.asList(a, b));
		assertTrue(fired.await(5, TimeUnit.SECONDS));
		scheduler.join(5000);
		assertFalse(scheduler.isAlive());

		for (RecordingJob job : new RecordingJob[] { a, b }) {
			// doIt runs on the scheduler thread and is synchronized, so the lists are read under
			// the same lock.
			synchronized (job) {
				assertEquals(2, job.times.size());
				assertSame(first, job.times.get(0));
				assertSame(second, job.times.get(1));
				assertTrue(job.at.get(0) >= first.getTimeInMillis());
				assertTrue(job.at.get(1) >= second.getTimeInMillis());
			}
		}
	}

	@Test
	public void pastDatesRunOnlyWithExecuteAll() throws Exception {
		// the dates of MemorialDayJob.main
		List dates = Arrays.asList(XCalendar.getInstance(2006, 1, 20, 10, 33, 0),
				XCalendar.getInstance(2006, 4, 29, 12, 0, 0));

		MemorialDayJob skipped = new MemorialDayJob("skipped");
		LScheduler scheduler = new LDDayScheduler(dates);
		scheduler.schedule(Arrays.asList(skipped));
		scheduler.join(5000);
		assertFalse(scheduler.isAlive());
		// Both dates are long past, so under the default level the job is never run.
		assertNull(skipped.getReservedXCalendar());

		MemorialDayJob all = new MemorialDayJob("all");
		scheduler = new LDDayScheduler(dates);
		scheduler.setScheduleLevel(LScheduler.SCHEDULE_EXECUTE_ALL);
		scheduler.schedule(Arrays.asList(all));
		scheduler.join(5000);
		assertFalse(scheduler.isAlive());
		// With SCHEDULE_EXECUTE_ALL the past dates are run, and the job holds the later date.
		assertSame(dates.get(1), all.getReservedXCalendar());
	}

	/**
	 * Records the wall-clock time and the calendar of each run, and counts down the shared latch.
	 */
	static class RecordingJob extends Job {
		final List<XCalendar> times = new ArrayList<XCalendar>();
		final List<Long> at = new ArrayList<Long>();
		final CountDownLatch fired;

		RecordingJob(String name, CountDownLatch fired) {
			super(name);
			this.fired = fired;
		}

		public synchronized void doIt(XCalendar reserved) {
			at.add(System.currentTimeMillis());
			times.add(reserved);
			fired.countDown();
		}
	}
}
