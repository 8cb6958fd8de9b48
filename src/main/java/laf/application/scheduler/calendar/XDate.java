package laf.application.scheduler.calendar;

import java.util.Calendar;
import java.util.List;

/**
 * 년, 월(1-12), 일로 이루어진 날짜. 휴일이면 그 이름(memorial)을 가진다.
 */
public class XDate {

	private final int year;

	private final int month;

	private final int day;

	/**
	 * 휴일 이름
	 */
	private String memorial;

	public XDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public void setMemorial(String memorial) {
		this.memorial = memorial;
	}

	public int getYear() {
		return this.year;
	}

	public int getMonth() {
		return this.month;
	}

	/**
	 * 이 달의 마지막 날(28-31)을 반환한다.
	 */
	public int getLastDay() {
		return toCalendar().getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 같은 년월일의 XDate가 목록에 있으면 true를 반환한다.
	 */
	public boolean isExistIn(List xDates) {
		return xDates.contains(this);
	}

	public boolean isSunday() {
		return toCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
	}

	public boolean isSaturaday() {
		return toCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
	}

	private Calendar toCalendar() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(this.year, this.month - 1, this.day);
		return c;
	}

	/**
	 * 년, 월, 일이 같으면 같은 날짜이다. 휴일 이름은 비교하지 않는다.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof XDate)) {
			return false;
		}
		XDate x = (XDate) o;
		return this.year == x.year && this.month == x.month && this.day == x.day;
	}

	public int hashCode() {
		return (this.year * 100 + this.month) * 100 + this.day;
	}
}
