/*
 * Job that prints its id and name each time it fires, with no date check of its own, so when it
 * runs depends only on the scheduler. main gives LDDayScheduler two fixed XCalendar moments and
 * schedules the job on them.
 */
package prilavik.application.scheduler.job;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import laf.application.scheduler.LDDayScheduler;
import laf.application.scheduler.LScheduler;
import laf.application.scheduler.calendar.XCalendar;
import laf.application.scheduler.job.Job;

public class MemorialDayJob
	extends 
	Job {

	public MemorialDayJob() {
		super();
	}

	public MemorialDayJob(HashMap pool) {
		super(pool);
	}

	public MemorialDayJob(String jobName, HashMap pool) {
		super(jobName, pool);
	}

	public MemorialDayJob(String jobName) {
		super(jobName);
	}

	/**
	 * xc is not used; every firing does the same work.
	 */
	public void doIt(XCalendar xc) {
		System.out.println("processing JOB ");
		System.out.println("JOB  ID  : " + getJobID());
		System.out.println("JOB NAME : " + getName());
		System.out.println("Do something. ");
	}

	/**
	 * The scheduler is built from these explicit moments, not from a cron expression. Any
	 * exception is printed.
	 */
	public static void main(String[] args) {
		try {
			List dates = new ArrayList();
			dates.add(XCalendar.getInstance(2006, 1, 20, 10, 33, 0));
			dates.add(XCalendar.getInstance(2006, 4, 29, 12, 0, 0));

			LScheduler scheduler = new LDDayScheduler(dates);
			scheduler.setDebug(true);
			scheduler.setScheduleLevel(LScheduler.SCHEDULE_EXECUTE_ALL);
			scheduler.setName("Memorial Day Scheduler");

			List jobs = new ArrayList();
			jobs.add(new MemorialDayJob("Memorial Day Job"));

			scheduler.schedule(jobs);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
