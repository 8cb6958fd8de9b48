/*
 * Base class for scheduled work, run as a Runnable. Subclasses implement doIt. The run method logs
 * the job name and reserved calendar, then hands that calendar to doIt. The caller must call
 * setReservedXCalendar before run, or doIt receives null. The name and an optional data map are
 * fixed at construction and only read afterwards.
 */
package laf.application.scheduler.job;

import java.util.HashMap;

import laf.application.scheduler.calendar.XCalendar;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;

/**
 * schedule起動されるJobの親クラスです。
 * <p>
 * Job生成時に<strong>必ず</strong>、一意になる名前を付けてください。<br>
 * フレームワーク側で名前の重複チェックを行っていません。<br>
 * 同一名のJobを複数起動すると、未定義の動作が起きる可能性があります。
 *
 */
public abstract class Job implements Runnable {

	/**
	 * Job名
	 */
	private final String name;

	/**
	 * 予約された正規化日付
	 */
	private XCalendar reservedXCalendar;

	/**
	 * data
	 */
	private HashMap dataMap;

	/**
	 * クラス名をJob名とします。
	 */
	public Job() {
		// The fully qualified class name is the default, so every instance of one subclass built
		// this way shares the same name.
		this.name = this.getClass().getName();
	}

	/**
	 * スケジュール起動名
	 *
	 * @param name
	 */
	public Job(String name) {
		this.name = name;
	}

	/**
	 * Jobに渡すデータ
	 *
	 * @param dataMap
	 */
	public Job(HashMap dataMap) {
		// Delegating to this() gives the class-name default before the data map is stored.
		this();
		this.dataMap = dataMap;
	}

	/**
	 * コンストラクタ
	 *
	 * @param name
	 * @param dataMap
	 */
	public Job(String name, HashMap dataMap) {
		this(name);
		this.dataMap = dataMap;
	}

	/**
	 * 開始をログに出力し、予約された正規化日付でJobを実行します。
	 */
	public void run() {
		LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "run()",
				new StringBuffer("start Job[").append(this.getName()).append(
						"] : ").append(this.getReservedXCalendar()).toString()));

		// The field is passed as is, so it is whatever setReservedXCalendar last stored, or null.
		this.doIt(this.reservedXCalendar);
	}

	/**
	 * Jobの処理を実行します。
	 *
	 * @param reservedXCalendar
	 *            予約された正規化日付
	 */
	abstract public void doIt(XCalendar reservedXCalendar);

	/**
	 * 受付された正規化日付を格納します
	 *
	 * @param reservedXCalendar
	 */
	public void setReservedXCalendar(XCalendar reservedXCalendar) {
		this.reservedXCalendar = reservedXCalendar;
	}

	/**
	 * jobごとに受け付けた正規化日付を返します。
	 *
	 * @return 受付正規化日付
	 */
	public XCalendar getReservedXCalendar() {
		return (this.reservedXCalendar);
	}

	/**
	 * 現在時刻の正規化日付を返します。
	 *
	 * @return
	 */
	public XCalendar getCurrentXCalendar() {
		return (XCalendar.getInstance());
	}

	/**
	 * JobのIDを返します。
	 *
	 * @return
	 */
	public long getJobID() {
		// The value comes from the thread that calls this method, not from the job. Called from
		// another thread, it can differ, and the int hash is widened to long.
		return (Thread.currentThread().hashCode());
	}

	/**
	 * job起動時に渡す引数
	 *
	 * @return
	 */
	public HashMap getDataMap() {
		return (this.dataMap);
	}

	/**
	 * スケジュール起動名を返します。
	 *
	 * @return スケジュール起動名
	 */
	public String getName() {
		// A null name, possible through Job(String), is reported as an empty string.
		return ((this.name == null) ? "" : this.name);
	}

}
