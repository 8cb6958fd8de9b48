/*
 * Builds SQL text from statement definitions kept in XML files under a configured directory,
 * filling optional fragments according to request parameters. The single shared instance resolves
 * the file path and parses the whole file into one flat map the first time one of its statements
 * is missing from the map. makeQuery then walks the statement's fragments in index order and hands
 * each to appendQuery or replaceQuery, which test the fragment's condition and splice its text at
 * {id} markers in the base SQL. Every read and write of the map in get and the reset methods
 * happens inside synchronized(this). Because the instance observes the configuration, any
 * configuration change empties the map so files are parsed again.
 */
package laf.foundation.persistent.db.query;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import laf.core.config.LConfiguration;
import laf.core.config.LConfigurationException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.support.collection.LData;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 동적 쿼리를 생성한다.
 * 인스턴스는 LQueryDynamicFactory.getInstance()를 통해 얻는다.
 */
public class LQueryDynamicFactory implements Observer {
	/**
	 * Flat cache shared by all methods. Keys are "file--statement" for the base SQL, plus the
	 * suffixes "--count", "--typeN", "--valueN", "--whereN", "--conditionN" and "--idN" for each
	 * fragment. One extra "autoDao" entry holds the configuration flag that decides how
	 * placeholders are filled.
	 */
	private LinkedHashMap queries = null;
	/**
	 * Configuration path of the directory that XML paths are resolved against; without it get and
	 * reset(String, String) throw LAF_QRY_005.
	 */
	private static final String DIRECTORY_KEY = "/configuration/laf/dynamic-query/directory";
	/**
	 * Joins file path, statement name and suffix into cache keys, e.g.
	 * "/sql/user.xml--findUser--count".
	 */
	private static final String KEY_SEPARATOR = "--";
	private static final String STATEMENT_TAG = "statement";
	/**
	 * Configuration path of the flag copied into the "autoDao" entry. "false" inlines every
	 * placeholder; any other value, including the default "true", inlines only ${key:not}
	 * placeholders.
	 */
	private static final String AUTO_DAO_KEY = "/configuration/laf/dynamic-query/auto-dao";
	/**
	 * Created eagerly, so the constructor's observer registration runs once, when the class is
	 * initialised.
	 */
	private static final LQueryDynamicFactory INSTANCE = new LQueryDynamicFactory();

