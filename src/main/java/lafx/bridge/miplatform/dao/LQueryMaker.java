package lafx.bridge.miplatform.dao;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Set;
import java.util.regex.Pattern;

import laf.application.dao.LDaoConstants;
import laf.core.exception.LException;
import laf.core.exception.LafException;
import laf.foundation.persistent.db.query.LQueryDynamicFactory;
import laf.foundation.persistent.db.query.LQueryFactory;
import laf.foundation.persistent.db.query.LQueryXmlFactory;
import laf.support.collection.LData;

/**
 * LAF Persistent Data Access Layer
 * - <b>Processing the protocol sending to database</b><br>
 *		 1. statement format of sending SQL SQL, Procedure<br>
 *		 2. analyzer several type for optional SQL statement<br>
 *		 3. using the SQL mapper, dynamic SQL, etc...<br>
 */
public class LQueryMaker {

	/** SQL statement to be run with binding parameters */
	private String query = "";
	
	/** The binding parameters (Array form that stores key, type, parameter in order) */
	private LData queryArgument = null;

	/** Binding argument values that will be applied to key */
	private LData parameterData = null;

	/**
	 * Suffix for keys made from an IN list. For example, key ids with three values becomes
	 * ids_lafj_in_0, ids_lafj_in_1 and ids_lafj_in_2.
	 */
	private static final String IN_MARKER = "_lafj_in_";
	
	/**
	 * Parse to execute procedure
	 * 
	 * @param queryName
	 *            String
	 * @param parameterData
	 *            LData
	 */
	protected void resolveProcedure(String queryName, LData parameterData) throws LException {
		this.resolveQuery(queryName, parameterData, true);
	}

	/**
	 * Parse to execute SQL Statement
	 * 
	 * @param queryName
	 *            String
	 * @param parameterData
	 *            LData
	 */
	protected void resolveSQL(String queryName, LData parameterData) throws LException {
		this.resolveQuery(queryName, parameterData, false);
	}

	/**
	 * Analyze the query query text and bind variables, Search entity for storing the
	 * raw query
	 * 
	 * @param queryName
	 *            String      
	 * @param parameterData
	 *            LData
	 * @param isPreparedCall
	 *            boolean
	 */
	private void resolveQuery(String queryName, LData parameterData, boolean isPreparedCall) throws LException {
		// This is kept so that IN expansion in buildBindParameters reads and extends the same
		// LData the caller passed.
		this.parameterData = parameterData;
		// Query type and binding style are both compared case-insensitively.
		String queryType = LDaoConstants.getDaoQueryTypeValue();
		String queryStr = null;
		int stmtEndIndex = -1;

		// Whether or not to use Statement directly
		if (!isStatement(queryName, isPreparedCall)) {
			// Text starting with a SQL keyword is run as given; anything else is a query key
			// looked up by the configured query type.
			if ("XML".equals(queryType.toUpperCase())) {

				// extract a file name and attribute name
				stmtEndIndex = queryName.lastIndexOf('/');
				// XML and DYNAMIC keys need a '/', and the last one splits them: "emp/sql/select"
				// gives file "emp/sql" and attribute "select". A key without '/' makes substring
				// throw.
				String fileName = queryName.substring(0, stmtEndIndex);
				String attrName = queryName.substring(stmtEndIndex + 1);

				// extract 'query string'
				queryStr = LQueryXmlFactory.getInstance().get(fileName, attrName).getSql();

				if (queryStr == null) {
					throw new LafException("LAF_DAO_002", "Does not exist Query String" + "(fileName:" + fileName
							+ ", attributeName:" + attrName + ")");
				}
			} else if ("PLAIN".equals(queryType.toUpperCase())) {

				// extract 'query string'
				queryStr = LQueryFactory.getInstance().get("default", queryName).getSql();

				// PLAIN looks up the whole key in the "default" source.
				if (queryStr == null) {
					throw new LafException("LAF_DAO_002",
							"Does not exist Query String" + "(fileName:" + queryName + ")");
				}
			} else if ("DYNAMIC".equals(queryType.toUpperCase())) {

				// extract a file name and attribute name
				stmtEndIndex = queryName.lastIndexOf('/');
				// This uses the same '/' split as XML. The parameters are passed to the dynamic
				// factory so that the SQL text can depend on their values.
				String fileName = queryName.substring(0, stmtEndIndex);
				String attrName = queryName.substring(stmtEndIndex + 1);

				// extract 'query string'
				queryStr = LQueryDynamicFactory.getInstance().get(fileName, attrName, parameterData).getSql();

				if (queryStr == null) {
					throw new LafException("LAF_DAO_002", "Does not exist Query String" + "(fileName:" + fileName
							+ ", attributeName:" + attrName + ")");
				}

			} else {
				// LAF_DAO_003: Value of '/configuration/laf/auto-dao/query-type' in laf.xml must equals xml(or plain or dynamic)
				throw new LafException("LAF_DAO_003",
						"Value of '/configuration/laf/auto-dao/query-type' in " + "laf.xml must equals xml(or plain or dynamic) : " + queryType);
			}
		} else {
			queryStr = queryName;
		}

		// Apply the Sequence or Bind by processing the query String
		applyBinding(queryStr, parameterData, isPreparedCall);
	}

