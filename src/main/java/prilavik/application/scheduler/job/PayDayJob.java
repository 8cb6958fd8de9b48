/*
 * Job that does its work only on pay day: the 25th, or the closest earlier day that is not a
 * Saturday, a Sunday or a date in "./<year>Holiday.csv". doIt works out that day for the date it
 * fires on and acts only on a match. main runs it under the same cron setup as the last-day job.
 */
package prilavik.application.scheduler.job;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import laf.application.scheduler.LCronScheduler;
import laf.application.scheduler.LScheduler;
import laf.application.scheduler.LSchedulerException;
import laf.application.scheduler.calendar.XCalendar;
import laf.application.scheduler.calendar.XDate;
import laf.application.scheduler.calendar.reader.XDateReader;
import laf.application.scheduler.job.Job;

public class PayDayJob extends Job {
	public PayDayJob(HashMap pool) {
		super(pool);
	}

	public PayDayJob(String jobName, HashMap pool) {
		super(jobName, pool);
	}

	public PayDayJob(String jobName) {
		super(jobName);
	}

	public PayDayJob() {
		super();
	}

	/**
	 * Exceptions are printed and swallowed, so a failed holiday read skips the work for that
	 * firing.
	 */
	public void doIt(XCalendar xc) {
		XDate xDate = xc.getXDate();
		System.out.println("before processing JOB");
		try {
			if (xDate.equals(getPayDay(xDate))) {
				System.out.println("processing JOB ");
				System.out.println("JOB  ID  : " + getJobID());
				System.out.println("JOB NAME : " + getName());
				System.out.println("Do something. ");
			}
			System.out.println("after processing JOB");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts down from the 25th. If the 25th is a Saturday, it returns Friday the 24th unless that
	 * date is a listed holiday. Returns null if none of days 1 to 25 qualify. The holiday file is
	 * read again on each call.
	 */
	public XDate getPayDay(XDate xDate) throws LSchedulerException {
		int thisYear = xDate.getYear();
		int thisMonth = xDate.getMonth();
		List holidays = XDateReader.read(new File("./" + thisYear + "Holiday.csv"));
		int day = 25;
		for (; day > 0; day--) {
			XDate xNewDate = new XDate(thisYear, thisMonth, day);
			if (!xNewDate.isExistIn(holidays) && !xNewDate.isSunday() && !xNewDate.isSaturaday()) {
				return xNewDate;
			}
		}
		return null;
	}

	/**
	 * Scheduling failures are printed, not rethrown.
	 */
	public static void main(String[] args) {
		try {
			LCronScheduler scheduler = new LCronScheduler("0 0 * * 2-6");
			scheduler.setDebug(true);
			scheduler.setScheduleLevel(LScheduler.SCHEDULE_EXECUTE_ALL);
			scheduler.setName("Pay Day Scheduler");

			List jobs = new ArrayList();
			jobs.add(new PayDayJob("Pay Day Job"));

			scheduler.schedule(jobs);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