	private LQueryDynamicFactory() {
		queries = new LinkedHashMap();

		try {
			// Registers for configuration changes so update can drop the cache. If registration
			// fails, the error is only logged and the cache is then never cleared by configuration
			// changes.
			LConfiguration.getInstance().addObserver(this);
		} catch(LConfigurationException e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "LQueryDynamicFactory()", "LDynamicQuery-initialize Error : " + e));
			e.printStackTrace(LLog.lafj);
		}
	}

	public static LQueryDynamicFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Uses the file "query" in the configured directory and passes null as the parameter data.
	 */
	public LQuery get(String statementName) throws LQueryException {
		return get("query", statementName, null);
	}

	/**
	 * Uses the given file and passes null as the parameter data.
	 */
	public LQuery get(String fileName, String statementName) throws LQueryException {
		return get(fileName, statementName, null);
	}

	/**
	 * Uses the file "query" with the given parameters.
	 */
	public LQuery get(String statementName, LData paramData) throws LQueryException {
		return get("query", statementName, paramData);
	}

	/**
	 * Resolves the file path, loads the file if this statement has no base entry yet, then
	 * assembles the query. Configuration read failures become LAF_QRY_002.
	 */
	public LQuery get(String xmlPath, String statementName, LData paramData) throws LQueryException {
		try {
			LConfiguration config = LConfiguration.getInstance();
			String directory = config.getString(DIRECTORY_KEY, null);
			// Read on every call but stored only on a cache miss, so the map keeps the value
			// written at the most recent miss.
			String autoDao = config.getString(AUTO_DAO_KEY, "true");

			// directory가 없으면 xml 파일을 찾을수가 없으니 예외처리
			if(directory == null) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "get(String fileName, String statementName, LData paramData)", "LAF_QRY_005",
						"Can't find LQuery xml File directory information from configuration file."));
				throw new LQueryException("LAF_QRY_005", "Can't find LQuery xml File directory information from configuration file.");
			}

			// Joins with one slash where possible: "/sql/" with "/user" and "/sql" with "user"
			// both give "/sql/user.xml". When only one side has a slash, the two are concatenated
			// as they are.
			String fileName = "";

			//파라메터로 넘어오는 파라미터 dir/query 에서 .xml은 붙인다.
			if(directory.endsWith("/") && xmlPath.startsWith("/"))
				fileName = directory + xmlPath.substring(1);
			else if(!directory.endsWith("/") && !xmlPath.startsWith("/"))
				fileName = directory + "/" + xmlPath;
			else
				fileName = directory + xmlPath;

			// Adds the extension only when it is absent, so "user" and "user.xml" share one file
			// and one set of keys.
			if(!fileName.endsWith(".xml")) {
				fileName = fileName + ".xml";
			}

			// 캐시를 읽고 쓰는 동안 다른 get이나 reset이 끼어들지 않게 한다.
			synchronized(this) {
				//동일한 키에 값이 없달경우에만 저장한다.
				if(!queries.containsKey(fileName + KEY_SEPARATOR + statementName)) {
					// The whole file is parsed on a miss, so other statements of that file hit
					// afterwards. A name that is not in the file misses on every call, reparses
					// the file and then fails in makeQuery with LAF_QRY_015.
					queries.put("autoDao", autoDao);
					// Overwrites the keys of this file; fragment entries beyond the new count may
					// remain, but makeQuery never reads past count.
					setQueriesXMLParser(fileName);
				}

				// Stays inside the lock because makeQuery and its helpers read the shared map,
				// including the "autoDao" entry.
				return makeQuery(fileName + KEY_SEPARATOR + statementName, paramData);
			}

		} catch(LConfigurationException e) {
			throw new LQueryException("LAF_QRY_002", "Can't load Configuration Info.", e);
		}
	}

	/**
	 * 쿼리 리턴
	 * @param statement
	 * @return LQuery
	 * @throws LQueryException
	 */
	private LQuery makeQuery(String statement, LData paramData) throws LQueryException {
		// Declared before the try so both catch blocks can log which fragment failed.
		String type = null;
		String condition = null;
		String id = null;
		String value = null;

		try {
			// A missing count entry means the parsed file had no statement with this name.
			if(queries.get(statement + KEY_SEPARATOR + "count") == null) {
				throw new LQueryException("LAF_QRY_015", "Statement name does not exist : Statement name is " + statement);
			}
		} catch(LQueryException e) {
			throw e;
		}
		// Statement를 조립하는 루틴
		try {
			String returnQuery = (String) queries.get(statement);
			int count = 0;
			// The count is stored as a string. An empty one leaves zero fragments, and the base
			// SQL is returned unchanged.
			if(!"".equals((String) queries.get(statement + KEY_SEPARATOR + "count"))) {
				count = Integer.parseInt((String) queries.get(statement + KEY_SEPARATOR + "count"));
			}

			// Working record passed to the helpers: "query" is the SQL being built, "afterWhere"
			// says a WHERE may still be added, and "tempValue", "id", "value" and "where" carry
			// the current fragment.
			LData tempQueryVo = new LData();
			tempQueryVo.set("query", returnQuery);

			// True means the next append fragment with where="true" whose condition holds must
			// open a WHERE clause.
			tempQueryVo.setBoolean("afterWhere", true);
			// Indices cover all append nodes of the statement first, then all replace nodes, each
			// list in document order. Consecutive indices with the same id form one group sharing
			// a marker.
			for(int i = 0; i < count; i++) {
				type = (String) queries.get(statement + KEY_SEPARATOR + "type" + i);
				condition = (String) queries.get(statement + KEY_SEPARATOR + "condition" + i);
				id = (String) queries.get(statement + KEY_SEPARATOR + "id" + i);
				value = (String) queries.get(statement + KEY_SEPARATOR + "value" + i);

				tempQueryVo.setString("tempValue", condition);
				tempQueryVo.setString("id", id);
				tempQueryVo.setString("value", value);

				// For an append, the marker is put back after each insert so later fragments of
				// the group go after it; the marker is stripped once the group ends.
				if(type.equals("append")) {
					tempQueryVo.set("where", queries.get(statement + KEY_SEPARATOR + "where" + i));
					appendQuery(tempQueryVo, paramData);
					// When this fragment starts a new id right after an append group, strip that
					// group's marker and allow a fresh WHERE.
					if(i > 0 && !queries.get(statement + KEY_SEPARATOR + "id" + i).equals(queries.get(statement + KEY_SEPARATOR + "id" + (i - 1))) && queries.get(statement + KEY_SEPARATOR + "type" + (i - 1)).equals("append")) {
						String tempQuery = tempQueryVo.getString("query").replaceAll("\\{\\" + queries.get(statement + KEY_SEPARATOR + "id" + (i - 1)) + "\\}", "");
						tempQueryVo.setBoolean("afterWhere", true);
						tempQueryVo.setString("query", tempQuery);
					}
					// On the last fragment, or when the next fragment has another id, the group is
					// finished: strip its marker and reset afterWhere. Example with id "#w",
					// where="true" and both conditions holding: "... {#w}" becomes "... WHERE A =
					// 1 {#w}", then "... WHERE A = 1 and B = 2 {#w}", and finally the marker is
					// removed.
					if((i + 1) == count || ((i + 1) < count && !queries.get(statement + KEY_SEPARATOR + "id" + i).equals(queries.get(statement + KEY_SEPARATOR + "id" + (i + 1))))) {
						String tempQuery = tempQueryVo.getString("query").replaceAll("\\{\\" + queries.get(statement + KEY_SEPARATOR + "id" + i) + "\\}", "");
						tempQueryVo.setBoolean("afterWhere", true);
						tempQueryVo.setString("query", tempQuery);
					}
				} else if(type.equals("replace")) {
					// replaceQuery rewrites the text between the last {id} and {/id}. If no
					// condition of the group held, the default text between the markers survives
					// and only the markers are stripped.
					replaceQuery(tempQueryVo, paramData);
					// Same group boundary rule as for append, but both the opening and the closing
					// marker of the previous replace group are stripped.
					if(i > 0 && !queries.get(statement + KEY_SEPARATOR + "id" + i).equals(queries.get(statement + KEY_SEPARATOR + "id" + (i - 1))) && queries.get(statement + KEY_SEPARATOR + "type" + (i - 1)).equals("replace")) {
						String tempQuery = tempQueryVo.getString("query").replaceAll("\\{\\" + queries.get(statement + KEY_SEPARATOR + "id" + (i - 1)) + "\\}", "");
						tempQuery = tempQuery.replaceAll("\\{\\/\\" + queries.get(statement + KEY_SEPARATOR + "id" + (i - 1)) + "\\}", "");
						tempQueryVo.setString("query", tempQuery);
					}
					// Last fragment of this replace group: strip both of its markers.
					if((i + 1) == count || ((i + 1) < count && !queries.get(statement + KEY_SEPARATOR + "id" + i).equals(queries.get(statement + KEY_SEPARATOR + "id" + (i + 1))))) {

						String tempQuery = tempQueryVo.getString("query").replaceAll("\\{\\" + queries.get(statement + KEY_SEPARATOR + "id" + i) + "\\}", "");
						tempQuery = tempQuery.replaceAll("\\{\\/\\" + queries.get(statement + KEY_SEPARATOR + "id" + i) + "\\}", "");
						tempQueryVo.setString("query", tempQuery);
					}
				}
			}

			return new LQuery(tempQueryVo.getString("query"));
		} catch(LQueryException e) {
			// Helper failures already carry their own code; only the fragment details are added to
			// the log before rethrowing.
			LLog.lafj.println("Statement[" + statement + "] type = " + type + ", condition = " + condition + ", id = " + id + ", value = " + value);
			throw e;
		} catch(Exception e) {
			// Any other failure, such as a non-numeric count or a missing type entry, becomes
			// LAF_QRY_009.
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "makeQuery(String statement, LData paramData)", "LAF_QRY_009", "Can't make a query : " + e.toString() + "\nStatement[" + statement + "] type = " + type + ", condition = " + condition + ", id = " + id + ", value = " + value + " : " + e));
			throw new LQueryException("LAF_QRY_009", "Can't make a query : " + e.toString() + "\nStatement[" + statement + "] type = " + type + ", condition = " + condition + ", id = " + id + ", value = " + value, e);
		}
	}

	/**
	 * 쿼리 replace
	 */
	private void replaceQuery(LData tempQueryVo, LData paramData) throws LQueryException {
		// Declared before the try so the error message can show the query as it stood.
		String queryString = null;
		String tempQueryString = null;
		String valueString = null;
		String idString = null;

		try {
			//조건을 수행한다.
			LDynamicCondition dynamicCondition = new LDynamicCondition(tempQueryVo.getString("tempValue"), paramData);
			// The fragment's condition is evaluated against paramData. The fragment text is
			// spliced in only when the result is true; otherwise the query is left untouched.
			boolean conditionResult = dynamicCondition.stethoscope();
			queryString = tempQueryVo.getString("query");
			idString = tempQueryVo.getString("id");
			valueString = tempQueryVo.getString("value");
			if(conditionResult) {

				// With autoDao "false", every placeholder is inlined. The types number, integer
				// and not insert the raw parameter; any other form is wrapped in single quotes
				// with embedded quotes doubled. Example: ${name} with O'Neil gives 'O''Neil', and
				// ${age:number} with 30 gives 30.
				if(((String) queries.get("autoDao")).equals("false")) {
					// Each pass takes the text between the first "${" and the first "}" and
					// replaces every occurrence of that placeholder, so the loop ends once none
					// remain.
					while(valueString.indexOf("${") > -1) {
						//${}를 파싱해서 콜론이 하나 더 있으면 전에 들어온 타입에 따라 캐스팅을 해준다.

						String temp = valueString.substring(valueString.indexOf("${") + 2, valueString.indexOf("}"));
						// Exactly two parts means key and type; anything else uses the whole text
						// as the parameter key.
						String[] tempResult = temp.split(":");

						if(tempResult.length == 2) {
							String tempKey = tempResult[0].substring(0, tempResult[0].length());
							String tempType = tempResult[1].substring(0, tempResult[1].length());

							if(tempType.toLowerCase().equals("number") || tempType.toLowerCase().equals("integer") || tempType.toLowerCase().equals("not")) {
								valueString = valueString.replaceAll("\\$\\{" + temp + "\\}", laf.support.tools.string.LStringUtil.quoteReplacement(paramData.getString(tempKey)));
							} else {
								valueString = valueString.replaceAll("\\$\\{" + temp + "\\}", "'" + laf.support.tools.string.LStringUtil.quoteReplacement(paramData.getString(tempKey)).replace("'", "''") + "'");
							}

						} else {
							valueString = valueString.replaceAll("\\$\\{" + temp + "\\}", "'" + laf.support.tools.string.LStringUtil.quoteReplacement(paramData.getString(temp)).replace("'", "''") + "'");
						}
					}
				} else {
					// Otherwise only ${key:not} placeholders are inlined raw; others stay in the
					// text and the scan moves past them.
					int grepPoint = valueString.indexOf("${", 0);

					while(grepPoint > -1) {
						// The search for "}" starts at the current placeholder, so braces earlier
						// in the text do not cut it short.
						String temp = valueString.substring(valueString.indexOf("${", grepPoint) + 2, valueString.indexOf("}", grepPoint));
						String[] tempResult = temp.split(":");

						if(tempResult.length == 2) {
							String tempKey = tempResult[0].substring(0, tempResult[0].length());
							String tempType = tempResult[1].substring(0, tempResult[1].length());

							if(tempType.toLowerCase().equals("not")) {
								valueString = valueString.replaceAll("\\$\\{" + temp + "\\}", laf.support.tools.string.LStringUtil.quoteReplacement(paramData.getString(tempKey)));
								// The string changed, so the scan restarts from the beginning.
								grepPoint = valueString.indexOf("${");
							} else {
								grepPoint = valueString.indexOf("${", grepPoint + 2);
							}

						} else {
							grepPoint = valueString.indexOf("${", grepPoint + 2);
						}
					}
				}

				String startQuery = "{" + idString + "}";
				String endQuery = "{/" + idString + "}";

				// Keeps everything up to and including the last {id}, adds the fragment text, then
				// resumes at the last {/id}. Example: "SELECT * FROM T {#r}ORDER BY A{/#r}" with
				// value "ORDER BY B" becomes "SELECT * FROM T {#r}ORDER BY B{/#r}". A missing
				// closing marker makes substring throw, which is reported as LAF_QRY_011.
				tempQueryString = queryString.substring(0, queryString.lastIndexOf(startQuery) + startQuery.length());
				tempQueryString += valueString + queryString.substring(queryString.lastIndexOf(endQuery), queryString.length());

				tempQueryVo.set("query", tempQueryString);

			}

		} catch(Exception e) {
			// Every failure here, including one raised while evaluating the condition, is wrapped
			// as LAF_QRY_011.
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "replaceQuery(LData queryInfo, LData paramData)", "LAF_QRY_011", "Can't make a query in replaceQuery().\n[Chagend Query]\n" + queryString + "\n" + e.toString()));
			throw new LQueryException("LAF_QRY_011", "Can't make a query in replaceQuery().\n[Chagend Query]\n" + queryString + "\n" + e.toString(), e);
		}
	}

	/**
	 * 쿼리 append
	 */
	private void appendQuery(LData tempQueryVo, LData paramData) throws LQueryException {
		String queryString = null;
		String valueString = null;
		String idString = null;
		String containsWhere = "";
		try {
			// Holds the fragment's where attribute, which is "false" when the XML omits it.
			containsWhere = tempQueryVo.getString("where");
			String containsWhereReplace = "";
			String containsAndReplace = "";

			//조건을 수행한다.
			LDynamicCondition dynamicCondition = new LDynamicCondition(tempQueryVo.getString("tempValue"), paramData);
			boolean conditionResult = dynamicCondition.stethoscope();
			queryString = tempQueryVo.getString("query");
			idString = tempQueryVo.getString("id");
			valueString = tempQueryVo.getString("value");
			if(conditionResult) {

				//where 속성이 true이고 아직 WHERE가 붙지 않은 경우
				if(containsWhere.toLowerCase().equals("true") && !tempQueryVo.getString("value").equalsIgnoreCase("WHERE") && tempQueryVo.getBoolean("afterWhere")) {
					containsWhereReplace = "WHERE ";
					// Later fragments of this group whose conditions hold take the "and" branch
					// until makeQuery resets the flag at the group boundary.
					tempQueryVo.setBoolean("afterWhere", false);
					if(valueString.toLowerCase().trim().indexOf("and ") == 0) {
						// A leading "and " is swapped for the WHERE. Example: "and A = 1" keeps
						// the text after "and" and its space, giving "WHERE A = 1".
						valueString = containsWhereReplace + valueString.substring(valueString.toLowerCase().indexOf("and") + 4, valueString.length());

					} else {
						valueString = containsWhereReplace + valueString;
					}

				} else if(containsWhere.toLowerCase().equals("true") && !tempQueryVo.getString("value").equalsIgnoreCase("and")) {
					// Once a WHERE is in place, each further where="true" fragment is joined with
					// "and ", unless it already starts with it or is exactly "and". Fragments with
					// where="false" get no prefix.
					containsAndReplace = "and ";
					if(valueString.toLowerCase().trim().indexOf("and ") != 0) valueString = containsAndReplace + valueString;
				}

				// Same placeholder rules as in replaceQuery.
				if(((String) queries.get("autoDao")).equals("false")) {
					while(valueString.indexOf("${") > -1) {
						//${}를 파싱해서 콜론이 하나 더 있으면 전에 들어온 타입에 따라 캐스팅을 해준다.
						String temp = valueString.substring(valueString.indexOf("${") + 2, valueString.indexOf("}"));
						String[] tempResult = temp.split(":");

						if(tempResult.length == 2) {
							String tempKey = tempResult[0].substring(0, tempResult[0].length());
							String tempType = tempResult[1].substring(0, tempResult[1].length());

							if(tempType.toLowerCase().equals("number") || tempType.toLowerCase().equals("integer") || tempType.toLowerCase().equals("not")) {
								valueString = valueString.replaceAll("\\$\\{" + temp + "\\}", laf.support.tools.string.LStringUtil.quoteReplacement(paramData.getString(tempKey)));
							} else {
								valueString = valueString.replaceAll("\\$\\{" + temp + "\\}", "'" + laf.support.tools.string.LStringUtil.quoteReplacement(paramData.getString(tempKey)).replace("'", "''") + "'");
							}

						} else {
							valueString = valueString.replaceAll("\\$\\{" + temp + "\\}", "'" + laf.support.tools.string.LStringUtil.quoteReplacement(paramData.getString(temp)).replace("'", "''") + "'");
						}
					}

					// Puts the text in place of the {id} marker and writes the marker back after
					// it. Example: "... {#w}" with "WHERE A = 1" becomes "... WHERE A = 1 {#w}".
					queryString = queryString.replaceAll("\\{\\" + idString + "\\}", laf.support.tools.string.LStringUtil.quoteReplacement(valueString) + " \\{" + "\\" + idString + "\\}");
				} else {
					int grepPoint = valueString.indexOf("${", 0);

					while(grepPoint > -1) {
						String temp = valueString.substring(valueString.indexOf("${", grepPoint) + 2, valueString.indexOf("}", grepPoint));
						String[] tempResult = temp.split(":");

						if(tempResult.length == 2) {
							String tempKey = tempResult[0].substring(0, tempResult[0].length());
							String tempType = tempResult[1].substring(0, tempResult[1].length());

							if(tempType.toLowerCase().equals("not")) {
								valueString = valueString.replaceAll("\\$\\{" + temp + "\\}", laf.support.tools.string.LStringUtil.quoteReplacement(paramData.getString(tempKey)));
								grepPoint = valueString.indexOf("${");
							} else {
								grepPoint = valueString.indexOf("${", grepPoint + 2);
							}

						} else {
							grepPoint = valueString.indexOf("${", grepPoint + 2);
						}
					}

					queryString = queryString.replaceAll("\\{\\" + idString + "\\}", laf.support.tools.string.LStringUtil.quoteReplacement(valueString) + " \\{" + "\\" + idString + "\\}");
				}
				// Reached only when the condition held; a false condition leaves the query, marker
				// included, unchanged.
				tempQueryVo.set("query", queryString);
			}
		} catch(Exception e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "appendQuery(LData queryInfo, LData paramData)", "LAF_QRY_012", "Can't make a query in appendQuery().\n[Chagend Query]\n" + queryString + "\n" + e.toString()));
			// Every failure here is wrapped as LAF_QRY_012.
			throw new LQueryException("LAF_QRY_012", "Can't make a query in appendQuery().\n[Chagend Query]\n" + queryString + "\n" + e.toString(), e);
		}
	}

	/**
	 * Parses one XML file and stores each statement element's SQL and fragments under keys
	 * prefixed with the resolved file path.
	 */
	private void setQueriesXMLParser(String fileName) throws LQueryException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 외부 엔티티와 외부 DTD는 읽지 않는다.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			Document doc = docBuilder.parse(new File(fileName));

			Element root;
			root = doc.getDocumentElement();

			// Matches statement elements at any depth, in document order.
			NodeList statementList = root.getElementsByTagName(STATEMENT_TAG);
			Element elements;
			Attr attr;
			String attrValue = null;
			String tempValue = "false";
			NodeList appendNodes = null;
			NodeList replaceNodes = null;
			Node node = null;
			Element appendelements = null;
			String whereValue = null;
			String conditionValue = null;
			String idValue = null;
			for(int i = 0; i < statementList.getLength(); i++) {
				elements = (Element) statementList.item(i);
				attr = elements.getAttributeNode("name");

				attrValue = null;
				if(attr != null) {
					attrValue = attr.getValue();
				}

				if(attrValue == null) {
					// A statement without a name throws a bare LQueryException, which the final
					// catch below rewraps as LAF_QRY_010.
					throw new LQueryException();
				}
				// The SQL is the first child's text. If that text is blank, as with whitespace
				// before a CDATA section, the next sibling's value is used instead. A statement
				// with no children throws a NullPointerException, reported as LAF_QRY_008.
				String nodeVal = elements.getFirstChild().getNodeValue();
				if (nodeVal.trim().equals("")) {
					nodeVal = elements.getFirstChild().getNextSibling().getNodeValue();
				}
				queries.put(fileName + KEY_SEPARATOR + attrValue, nodeVal);
				// Both lookups return descendants in document order. The two lists are numbered
				// one after the other, appends first.
				appendNodes = elements.getElementsByTagName("append");
				replaceNodes = elements.getElementsByTagName("replace");
				// Total fragment count as a string. Example: 2 append nodes and 1 replace node
				// give "3", and the replace node gets index 2.
				queries.put(fileName + KEY_SEPARATOR + attrValue + KEY_SEPARATOR + "count", appendNodes.getLength() + replaceNodes.getLength() + "");

				for(int j = 0; j < appendNodes.getLength(); j++) {
					queries.put(fileName + KEY_SEPARATOR + attrValue + KEY_SEPARATOR + "type" + j, "append");
					appendelements = (Element) appendNodes.item(j);
					node = appendelements.getFirstChild();
					// The fragment text is trimmed, and a blank first child falls back to its next
					// sibling, as for the statement body.
					tempValue = node.getNodeValue().trim();
					if (tempValue.equals("")) {
						node = node.getNextSibling();
						tempValue = node.getNodeValue().trim();
					}
					queries.put(fileName + KEY_SEPARATOR + attrValue + KEY_SEPARATOR + "value" + j, tempValue);

					attr = appendelements.getAttributeNode("where");
					if(attr != null) {
						whereValue = attr.getValue();
					} else {
						// A fragment without a where attribute never adds WHERE or "and".
						whereValue = "false";
					}
					queries.put(fileName + KEY_SEPARATOR + attrValue + KEY_SEPARATOR + "where" + j, whereValue);

					attr = appendelements.getAttributeNode("condition");
					// The condition and id attributes are required; a missing one throws a
					// NullPointerException, reported as LAF_QRY_008.
					conditionValue = attr.getValue();
					queries.put(fileName + KEY_SEPARATOR + attrValue + KEY_SEPARATOR + "condition" + j, conditionValue);
					attr = appendelements.getAttributeNode("id");
					idValue = attr.getValue();
					queries.put(fileName + KEY_SEPARATOR + attrValue + KEY_SEPARATOR + "id" + j, idValue);
				}

				// Replace indices continue after the appends, so k starts at the append count and
				// the node is read at k minus that count.
				for(int k = appendNodes.getLength(); k < appendNodes.getLength() + replaceNodes.getLength(); k++) {
					queries.put(fileName + KEY_SEPARATOR + attrValue + KEY_SEPARATOR + "type" + k, "replace");
					appendelements = (Element) replaceNodes.item(k - appendNodes.getLength());
					node = appendelements.getFirstChild();
					tempValue = node.getNodeValue().trim();
					if (tempValue.equals("")) {
						node = node.getNextSibling();
						tempValue = node.getNodeValue().trim();
					}
					queries.put(fileName + KEY_SEPARATOR + attrValue + KEY_SEPARATOR + "value" + k, tempValue);

					attr = appendelements.getAttributeNode("condition");
					conditionValue = attr.getValue();
					queries.put(fileName + KEY_SEPARATOR + attrValue + KEY_SEPARATOR + "condition" + k, conditionValue);

					attr = appendelements.getAttributeNode("id");
					idValue = attr.getValue();
					queries.put(fileName + KEY_SEPARATOR + attrValue + KEY_SEPARATOR + "id" + k, idValue);
				}
			}
		} catch(IOException e) {
			// An unreadable file is reported as LAF_QRY_007. Parse and parser setup errors become
			// LAF_QRY_006, a missing child or attribute becomes LAF_QRY_008, and anything else
			// becomes LAF_QRY_010.
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "setQueriesXMLParser(String xmlFilePath)", "LAF_QRY_007", "Can't load a File(" + fileName + ") : " + e.toString()));
			throw new LQueryException("LAF_QRY_007", "Can't load a File(" + fileName + ") : " + e.toString(), e);
		} catch(SAXException e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "setQueriesXMLParser(String xmlFilePath)", "LAF_QRY_006", "Can't process xml file(" + fileName + ") : " + e.toString()));
			throw new LQueryException("LAF_QRY_006", "Can't process xml file(" + fileName + ") : " + e.toString(), e);
		} catch(ParserConfigurationException e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "setQueriesXMLParser(String xmlFilePath)", "LAF_QRY_006", "Can't process xml file(" + fileName + ") : " + e.toString()));
			throw new LQueryException("LAF_QRY_006", "Can't process xml file(" + fileName + ") : " + e.toString(), e);
		} catch(NullPointerException e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "setQueriesXMLParser(String xmlFilePath)", "LAF_QRY_008", "Check xml file! Element name doesn't match(" + fileName + ") : " + e.toString()));
			throw new LQueryException("LAF_QRY_008", "Check xml file! Element name doesn't match(" + fileName + ") : " + e.toString(), e);
		} catch(Exception e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "setQueriesXMLParser(String xmlFilePath)", "LAF_QRY_010", "Unexpected exception occurs(" + fileName + ") : " + e.toString()));
			throw new LQueryException("LAF_QRY_010", "Unexpected exception occurs(" + fileName + ") : " + e.toString(), e);
		}
	}

	/**
	 * queries 초기화
	 */
	public void update(Observable observable, Object object) {
		// Called when the observed configuration reports a change. It drops every cached file so
		// the next get reparses with current settings.
		reset();
	}

	public void reset() {
		synchronized(this) {
			if(queries != null) {
				// Also removes the "autoDao" entry; get writes it back on its next miss, before
				// makeQuery reads it.
				queries.clear();
			}
		}
	}

	/**
	 * 파일명과 statementName을 이용한 reset
	 * @param xmlPath
	 * @param statementName
	 * @throws Exception
	 */
	public void reset(String xmlPath, String statementName) throws Exception {
		// Resolves the path exactly as get does, so the same xmlPath yields the same cache key.
		// Configuration errors propagate to the caller.
		LConfiguration config = LConfiguration.getInstance();
		String directory = config.getString(DIRECTORY_KEY, null);

		// directory가 없으면 xml 파일을 찾을수가 없으니 예외처리
		if(directory == null) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "setQueriesXMLParser(String xmlFilePath)", "LAF_QRY_005", "Can't find LQuery xml File directory information from configuration file."));
			throw new LQueryException("LAF_QRY_005", "Can't find LQuery xml File directory information from configuration file.");
		}

		String fileName = "";

		//파라메터로 넘어오는 파라미터 dir/query 에서 .xml은 붙인다.
		if(directory.endsWith("/") && xmlPath.startsWith("/"))
			fileName = directory + xmlPath.substring(1);
		else if(!directory.endsWith("/") && !xmlPath.startsWith("/"))
			fileName = directory + "/" + xmlPath;
		else
			fileName = directory + xmlPath;

		if(!fileName.endsWith(".xml")) {
			fileName = fileName + ".xml";
		}

		synchronized(this) {
			if(queries != null) {
				// Only the base entry is removed. That is enough for get's containsKey check to
				// miss, after which the whole file is parsed again and its keys overwritten.
				queries.remove(fileName + KEY_SEPARATOR + statementName);
			}
		}
	}
}