	/**
     * Parse to execute SQL Statement
     * 
     * @param queryName
     *            String
     * @param parameterData
     *            LData
     */
	public String resolveRawSQL(String queryName, LData parameterData) throws LException {
		// This does the same lookup as resolveQuery but returns the raw text without binding,
		// leaving query, queryArgument and parameterData unchanged.
		String queryType = LDaoConstants.getDaoQueryTypeValue();
		String queryStr = null;
		int stmtEndIndex = -1;

		// Whether or not to use Statement directly
		if (!isStatement(queryName, false)) {
			if ("XML".equals(queryType.toUpperCase())) {

				// extract a file name and attribute name
				stmtEndIndex = queryName.lastIndexOf('/');
				String fileName = queryName.substring(0, stmtEndIndex);
				String attrName = queryName.substring(stmtEndIndex + 1);

				// extract 'query string'
				queryStr = LQueryXmlFactory.getInstance().get(fileName, attrName).getSql();

				if (queryStr == null) {
					throw new LafException("LAF_DAO_002", "Does not exist Query String" + "(fileName:" + fileName
							+ ", attributeName:" + attrName + ")");
				}
			} else if ("PLAIN".equals(queryType.toUpperCase())) {

				// extract 'query string'
				queryStr = LQueryFactory.getInstance().get("default", queryName).getSql();

				if (queryStr == null) {
					throw new LafException("LAF_DAO_002",
							"Does not exist Query String" + "(fileName:" + queryName + ")");
				}
			} else if ("DYNAMIC".equals(queryType.toUpperCase())) {

				// extract a file name and attribute name
				stmtEndIndex = queryName.lastIndexOf('/');
				String fileName = queryName.substring(0, stmtEndIndex);
				String attrName = queryName.substring(stmtEndIndex + 1);

				// extract 'query string'
				queryStr = LQueryDynamicFactory.getInstance().get(fileName, attrName, parameterData).getSql();

				if (queryStr == null) {
					throw new LafException("LAF_DAO_002", "Does not exist Query String" + "(fileName:" + fileName
							+ ", attributeName:" + attrName + ")");
				}

			} else {
				// LAF_DAO_003: Value of '/configuration/laf/auto-dao/query-type' in laf.xml must equals xml(or plain or dynamic)
				throw new LafException("LAF_DAO_003",
						"Value of '/configuration/laf/auto-dao/query-type' in " + "laf.xml must equals xml(or plain or dynamic) : " + queryType);
			}
		} else {
			queryStr = queryName;
		}
		
		return queryStr;		
	}
	
	/**
	 * Apply BindStyle or Sequence style to query
	 * 
	 * @param queryStr
	 *            String
	 * @param parameterData
	 *            LData
	 * @param isPreparedCall
	 *            boolean
	 */
	private void applyBinding(String queryStr, LData parameterData, boolean isPreparedCall) throws LException {
		String queryBindingType = LDaoConstants.getDaoQueryBindingValue();
		// BIND rewrites ${...} markers into ? placeholders; SEQUENCE keeps the text and records
		// only parameter types.
		if ("BIND".equals(queryBindingType.toUpperCase())) {
			// loop to analyze SQL statement
			this.bindSql(queryStr, isPreparedCall);
		} else if ("SEQUENCE".equals(queryBindingType.toUpperCase())) {
			// apply SEQUENCE style(original format remain unchanged)
			this.applySequence(queryStr, parameterData);
		} else {
			// LAF_DAO_004: Value of '/configuration/laf/auto-dao/query-type' in laf.xml must equals sequence(or bind or dynamic)
			throw new LafException("LAF_DAO_004",
					"Value of '/configuration/laf/auto-dao/query-type' in "
							+ "laf.xml must equals sequence(or bind or dynamic) => " + queryBindingType);
		}
	}

