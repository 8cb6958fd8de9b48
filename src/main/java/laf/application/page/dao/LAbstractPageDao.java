package laf.application.page.dao;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import laf.application.dao.LCommonDao;
import laf.application.dao.LQueryMaker;
import laf.application.page.LPageConstants;
import laf.application.page.LPageNavigationUtility;
import laf.core.exception.LException;
import laf.core.exception.LafException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.support.collection.LData;
import laf.support.collection.LMultiData;

/**
 * 페이지 DAO: 행 수를 세고, 정렬 절을 붙여 요청한 페이지의 행만 읽는다.
 * 하위 클래스는 데이터베이스에 맞는 페이지 SQL 을 만든다 (makePageSql).
 */
public abstract class LAbstractPageDao {

	private static final Pattern BIND_TOKEN = Pattern.compile("\\$\\{([^}]*)\\}");

	protected String dbSpec;

	protected LData pagingData;

	protected boolean bindEnabled = false;

	protected LAbstractPageDao(String dbSpec, LData pagingData) {
		this.dbSpec = dbSpec;
		this.pagingData = (pagingData == null) ? new LData() : pagingData;
	}

	/**
	 * true 이면 SQL 의 ${key}, ${key:TYPE} 토큰을 ? 로 바꾸고 LCommonDao 와 같은 방식으로 값을 바인딩한다.
	 * false 이면 SQL 을 쓰인 그대로 실행한다.
	 */
	public void setBindEnabled(boolean bindEnabled) {
		this.bindEnabled = bindEnabled;
	}

	/**
	 * sql 을 페이지 단위로 실행한다.
	 * <p>
	 * 페이지 값은 생성할 때 받은 pagingData 에서 읽는다: LPageConstants.TARGET_ROW (요청한 페이지의 첫 행,
	 * 1부터, 없거나 비었으면 1), ROWS_OF_PAGE (한 페이지의 행 수, 없거나 비었으면 10), LAFJ_ORDER_BY
	 * ("order by 컬럼 [asc|desc], ..." 또는 없음/빈 값).
	 * 전체 행 수는 SELECT COUNT(*) FROM (sql) 로 세고, 페이지는 (sql) 을 감싼 SELECT 에 정렬 절과
	 * TARGET_ROW-1 행 건너뛰기, ROWS_OF_PAGE 행 읽기를 (바인딩 값으로) 붙여 읽는다.
	 * <p>
	 * 결과("페이지 데이터")는 한 행(0번 행)짜리 LMultiData 이고, 그 행에는 다음이 들어 있다.
	 * <ul>
	 * <li>pagingData 의 모든 항목 그대로 (TARGET_ROW, LAFJ_ORDER_BY, PAGE_SPEC, ROWS_OF_PAGE,
	 * PAGES_OF_INDEX, 그 밖의 조건 값). 키마다 값 하나짜리 목록이 된다.</li>
	 * <li>LPageConstants.ROWS: 전체 행 수 (Integer)</li>
	 * <li>LPageConstants.RESULT: 요청한 페이지의 행들 (LMultiData, executeQuery 결과와 같은 모양: 컬럼
	 * 라벨마다 키 하나, 행마다 값 하나. 행이 없으면 빈 LMultiData)</li>
	 * </ul>
	 * 이 LMultiData 가 그대로 LDefaultPageNavigation, LDefaultWSGPageNavigationByPost 의 data 이고
	 * (페이지 번호는 TARGET_ROW, ROWS_OF_PAGE, PAGES_OF_INDEX, ROWS 에서 계산한다), 행들은
	 * <code>(LMultiData) page.get(LPageConstants.RESULT, 0)</code> 로 얻는다.
	 * 
	 * @param sql ${} 토큰을 가진 SQL
	 * @param binds 바인딩 값
	 * @return 페이지 데이터
	 * @throws LException
	 */
	public LMultiData execute(String sql, LData binds) throws LException {
		String orderBy = pagingData.getString(LPageConstants.LAFJ_ORDER_BY);
		if (orderBy == null || orderBy.trim().length() == 0) {
			orderBy = "";
		}
		int targetRow = LPageNavigationUtility.getNumber(pagingData, LPageConstants.TARGET_ROW, 1);
		int rowsOfPage = LPageNavigationUtility.getNumber(pagingData, LPageConstants.ROWS_OF_PAGE,
			LPageConstants.DEFAULT_ROWS_OF_PAGE);

		// 바인딩 값은 복사본에 페이지 값 둘을 더해 쓴다.
		LData values = (binds == null) ? new LData() : new LData(binds);
		LinkedList keys = new LinkedList();
		LinkedList types = new LinkedList();
		String boundSql = bindEnabled ? toBindSql(sql, keys, types) : sql;

		LMultiData count = query("SELECT COUNT(*) FROM (" + boundSql + ") LAFJ_PAGE", keys, types, values);

		values.setInt("LAFJ_PAGE_OFFSET", targetRow - 1);
		values.setInt("LAFJ_PAGE_FETCH", rowsOfPage);
		keys.add("LAFJ_PAGE_OFFSET");
		keys.add("LAFJ_PAGE_FETCH");
		types.add("INTEGER");
		types.add("INTEGER");
		LMultiData result = query(makePageSql(boundSql, orderBy), keys, types, values);

		LData row = new LData(pagingData);
		row.set(LPageConstants.ROWS, Integer.valueOf(count.getInt(0, 0)));
		row.set(LPageConstants.RESULT, result);
		LMultiData page = new LMultiData();
		page.addLData(row);
		return page;
	}

	/**
	 * sql 을 감싸 정렬 절을 붙이고, 건너뛸 행 수와 읽을 행 수를 이 순서로 ? 두 개로 받는 SQL 을 만든다.
	 */
	protected abstract String makePageSql(String sql, String orderBy);

	/**
	 * ${key}, ${key:TYPE}, ${key:TYPE:...} 토큰을 ? 로 바꾸고 키와 타입(없으면 STRING)을 순서대로 모은다.
	 * (LQueryMaker 가 페이지 모드에서 하는 것과 같다: IN 목록은 펼치지 않는다)
	 */
	private String toBindSql(String sql, LinkedList keys, LinkedList types) {
		StringBuffer sb = new StringBuffer();
		Matcher m = BIND_TOKEN.matcher(sql);
		while (m.find()) {
			String[] parts = m.group(1).split(":");
			keys.add(parts[0]);
			types.add(parts.length > 1 ? parts[1].toUpperCase() : "STRING");
			m.appendReplacement(sb, "?");
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * LCommonDao 의 바인딩(타입 변환, Mapper)과 실행으로 sql 을 실행한다.
	 */
	private LMultiData query(final String sql, LinkedList keys, LinkedList types, final LData values) throws LException {
		final LData argument = new LData();
		argument.set("key", keys);
		argument.set("type", types);
		LCommonDao dao = new LCommonDao() {
			{
				setQueryParameter(sql, values, dbSpec);
				setQueryMaker(new LQueryMaker() {
					public String getQuery() {
						return sql;
					}

					public LData getQueryArgument() {
						return argument;
					}
				});
			}
		};
		return dao.executeQuery();
	}
}
