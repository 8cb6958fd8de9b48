package laf.application.page;

import laf.support.collection.LData;

/**
 * 페이지 번호 계산 도구.
 */
public class LPageNavigationUtility {

	/**
	 * page 번째 페이지의 첫 행 번호: (page-1)*rowsOfPage+1
	 */
	public static int getFirstRowOfPage(int page, int rowsOfPage) {
		return (page - 1) * rowsOfPage + 1;
	}

	/**
	 * index 번째 인덱스의 첫 페이지 번호: (index-1)*pagesOfIndex+1
	 */
	public static int getFirstPageOfIndex(int index, int pagesOfIndex) {
		return (index - 1) * pagesOfIndex + 1;
	}

	/**
	 * 페이지 값 하나를 정수로 읽는다. 숫자나 숫자 문자열이 아니면(없음, 빈 값 포함) defaultValue.
	 */
	public static int getNumber(LData pageData, String key, int defaultValue) {
		Object value = pageData.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
