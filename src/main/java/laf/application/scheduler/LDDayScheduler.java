package laf.application.scheduler;

import java.util.List;

import laf.application.scheduler.calendar.XCalendar;

/**
 * 목록의 각 일시(XCalendar)에 한 번씩 Job을 실행하는 스케줄러. 목록의 순서와 상관없이 이른 일시부터
 * 실행하고, 같은 일시는 한 번만 실행한다.
 */
public class LDDayScheduler extends LScheduler {

	private final List dates;

	public LDDayScheduler(List dates) {
		this.dates = dates;
	}

	/**
	 * 목록에서 after(null이면 처음) 뒤의 가장 이른 일시를 반환한다.
	 */
	protected XCalendar next(XCalendar after) {
		XCalendar first = null;
		for (int i = 0; i < this.dates.size(); i++) {
			XCalendar t = (XCalendar) this.dates.get(i);
			if ((after == null || t.getTimeInMillis() > after.getTimeInMillis())
					&& (first == null || t.getTimeInMillis() < first.getTimeInMillis())) {
				first = t;
			}
		}
		return first;
	}
}
