package laf.application.scheduler.calendar;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * 달력 값의 형식 변환.
 */
public class Formatter {

	/**
	 * 영문 월 약칭(Jan-Dec, 대소문자 무관)을 월(1-12)로 바꾼다. 약칭이 아니면(숫자 포함) null을 반환한다.
	 */
	public static Integer strToIntMonth(String month) {
		String[] names = new DateFormatSymbols(Locale.ENGLISH).getShortMonths();
		for (int i = 0; i < 12; i++) {
			if (names[i].equalsIgnoreCase(month)) {
				return new Integer(i + 1);
			}
		}
		return null;
	}
}
