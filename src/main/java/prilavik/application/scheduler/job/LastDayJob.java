/*
 * Job that does its work only on the last business day of the month. A business day here excludes
 * Saturdays, Sundays and the dates listed in "./<year>Holiday.csv", which is read relative to the
 * working directory. doIt works out that day for the date it fires on and acts only on a match.
 * main runs the job under LCronScheduler with the expression "0 0 * * 2-6", so the check repeats
 * on every firing.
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

public class LastDayJob
	extends 
	Job {

	public LastDayJob() {
		super();
	}

	public LastDayJob(HashMap pool) {
		super(pool);
	}

	public LastDayJob(String jobName, HashMap pool) {
		super(jobName, pool);
	}

	public LastDayJob(String jobName) {
		super(jobName);
	}

	/**
	 * Any exception, such as a failed holiday file read, is printed and swallowed. That firing
	 * then skips both the work and the "after" line.
	 */
	public void doIt(XCalendar xc) {
		XDate xDate = xc.getXDate();
		System.out.println("before processing JOB");
		try {
			if (xDate.equals(getLastDay(xDate))) {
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
	 * Walks back from the month's last day to the first date that is neither a weekend day nor a
	 * listed holiday. If the 31st is a Sunday and the 30th a Saturday, it returns the 29th unless
	 * that date is listed. Returns null when no day qualifies.
	 */
	public XDate getLastDay(XDate xDate) throws LSchedulerException {
		int thisYear = xDate.getYear();
		int thisMonth = xDate.getMonth();
		// The holiday file is read again on every call.
		List holidays = XDateReader.read(new File("./" + thisYear + "Holiday.csv"));
		int day = xDate.getLastDay();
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
			scheduler.setName("Last Day Scheduler");

			List jobs = new ArrayList();
			jobs.add(new LastDayJob("Last Day Job"));

			scheduler.schedule(jobs);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
