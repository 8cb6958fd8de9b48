package laf.application.page;

import laf.support.collection.LData;
import laf.support.collection.LMultiData;

/**
 * 페이지 이동(네비게이션)의 바탕. 페이지 데이터(LCommonDao.executeQueryForPage 의 결과) 0번 행의
 * TARGET_ROW, ROWS_OF_PAGE, PAGES_OF_INDEX, ROWS 로 페이지 번호들을 계산하고, 하위 클래스가 그 번호로
 * 링크 HTML 을 만든다.
 */
public abstract class LAbstractPageNavigation {

	private int rows;

	private int currentRow;

	private int numberOfRowsOfPage;

	private int numberOfPagesOfIndex;

	protected LAbstractPageNavigation(LMultiData pageData) {
		LData values = pageData.getLData(0);
		rows = LPageNavigationUtility.getNumber(values, LPageConstants.ROWS, 0);
		currentRow = LPageNavigationUtility.getNumber(values, LPageConstants.TARGET_ROW, 1);
		numberOfRowsOfPage = LPageNavigationUtility.getNumber(values, LPageConstants.ROWS_OF_PAGE,
			LPageConstants.DEFAULT_ROWS_OF_PAGE);
		numberOfPagesOfIndex = LPageNavigationUtility.getNumber(values, LPageConstants.PAGES_OF_INDEX,
			LPageConstants.DEFAULT_PAGES_OF_INDEX);
	}

	/** 전체 행 수 */
	public int getRows() {
		return rows;
	}

	/** 현재 페이지의 첫 행 번호 (1부터) */
	public int getCurrentRow() {
		return currentRow;
	}

	/** 한 페이지의 행 수 */
	public int getNumberOfRowsOfPage() {
		return numberOfRowsOfPage;
	}

	/** 한 인덱스의 페이지 수 */
	public int getNumberOfPagesOfIndex() {
		return numberOfPagesOfIndex;
	}

	/** 전체 페이지 수 (행이 없으면 0) */
	public int getPages() {
		return (rows + numberOfRowsOfPage - 1) / numberOfRowsOfPage;
	}

	/** 현재 페이지 번호 (1부터) */
	public int getCurrentPage() {
		return (currentRow - 1) / numberOfRowsOfPage + 1;
	}

	/** 전체 인덱스 수 */
	public int getIndexes() {
		return (getPages() + numberOfPagesOfIndex - 1) / numberOfPagesOfIndex;
	}

	/** 현재 페이지가 속한 인덱스 번호 (1부터) */
	public int getCurrentIndex() {
		return (getCurrentPage() - 1) / numberOfPagesOfIndex + 1;
	}

	public abstract String showJavaScript();

	public abstract String showHiddenParam();

	public abstract String showIndex();

	public abstract String showSelectIndex();

	public abstract String showSortField(String fieldName, String field);

	public abstract String showMoveFirstPage();

	public abstract String showMoveEndPage();

	public abstract String showMoveBeforeIndex();

	public abstract String showMoveNextIndex();

	public abstract String showMoveBeforePage();

	public abstract String showMoveNextPage();
}
