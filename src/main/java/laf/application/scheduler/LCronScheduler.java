package laf.application.scheduler;

import java.util.Calendar;

import laf.application.scheduler.calendar.XCalendar;
import laf.application.scheduler.parser.CronParser;
import laf.application.scheduler.parser.Token;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;

/**
 * cron 식 "분 시 일 월 요일"이 맞는 매 분에 Job을 실행하는 스케줄러. 각 필드는 CronParser로 읽는다
 * (분 0-59, 시 0-23, 일 1-31, 월 1-12, 요일 1-7: java.util.Calendar와 같이 1이 일요일).
 * 일과 요일이 모두 "*" 없이 지정되면 둘 중 하나만 맞아도 되고, 아니면 둘 다 맞아야 한다.
 * 스케줄러를 시작한 뒤의 분부터 예약된다.
 */
public class LCronScheduler extends LScheduler {

	private final boolean[] minutes;

	private final boolean[] hours;

	private final boolean[] days;

	private final boolean[] months;

	private final boolean[] weekdays;

	/**
	 * 일과 요일이 모두 "*" 없이 지정되었으면 true
	 */
	private final boolean dayOrWeekday;

	public LCronScheduler(String cron) throws LSchedulerException {
		String[] fields = cron.trim().split("\\s+");
		if (fields.length != 5) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "LCronScheduler(String cron)",
					"LAF_SCH_006", "Illegial input data: " + cron));
			throw new LSchedulerException("LAF_SCH_006", "Illegial input data: " + cron);
		}
		CronParser parser = new CronParser();
		this.minutes = toTable(parser.parse(fields[0], 0, 59), 59);
		this.hours = toTable(parser.parse(fields[1], 0, 23), 23);
		Token days = parser.parse(fields[2], 1, 31);
		this.months = toTable(parser.parse(fields[3], 1, 12), 12);
		Token weekdays = parser.parse(fields[4], 1, 7);
		this.days = toTable(days, 31);
		this.weekdays = toTable(weekdays, 7);
		this.dayOrWeekday = !days.isAsterisk() && !weekdays.isAsterisk();
	}

	private static boolean[] toTable(Token token, int max) {
		boolean[] table = new boolean[max + 1];
		Integer[] values = token.get();
		for (int i = 0; i < values.length; i++) {
			table[values[i].intValue()] = true;
		}
		return table;
	}

	/**
	 * after(null이면 지금) 뒤의 첫 번째 맞는 분을 반환한다. 8년 안에 없으면(2월 30일 등) null을 반환한다.
	 */
	protected XCalendar next(XCalendar after) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis((after == null ? XCalendar.getInstance() : after).getTimeInMillis());
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.MINUTE, 1);
		int lastYear = c.get(Calendar.YEAR) + 8; // 2월 29일은 늦어도 8년 뒤에 다시 온다
		while (c.get(Calendar.YEAR) <= lastYear) {
			if (!this.months[c.get(Calendar.MONTH) + 1]) {
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.add(Calendar.MONTH, 1);
				startOfDay(c);
			} else if (!isDay(c)) {
				c.add(Calendar.DAY_OF_MONTH, 1);
				startOfDay(c);
			} else if (!this.hours[c.get(Calendar.HOUR_OF_DAY)]) {
				c.add(Calendar.HOUR_OF_DAY, 1);
				c.set(Calendar.MINUTE, 0);
			} else if (!this.minutes[c.get(Calendar.MINUTE)]) {
				c.add(Calendar.MINUTE, 1);
			} else {
				return XCalendar.getInstance(c.getTimeInMillis());
			}
		}
		return null;
	}

	private boolean isDay(Calendar c) {
		boolean day = this.days[c.get(Calendar.DAY_OF_MONTH)];
		boolean weekday = this.weekdays[c.get(Calendar.DAY_OF_WEEK)];
		return this.dayOrWeekday ? day || weekday : day && weekday;
	}

	private static void startOfDay(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
	}
}
