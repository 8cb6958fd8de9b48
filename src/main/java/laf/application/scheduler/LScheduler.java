package laf.application.scheduler;

import java.util.List;

import laf.application.scheduler.calendar.XCalendar;
import laf.application.scheduler.job.Job;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;

/**
 * 예약 시각마다 Job을 실행하는 스케줄러. schedule로 시작하는 스레드(데몬 아님)가 다음 예약 시각까지
 * 기다렸다가, 각 Job에 그 시각을 넘기고 Job마다 새 스레드에서 실행한다. 예약 시각이 더 없으면 끝난다.
 * <p>
 * 예약 시각이 1분 이상 지나서야 돌아오면(시작 전의 날짜, 앞 실행이 길어진 경우 등) 기본은 그 시각을
 * 건너뛰고, SCHEDULE_EXECUTE_ALL이면 곧바로 실행한다.
 */
public abstract class LScheduler extends Thread {

	/**
	 * 지난 예약 시각도 빠짐없이 모두 실행한다.
	 */
	public static final int SCHEDULE_EXECUTE_ALL = 1;

	/**
	 * 0이면 1분 이상 지난 예약 시각은 건너뛴다.
	 */
	private int scheduleLevel = 0;

	private boolean debug;

	private List jobs;

	/**
	 * 각 Job의 앞 실행 스레드
	 */
	private Thread[] running;

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setScheduleLevel(int scheduleLevel) {
		this.scheduleLevel = scheduleLevel;
	}

	/**
	 * Job 목록을 예약하고 스케줄러 스레드를 시작한다.
	 */
	public void schedule(List jobs) {
		this.jobs = jobs;
		this.running = new Thread[jobs.size()];
		this.start();
	}

	/**
	 * after 뒤의 첫 예약 시각을 반환한다. after가 null이면 첫 예약 시각을, 더 없으면 null을 반환한다.
	 */
	protected abstract XCalendar next(XCalendar after);

	public void run() {
		try {
			for (XCalendar t = next(null); t != null; t = next(t)) {
				log("next", t);
				long wait;
				while ((wait = t.getTimeInMillis() - System.currentTimeMillis()) > 0) {
					Thread.sleep(wait);
				}
				if (this.scheduleLevel == SCHEDULE_EXECUTE_ALL || wait > -60000) {
					execute(t);
				} else {
					log("skip", t);
				}
			}
		} catch (InterruptedException e) {
			log("interrupted", null);
		}
		log("end", null);
	}

	/**
	 * 각 Job에 예약 시각을 넘기고 새 스레드에서 실행한다. 같은 Job의 앞 실행이 아직 돌고 있으면 그것이
	 * 예약 시각을 읽고 끝날 때까지 기다린다.
	 */
	private void execute(XCalendar t) throws InterruptedException {
		log("execute", t);
		for (int i = 0; i < this.jobs.size(); i++) {
			if (this.running[i] != null) {
				this.running[i].join();
			}
			Job job = (Job) this.jobs.get(i);
			job.setReservedXCalendar(t);
			this.running[i] = new Thread(job, job.getName());
			this.running[i].start();
		}
	}

	private void log(String event, XCalendar t) {
		if (this.debug) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "run()",
					new StringBuffer(getName()).append(" : ").append(event).append(" ").append(t == null ? "" : t)
							.toString()));
		}
	}
}
