package laf.foundation.persistent.db.query;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import laf.support.collection.LData;

/**
 * 동적 쿼리의 append/replace 조건(condition 속성)을 파라미터 값으로 판정한다.
 * 
 * 조건 형식: <code>키 == 값</code> 또는 <code>키 != 값</code>.
 * 값이 <code>null</code>이면 키의 값이 없는지(null)를, 그 밖의 값(따옴표 '...'로 감쌀 수 있음)은
 * 키 값의 문자열과 같은지를 본다. 예) <code>name != null</code>, <code>kind == 'A'</code>
 */
public class LDynamicCondition {

	private static final Pattern CONDITION = Pattern.compile("\\s*([^\\s=!]+)\\s*(==|!=)\\s*(.*?)\\s*");

	private String condition;

	private LData params;

	public LDynamicCondition(String condition, LData params) {
		this.condition = condition;
		this.params = params;
	}

	/**
	 * 조건을 판정한다.
	 * 
	 * @return 조건이 맞으면 true
	 * @throws LQueryException 조건 형식이 틀린 경우
	 */
	public boolean stethoscope() throws LQueryException {
		Matcher m = CONDITION.matcher(condition == null ? "" : condition);
		if (!m.matches()) {
			throw new LQueryException("LAF_QRY_013", "Can't evaluate the condition : " + condition);
		}
		Object value = (params == null) ? null : params.get(m.group(1));
		String expected = m.group(3);
		boolean equal;
		if ("null".equals(expected)) {
			equal = (value == null);
		} else {
			if (expected.length() >= 2 && expected.startsWith("'") && expected.endsWith("'")) {
				expected = expected.substring(1, expected.length() - 1);
			}
			equal = (value != null) && expected.equals(value.toString());
		}
		return "==".equals(m.group(2)) == equal;
	}
}
