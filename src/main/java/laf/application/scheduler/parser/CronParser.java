package laf.application.scheduler.parser;

import laf.application.scheduler.LSchedulerException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;

public class CronParser {
	/**
	 * 指定されたmin, max値を基に、構文解析します。
	 *
	 * @param str
	 *            解析対象
	 * @param min
	 * @param max
	 * @return パース構文のToken
	 */
	public Token parse(String str, int min, int max) throws LSchedulerException {
		Token token = new Token(min, max);
		// At most one "/" is allowed. The part after it sets the step, e.g. "0-30/10" keeps every
		// tenth collected value; a step below 1 is illegal input.
		String[] items = str.split("/");
		String[] range;
		int len2 = items.length;

		if (len2 == 1 || len2 == 2 && Integer.parseInt(items[1]) > 0) {
			if (len2 == 2) {
				token.setSkip(Integer.parseInt(items[1]));// skip記号設定
			}
		} else {
			LLog.lafj
					.println(LLogUtils.toDefaultLogForm(getClass().getName(),
							"parse(String str, int min, int max)",
							"LAF_SCH_006", "Illegial input data"));
			throw new LSchedulerException("LAF_SCH_006", "Illegial input data");// "不正な入力です。"
		}

		// The part before "/" is a comma list of single values, "a-b" ranges or "*". All of them
		// are appended to the same token in order.
		items = items[0].split(",");
		for (int i = 0; i < items.length; i++) {

			range = items[i].split("-");
			len2 = range.length;
			if (len2 == 1 || len2 == 2) {

				if (len2 == 2) {// 構文が「から」を含む
					token.add(new Integer(range[0]), new Integer(range[1]));// 定数設定

				} else {// 構文が「から」を含まない

					String tmp = range[0];

					if (tmp.equals("*")) {// ワイルドカード記号設定

						token.addAll();// ワイルドカード設定
					} else {

						token.add(new Integer(tmp));// 定数設定
					}
				}
			} else {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass()
						.getName(), "parse(String str, int min, int max)",
						"LAF_SCH_006", "Illegial input data"));
				throw new LSchedulerException("LAF_SCH_006",
						"Illegial input data");// "不正な入力です。"
			}
		}

		return token;
	}
}