	/**
	 * Binding style formatting and store
	 * 
	 * @param queryStr
	 *            String
	 */
	private void bindSql(String queryStr, boolean isPreparedCall) {
		buildBindParameters(queryStr, isPreparedCall);
	}

	/**
	 * Binding style formatting and store
	 * 
	 * @param queryStr
	 *            String
	 */
	private void buildBindParameters(String queryStr, boolean isPreparedCall) {
		// Markers are split on ':' and take the forms ${key}, ${key:x} and ${key:type:param}. Each
		// marker becomes ? and adds one entry, at the same index, to the parallel key, type and
		// param lists, which therefore follow placeholder order.
		StringBuffer queryInfo = new StringBuffer(queryStr);

		// Binding Value
		this.queryArgument = new LData();
		LinkedList key = new LinkedList();
		LinkedList type = new LinkedList();
		LinkedList param = new LinkedList();
		queryArgument.set("key", key);
		queryArgument.set("type", type);
		queryArgument.set("param", param);

		int idx = 0;
		int strLength = queryInfo.length();
		while (true) {
			String replaceStr = "?";
			int startIndex = queryInfo.indexOf("${", idx);
			int tarStartIdx = startIndex;
			int tarEndIdx = queryInfo.indexOf("}", startIndex);

			if (idx >= strLength || startIndex == -1) {
				break;
			}

			String marker = queryInfo.substring(startIndex, tarEndIdx + 1);
			String[] params = marker.split(":");

			// list for binding values
			LinkedList keylist = null;
			LinkedList typelist = null;
			LinkedList paramlist = null;

			// store in order if different method execution for storing argument
			if (params.length == 3) {
				keylist = (LinkedList) queryArgument.get("key");
				typelist = (LinkedList) queryArgument.get("type");
				paramlist = (LinkedList) queryArgument.get("param");
				int lastIdx = params[0].length();
				// "${ids:STRING:IN}" gives key ids, type STRING and param IN.
				String argKey = params[0].substring(2, lastIdx);
				String argType = params[1].substring(0);
				lastIdx = params[2].length();
				String argparam = params[2].substring(0, lastIdx - 1);

				if ("IN".equals(argparam.toUpperCase())) {
					// IN needs an ArrayList under the key, and each element becomes its own bind
					// key and placeholder.
					ArrayList inKeyList = (ArrayList) this.parameterData.get(argKey);
					// A missing or empty list keeps its one ?, bound to NULL, so it matches no row.
					if (inKeyList == null || inKeyList.isEmpty()) {
						inKeyList = new ArrayList();
						inKeyList.add(null);
					}

					for (int i = 0; i < inKeyList.size(); i++) {
						keylist.add(argKey + IN_MARKER + i);
						typelist.add(argType.toUpperCase());
						paramlist.add(argparam.toUpperCase());
						// The element is written into the caller's LData under the suffixed key so
						// that binding finds it.
						this.parameterData.set(argKey + IN_MARKER + i, inKeyList.get(i));
						// Three elements give "? , ?  , ? " in place of the marker.
						replaceStr = (i == 0) ? replaceStr : replaceStr + " , " + "? ";
					}
				} else {
					keylist.add(argKey);
					typelist.add(argType.toUpperCase());
					paramlist.add(argparam.toUpperCase());
				}
			} else if (isPreparedCall && params.length == 2) {
				keylist = (LinkedList) queryArgument.get("key");
				typelist = (LinkedList) queryArgument.get("type");
				paramlist = (LinkedList) queryArgument.get("param");
				int splitIdx = params[0].length();
				String argKey = params[0].substring(2, splitIdx);
				splitIdx = params[1].length();
				// "${res:OUTPARAM}" gives key res, type VARCHAR and param OUTPARAM.
				String outParam = params[1].substring(0, splitIdx - 1);

				keylist.add(argKey);
				if("INPARAM".equals(outParam.toUpperCase())){
					typelist.add("STRING");
					paramlist.add(outParam.toUpperCase());
				} else if ("OUTPARAM".equals(outParam.toUpperCase()) || "INOUTPARAM".equals(outParam.toUpperCase())){
					typelist.add("VARCHAR");
					paramlist.add(outParam.toUpperCase());
				} else {
					// For compatibility
					typelist.add(outParam.toUpperCase());
					// Any other second part is taken as the type of an input parameter.
					paramlist.add("INPARAM");
				}
			} else if (!isPreparedCall && params.length == 2) {
				keylist = (LinkedList) queryArgument.get("key");
				typelist = (LinkedList) queryArgument.get("type");
				paramlist = (LinkedList) queryArgument.get("param");
				int lastIdx = params[0].length();
				String argKey = params[0].substring(2, lastIdx);
				lastIdx = params[1].length();
				// "${age:INTEGER}" gives key age, type INTEGER and an empty param. "${ids:IN}"
				// expands like the three-part IN form but is typed STRING.
				String argparam = params[1].substring(0, lastIdx - 1);
				if ("IN".equals(argparam.toUpperCase())) {
					ArrayList inKeyList = (ArrayList) this.parameterData.get(argKey);
					// A missing or empty list keeps its one ?, bound to NULL, so it matches no row.
					if (inKeyList == null || inKeyList.isEmpty()) {
						inKeyList = new ArrayList();
						inKeyList.add(null);
					}

					for (int i = 0; i < inKeyList.size(); i++) {
						keylist.add(argKey + IN_MARKER + i);
						typelist.add("STRING");
						paramlist.add(argparam.toUpperCase());
						this.parameterData.set(argKey + IN_MARKER + i, inKeyList.get(i));
						replaceStr = (i == 0) ? replaceStr : replaceStr + " , " + "? ";
					}
				} else {
					keylist.add(argKey);
					typelist.add(argparam.toUpperCase());
					paramlist.add("");
				}
			} else if (!isPreparedCall && params.length == 1) {
				keylist = (LinkedList) queryArgument.get("key");
				typelist = (LinkedList) queryArgument.get("type");
				paramlist = (LinkedList) queryArgument.get("param");
				int lastIdx = params[0].length();
				// "${name}" gives key name. It is bound as STRING here and as VARCHAR INPARAM for
				// a prepared call.
				String argKey = params[0].substring(2, lastIdx - 1);
				keylist.add(argKey);
				typelist.add("STRING");
				paramlist.add("");
			} else if (isPreparedCall && params.length == 1) {
				keylist = (LinkedList) queryArgument.get("key");
				typelist = (LinkedList) queryArgument.get("type");
				paramlist = (LinkedList) queryArgument.get("param");
				int lastIdx = params[0].length();
				String argKey = params[0].substring(2, lastIdx - 1);
				keylist.add(argKey);
				typelist.add("VARCHAR");
				paramlist.add("INPARAM");
			}
			queryInfo.replace(tarStartIdx, tarEndIdx + 1, replaceStr);
			// Scanning resumes at the last replacement; "?" contains no "${", so the same spot is
			// never matched twice.
			idx = startIndex;
			strLength = queryInfo.length();
		}
		// setting updated query String(using binding ?)
		this.query = queryInfo.toString();
	}

