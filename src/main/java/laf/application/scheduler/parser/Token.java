/*
 * Collects the allowed values of one cron field within an inclusive minimum and maximum. Single
 * values, ranges and the wildcard all go through the bounds-checked add, in the order given, and
 * duplicates are kept. The get method then applies the skip step over list positions, not over
 * numeric values, and toString formats that same result.
 */
package laf.application.scheduler.parser;

import java.util.ArrayList;
import java.util.List;

import laf.application.scheduler.LSchedulerException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;

/**
 * TokenBox.
 *
 */
public class Token {

	/**
	 * 下限値
	 */
	private final int minValue;

	/**
	 * 上限値
	 */
	private final int maxValue;

	/**
	 * 全条件が指定されている場合は「true」
	 */
	private boolean asterisk;

	/**
	 * 設定されたtoken
	 */
	private List tokens = new ArrayList();

	/**
	 * スキップ間隔
	 */
	private int skip = 1;

	/**
	 * コンストラクタ。
	 *
	 * @param min
	 *            下限値
	 * @param max
	 *            上限値
	 */
	public Token(int min, int max) {
		this.minValue = min;
		this.maxValue = max;
	}

	/**
	 * skip情報を設定します。
	 *
	 * @param skip
	 *            skip情報。<br>
	 *            初期値「1」。<br>
	 *            「1」丁度の時も、空き無しを意味します。
	 */
	public void setSkip(int skip) {
		// Used as the step between list positions in get. CronParser only sets values above zero.
		this.skip = skip;
	}

	/**
	 * tokenを追加します。
	 *
	 * @param token
	 *            token
	 */
	public void add(Integer token) throws LSchedulerException {
		// Both bounds are inclusive. For example, with 0 to 59, the value 60 is rejected with
		// LAF_SCH_009.
		if (this.minValue <= token.intValue() && token.intValue() <= this.maxValue) {
			this.tokens.add(token);
		} else {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(
					getClass().getName(), "add(Integer token)",
					"LAF_SCH_009", "Scheduler CRON syntax error. Check max or min values on CRON expression."));
			throw new LSchedulerException("LAF_SCH_009",
					"Scheduler CRON syntax error. Check max or min values on CRON expression."); // スケジュール定義に不正な数値があります。
		}

	}

	/**
	 * すべてのデータを設定します。
	 */
	public void addAll() throws LSchedulerException {
		this.asterisk = true;

		// The range is exactly min to max, so no add here can fail.
		this.add(new Integer(this.minValue), new Integer(this.maxValue));// 下限から上限まで全て追加
	}

	/**
	 * 範囲指定でtokenを追加します。
	 *
	 * @param from
	 *            起点値
	 * @param to
	 *            終点値
	 */
	public void add(Integer from, Integer to) throws LSchedulerException {
		// If from is greater than to, nothing is added. If a range crosses a bound, the values
		// before the failing one stay in the list when the exception is thrown.
		for (int i = from.intValue(); i <= to.intValue(); i++) {
			this.add(new Integer(i));
		}
	}

	/**
	 * 全ての数値が指定されている場合は「true」を返します。
	 *
	 * @return 全ての数値が指定されている場合は「true」
	 */
	public boolean isAsterisk() {
		return (this.asterisk);
	}
	/**
	 * 文字列表現を返します。
	 *
	 * @return String文字列
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Integer[] ints = this.get();
		int len = ints.length;
		for (int i = 0; i < len; i++) {
			// A comma follows every value except the last.
			sb.append(ints[i]).append((i != (len - 1)) ? "," : "");
		}
		return (sb.toString());
	}

	/**
	 * Integerの配列として結果を返します。
	 *
	 * @return 結果配列
	 */
	public Integer[] get() {
		List use = new ArrayList();
		int len = this.tokens.size();
		// Steps over insertion positions. For example, "5,1-3/2" stores 5,1,2,3, and positions 0
		// and 2 give 5 and 2.
		for (int i = 0; i < len; i = i + this.skip) {
			use.add(this.tokens.get(i));
		}
		return ((Integer[]) use.toArray(new Integer[0]));
	}

}
