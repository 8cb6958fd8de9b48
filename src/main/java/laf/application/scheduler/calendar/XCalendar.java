package laf.application.scheduler.calendar;

import java.util.Calendar;

/**
 * 스케줄러가 다루는 일시. 월은 1부터 12까지로 다룬다.
 */
public class XCalendar {

	private final Calendar calendar = Calendar.getInstance();

	private XCalendar(long time) {
		this.calendar.setTimeInMillis(time);
	}

	/**
	 * 현재 일시를 반환한다.
	 */
	public static XCalendar getInstance() {
		return getInstance(System.currentTimeMillis());
	}

	/**
	 * 1970-01-01 00:00:00 GMT부터의 밀리초로 일시를 만든다.
	 */
	public static XCalendar getInstance(long time) {
		return new XCalendar(time);
	}

	/**
	 * 기본 시간대의 년, 월(1-12), 일, 시, 분, 초로 일시를 만든다.
	 */
	public static XCalendar getInstance(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		return new XCalendar(c.getTimeInMillis());
	}

	/**
	 * 이 일시의 날짜를 반환한다.
	 */
	public XDate getXDate() {
		return new XDate(getYear(), getMonth(), getDay());
	}

	public long getTimeInMillis() {
		return this.calendar.getTimeInMillis();
	}

	public int getYear() {
		return this.calendar.get(Calendar.YEAR);
	}

	/**
	 * 월(1-12)을 반환한다.
	 */
	public int getMonth() {
		return this.calendar.get(Calendar.MONTH) + 1;
	}

	public int getDay() {
		return this.calendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getHour() {
		return this.calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		return this.calendar.get(Calendar.MINUTE);
	}

	public int getSecond() {
		return this.calendar.get(Calendar.SECOND);
	}

	/**
	 * yyyy/MM/dd HH:mm:ss 형식의 문자열을 반환한다.
	 */
	public String toString() {
		return String.format("%1$tY/%1$tm/%1$td %1$tH:%1$tM:%1$tS", this.calendar);
	}
}