	/**
	 * Apply Sequence type to query string and save the original format as it is
	 * 
	 * @param queryStr
	 *            String
	 * @param parameterData
	 *            LData
	 */
	private void applySequence(String queryStr, LData parameterData) {
		// set the arguments
		this.queryArgument = new LData();
		Set argumentSet = parameterData.keySet();
		Object[] args = null;
		args = argumentSet.toArray(new String[argumentSet.size()]);
		int size = args.length;
		// loop
		for (int i = 0; i < size; i++) {
			// Each value must be non-null. The simple class name is stored, so a java.lang.String
			// records "String".
			String parameterTypeString = parameterData.get(args[i].toString()).getClass().toString();
			parameterTypeString = parameterTypeString.substring(parameterTypeString.lastIndexOf(".") + 1);
			this.queryArgument.set(args[i].toString(), parameterTypeString);
		}
		// set query String
		this.query = queryStr;
	}

	/**
	 * Compare with regular expression by determining whether or not the query's
	 * command at head
	 * 
	 * @param query
	 *            String
	 * @return boolean
	 */
	private boolean isStatement(String query, boolean isPreparedCall) {
		// Matching happens after upper-casing and trimming, and the keyword must be followed by
		// whitespace. So "select * from t" is SQL, while "emp/selectList" is a key.
		String regExp = "^(INSERT|SELECT|UPDATE|DELETE|CREATE|UPDATE|WITH|CALL|EXECUTE)\\s+.*$";
		String trgtQuery = query.toUpperCase().trim();
				
		return Pattern.compile(regExp, Pattern.DOTALL).matcher(trgtQuery).matches();
	}

	/***********************************************************
	 * getter method
	 ***********************************************************/
	/**
	 *
	 * @return String
	 */
	public String getQuery() {
		return query;
	}

	/**
	 * 
	 * @return LData
	 */
	public LData getQueryArgument() {
		// In BIND style this holds the key, type and param lists; in SEQUENCE style it maps each
		// parameter key to a type name.
		return queryArgument;
	}
}
