/*
 * Holds the type names, stored-procedure result kinds, parameter direction labels and
 * query-argument keys used by the auto DAO code, and reads auto DAO settings from the
 * LConfiguration singleton. Each reader looks its value up again on every call, so no setting is
 * cached in this class. The string readers trim what they get, and the boolean and typed readers
 * pass a default to the lookup.
 */
package laf.application.dao;

import laf.core.config.LConfiguration;
import laf.core.exception.LException;

public class LDaoConstants {
	private static String queryTypeKey = "/configuration/laf/auto-dao/query-type";

	private static String queryBindingKey = "/configuration/laf/auto-dao/query-binding";

	private static String nonTransactionKey = "/configuration/laf/auto-dao/non-transaction";

	/**
	 * Passed as the default to getString in getCstmtTypeValue.
	 */
	private static String defaultCstmtType = "standard";

	/**
	 * LAbstractAutoDao registers a mapper under each of these type-name values, so they act as
	 * keys into its mapper table.
	 */
	public static final String BOOLEAN_TYPE = "BOOLEAN";
	public static final String BYTE_TYPE = "BYTE";
	public static final String DOUBLE_TYPE = "DOUBLE";
	public static final String FLOAT_TYPE = "FLOAT";
	public static final String INTEGER_TYPE = "INTEGER";
	public static final String LONG_TYPE = "LONG";
	public static final String SHORT_TYPE = "SHORT";
	public static final String STRING_TYPE = "STRING";
	public static final String BIGDECIMAL_TYPE = "BIGDECIMAL";
	public static final String BLOB_TYPE = "BLOB";
	public static final String CLOB_TYPE = "CLOB";
	public static final String TIME_TYPE = "TIME";
	public static final String TIMESTAMP_TYPE = "TIMESTAMP";
	public static final String DATE_TYPE = "DATE";
	public static final String ORACLE_CURSOR_TYPE = "ORACLECURSOR";

	public static final String SINGLE_RESULTSET = "STORED_PROCEDURE_SINGLE_RESULTSET";

	public static final String SINGLE_UPDATE_COUNT = "STORED_PROCEDURE_UPDATE_COUNT";

	public static final String MULTIPLE_RESULTSETS = "STORED_PROCEDURE_MULTIPLE_RESULTSETS";

	public static final String MULTIPLE_UPDATE_COUNTS = "STORED_PROCEDURE_MULTIPLE_UPDATE_COUNTS";

	public static final String KEY_OF_QUERY_ARGUMENT_KEY = "key";

	public static final String KEY_OF_QUERY_ARGUMENT_TYPE = "type";

	public static final String KEY_OF_QUERY_ARGUMENT_PARAM = "param";

	public static final String PROCEDURE_IN_PARAMTER = "INPARAM";

	public static final String PROCEDURE_OUT_PARAMTER = "OUTPARAM";

	public static final String PROCEDURE_INOUT_PARAMTER = "INOUTPARAM";

	/**
	 * The same string as STRING_TYPE, so the default type resolves to the String mapper.
	 */
	public static final String DEFAULT_TYPE = STRING_TYPE;

	/**
	 * "VARCHAR" is also registered in the LAbstractAutoDao mapper table, where it maps to a
	 * StringMapper.
	 */
	public static final String DEFAULT_PROCEDURE_TYPE = "VARCHAR";

	public static final String DEFAULT_RESULT_DATASET_NAME = "OUTPUT";

	/**
	 * Shared by the query-type and query-binding readers; whitespace around the configured value
	 * is stripped before it is returned.
	 */
	private static String getTrimmedValue(String targetKey) throws LException {
		return LConfiguration.getInstance().get(targetKey).trim();
	}

	public static String getDaoQueryTypeValue() throws LException {
		return getTrimmedValue(queryTypeKey);
	}

	public static String getDaoQueryBindingValue() throws LException {
		return getTrimmedValue(queryBindingKey);
	}

	/**
	 * Passes false as the default. LAbstractAutoDao.isNonTransaction falls back to this value
	 * until setNonTransaction has been called on the instance.
	 */
	public static boolean getNonTransactionValue() throws LException {
		return LConfiguration.getInstance().getBoolean(nonTransactionKey, false);
	}

	public static String getCstmtTypeValue(String key) throws LException {
		return LConfiguration.getInstance().getString(key, defaultCstmtType);
	}

	/**
	 * Like getCstmtTypeValue, but the caller chooses both the key and the default.
	 */
	public static String getConfTypeValue(String key, String defaultValue) throws LException {
		return LConfiguration.getInstance().getString(key, defaultValue);
	}
}
