package laf.application.page;

/**
 * 페이지 처리에 쓰는 이름들. 요청 파라미터 이름, HTML id, JavaScript 식별자로 함께 쓰이며,
 * 페이지 데이터(LCommonDao.executeQueryForPage 의 결과) 0번 행의 키이기도 하다.
 */
public class LPageConstants {
	/** 원하는 페이지의 첫 행 번호 (1부터). 없거나 비었으면 1 */
	public static final String TARGET_ROW = "LAFJ_TARGET_ROW";

	/** 정렬 절 ("order by 컬럼 [asc|desc], ...") 또는 빈 값 */
	public static final String LAFJ_ORDER_BY = "LAFJ_ORDER_BY";

	/** 페이지 링크 이미지 설정의 spec 이름 (/configuration/resource&lt;page&gt;/image&lt;SPEC&gt;/...) */
	public static final String PAGE_SPEC = "LAFJ_PAGE_SPEC";

	/** 한 페이지의 행 수. 없거나 비었으면 DEFAULT_ROWS_OF_PAGE */
	public static final String ROWS_OF_PAGE = "LAFJ_ROWS_OF_PAGE";

	/** 한 인덱스(페이지 번호 묶음)의 페이지 수. 없거나 비었으면 DEFAULT_PAGES_OF_INDEX */
	public static final String PAGES_OF_INDEX = "LAFJ_PAGES_OF_INDEX";

	/** 페이지 DAO가 쓰는 전체 행 수 (Integer) */
	public static final String ROWS = "LAFJ_ROWS";

	/** 페이지 DAO가 쓰는 요청한 페이지의 행들 (LMultiData) */
	public static final String RESULT = "LAFJ_RESULT";

	public static final int DEFAULT_ROWS_OF_PAGE = 10;

	public static final int DEFAULT_PAGES_OF_INDEX = 10;
}
