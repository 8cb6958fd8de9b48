package laf.foundation.persistent.db.query;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import laf.core.config.LConfiguration;
import laf.core.config.LConfigurationException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Loads LQuery statements from XML files, either with a DOM parser or with a
 * regular expression, and caches them by file path and statement name.
 */
public class LQueryXmlFactory implements Observer {

	/**
	 * Singleton INSTANCE
	 */
	private static final LQueryXmlFactory INSTANCE = new LQueryXmlFactory();

	/**
	 * Cached queries, keyed by file path + separator + statement name
	 */
	private Map queries = null;

	/**
	 * Configuration key of the XML query directory
	 */
	private static final String DIRECTORY_KEY =
		"/configuration/laf/xml-query/directory";

	/**
	 * Separator between file path and statement name in cache keys
	 */
	private static final String KEY_SEPARATOR = "--";

	/**
	 * XML statement tag name
	 */
	private static final String STATEMENT_TAG = "statement";

	/**
	 * Configuration key that selects the XML parser instead of the regular expression
	 */
	private static final String USE_XML_PARSER_KEY =
		"/configuration/laf/xml-query/use-xml-parser";

	/**
	 * Pattern matching a named statement element
	 */
	private static String STATEMENT_REGEX =
		"<statement\\s+name\\s*=\\s*\"(\\w+)\"\\s*>"
			+ "(.*?)</statement>";

	/**
	 * DOTALL lets a statement body span lines, and CASE_INSENSITIVE matches the tags in any case.
	 * MULTILINE has no effect, since the pattern has no ^ or $. The lazy (.*?) ends each body at
	 * the first closing tag, so a body can't contain "</statement>".
	 */
	private static Pattern STATEMENT_PATTERN =
		Pattern.compile(
			STATEMENT_REGEX,
			Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

	/**
	 * Copy buffer of 4096 characters.
	 */
	private final int bufferSize = 4 * 1024;

	/**
	 * Creates the factory and registers it as a configuration observer.
	 */
	private LQueryXmlFactory() {
		super();
		this.queries = new HashMap();
		try {
			// Registering makes update clear the cache whenever the configuration changes. On
			// failure the factory still works, but the cache is never cleared by configuration
			// changes.
			LConfiguration.getInstance().addObserver(this);
		} catch (LConfigurationException lce) {
			LLog.lafj.println(
				LLogUtils.toDefaultLogForm(
					this.getClass().getName(),
					"LQueryXmlFactory()",
					"LQueryXmlFactory-initialize Error : " + lce));
			lce.printStackTrace(LLog.lafj);
		}
	}

	/**
	 * Returns the LQuery with the given name from the default "query" file.
	 * 
	 * @param statementName
	 *            statement name
	 * @return LQuery
	 */
	public LQuery get(String statementName) throws LQueryException {
		// With directory "conf" this reads "conf/query.xml".
		return this.get("query", statementName);
	}

	/**
	 * Returns the LQuery with the given name from the given file.
	 * 
	 * @param fileName
	 *            file name relative to the configured directory
	 * @param statementName
	 *            statement name
	 * @return LQuery
	 * @exception LQueryException
	 *                if the configuration or the file can't be loaded
	 */
	public LQuery get(String fileName, String statementName)
		throws LQueryException {

		try {
			LConfiguration configuration = LConfiguration.getInstance();
			// 1. Read the query directory from the configuration
			String defaultDir =
				configuration.getString(DIRECTORY_KEY, null);

			if (defaultDir == null) {
				LLog.lafj.println(
					LLogUtils.toDefaultLogForm(
						this.getClass().getName(),
						"get(String fileName, String statementName)",
						"LAF_QRY_005",
						"Can't find LQuery xml File directory "
							+ "information from configuration file."));
				throw new LQueryException(
					"LAF_QRY_005",
					"Can't find LQuery xml File directory "
						+ "information from configuration file.");
			}

			// Examples: "conf" + "sql" gives "conf/sql", "conf/" + "/sql" gives "conf/sql", and
			// "conf/" + "sql" gives "conf/sql".
			String fullName = "";

			// 2. Join directory and file name with a single slash
			if (defaultDir.endsWith("/") && fileName.startsWith("/")) {
				fullName = defaultDir + fileName.substring(1);
			} else if (
				!defaultDir.endsWith("/") && !fileName.startsWith("/")) {
				fullName = defaultDir + "/" + fileName;
			} else {
				fullName = defaultDir + fileName;
			}

			// 3. Append the .xml extension if missing
			fullName = fullName.endsWith(".xml") ? fullName : fullName + ".xml";

			// The setting is read before the lock, since a configuration change calls reset,
			// which takes the same lock
			boolean useXmlParser = configuration.getBoolean(USE_XML_PARSER_KEY, false);

			// Check, load and read under one lock, so a concurrent get or reset can't interleave
			synchronized (this) {
				// 4. Load the file if the statement is not cached yet
				if (!this.queries.containsKey(
					fullName + KEY_SEPARATOR + statementName)) {

					// 5. Choose the loading method
					if (useXmlParser) {
						// 6-1. XML parser
						this.parseWithDom(fullName);
					} else {
						// 6-2. Regular expression
						this.parseWithRegex(fullName);
					}
				}
				// 7. Return the cached statement (an unknown name gives an LQuery without SQL)
				LQuery query = (LQuery) this.queries.get(
					fullName + KEY_SEPARATOR + statementName);
				return query != null ? query : new LQuery(null);
			}

		} catch (LConfigurationException e) {
			// Configuration failures surface as LAF_QRY_002 with the cause attached.
			throw new LQueryException(
				"LAF_QRY_002",
				"Can't load Configuration Info.",
				e);
		}

	}

	/**
	 * Loads all statements of the file with a DOM parser.
	 * 
	 * @param xmlFilePath
	 * @throws LQueryException
	 */
	private void parseWithDom(String xmlFilePath) throws LQueryException {
		try {
			// Initialize DOM Parser
			DocumentBuilderFactory dbf =
				DocumentBuilderFactory.newInstance();
			// External entities and the external DTD are turned off, so parsing reads only the
			// given file. A parser that rejects one of these features throws
			// ParserConfigurationException, reported as LAF_QRY_006.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder parser = dbf.newDocumentBuilder();
			Document query = parser.parse(new File(xmlFilePath));

			Element elementRoot = query.getDocumentElement();
			// Matches statement elements at any depth, in document order.
			NodeList nodeList =
				elementRoot.getElementsByTagName(STATEMENT_TAG);

			for (int counter = 0; counter < nodeList.getLength();
				counter++) {
				Element element = (Element) nodeList.item(counter);
				Attr attr = element.getAttributeNode("name");
				String statementName = null;

				if (attr != null) {
					statementName = attr.getValue();
				}

				// Statements before the nameless one stay cached, because each is stored as it is
				// read.
				if (statementName == null) {
					// statement without a 'name' attribute
					throw new LQueryException();
				}

				// Skip a leading whitespace-only node (e.g. before a CDATA section)
				String statement = element.getFirstChild().getNodeValue();
				// When the first child is whitespace-only, the following sibling, such as a CDATA
				// section, holds the text.
				if (statement.trim().equals("")) {
					statement =
						element
							.getFirstChild()
							.getNextSibling()
							.getNodeValue();
				}

				synchronized (this) {
					// A repeated name in one file keeps the last statement.
					this.queries.put(
						xmlFilePath + KEY_SEPARATOR + statementName,
						new LQuery(statement));
				}
			}
		} catch (IOException ioe) {
			LLog.lafj.println(
				LLogUtils.toDefaultLogForm(
					this.getClass().getName(),
					"setQueriesXMLParser(String xmlFilePath)",
					"LAF_QRY_007",
					"Can't load a File : " + ioe));
			throw new LQueryException(
				"LAF_QRY_007",
				"Can't load a File",
				ioe);
		} catch (SAXException se) {
			LLog.lafj.println(
				LLogUtils.toDefaultLogForm(
					this.getClass().getName(),
					"setQueriesXMLParser(String xmlFilePath)",
					"LAF_QRY_006",
					"Can't process xml file : " + se));
			throw new LQueryException(
				"LAF_QRY_006",
				"Can't process xml file",
				se);
		} catch (ParserConfigurationException | NullPointerException pce) {
			LLog.lafj.println(
				LLogUtils.toDefaultLogForm(
					this.getClass().getName(),
					"setQueriesXMLParser(String xmlFilePath)",
					"LAF_QRY_006",
					"Can't process xml file : " + pce));
			throw new LQueryException(
				"LAF_QRY_006",
				"Can't process xml file",
				pce);
		}
	}

	/**
	 * InputStreamReader without a charset decodes with the platform default encoding.
	 */
	private String readFileToString(String xmlFilePath) throws IOException {
		InputStream is = new FileInputStream(xmlFilePath);
		Reader reader = new InputStreamReader(is);

		try {
			Writer writer = new StringWriter();
			this.copy(reader, writer);
			return writer.toString();

		} finally {
			// Close failures are only logged, so they never replace the result or an exception
			// from the copy.
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception ie) {
				LLog.lafj.println(
					LLogUtils.toDefaultLogForm(
						this.getClass().getName(),
						"readFileToString( String file )",
						"Exception occurred while InputStreamReader close : " + ie));
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception ie) {
				LLog.lafj.println(
					LLogUtils.toDefaultLogForm(
						this.getClass().getName(),
						"readFileToString( String file )",
						"Exception occurred while InputStream close : " + ie));
			}
		}
	}

	/**
	 * Copies all characters from the reader to the writer.
	 *
	 * @param reader Reader to read data from
	 * @param writer Writer to write into
	 * @return Number of read characters
	 * @exception IOException IO problem
	 */
	public int copy(Reader reader, Writer writer) throws IOException {

		final int EOF = -1;
		char[] buffer = new char[bufferSize];
		int count = 0;
		int read = 0;

		// read returns -1 only at end of stream; the count is the total number of characters
		// copied.
		while (EOF != (read = reader.read(buffer))) {
			writer.write(buffer, 0, read);
			count += read;
		}
		return count;
	}	
	
	/**
	 * Loads all statements of the file with a regular expression.
	 * 
	 * @param xmlFilePath
	 * @throws LQueryException
	 */
	private void parseWithRegex(String xmlFilePath) throws LQueryException {

		try {
			String xml = this.readFileToString(xmlFilePath);
			// Only elements whose single attribute is name="word" are found; others are skipped
			// without error. A body is kept as raw text, so CDATA markers and entity references
			// stay in the query text.
			Matcher m = STATEMENT_PATTERN.matcher(xml);

			while (m.find()) {
				String statementName = m.group(1);
				String statement = m.group(2);

				synchronized (this) {
					this.queries.put(
						xmlFilePath + KEY_SEPARATOR + statementName,
						new LQuery(statement));
				}
			}

		} catch (IOException ioe) {
			LLog.lafj.println(
				LLogUtils.toDefaultLogForm(
					this.getClass().getName(),
					"setQueriesRegExp(String xmlFilePath)",
					"LAF_QRY_007",
					"Can't load a File : " + ioe));
			throw new LQueryException(
				"LAF_QRY_007",
				"Can't load a File",
				ioe);
		}
	}

	/**
	 * Returns the singleton instance.
	 * 
	 * @return the singleton INSTANCE
	 */
	public static LQueryXmlFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Clears all cached queries.
	 */
	public void reset() {
		synchronized (this) {
			if (this.queries != null) {
				this.queries.clear();
			}
		}

	}

	/**
	 * Removes a single cached query so that it is reloaded on the next access.
	 * 
	 * @param fileName
	 *            file name relative to the configured directory
	 * @param statementName
	 *            statement name
	 * @exception Exception
	 */
	public void reset(String fileName, String statementName) throws Exception {
		
		// The key must be built exactly as in get(String, String), or the remove misses the cached
		// entry.
		String defaultDir =
			LConfiguration.getInstance().getString(DIRECTORY_KEY, null);

		if (defaultDir == null) {
			LLog.lafj.println(
				LLogUtils.toDefaultLogForm(
					this.getClass().getName(),
					"reset(String fileName, String statementName)",
					"LAF_QRY_005",
					"Can't find LQuery xml File directory "
						+ "information from configuration file."));
			throw new LQueryException(
				"LAF_QRY_005",
				"Can't find LQuery xml File directory "
					+ "information from configuration file.");
		}

		String fullName = "";

		// Join directory and file name with a single slash
		if (defaultDir.endsWith("/") && fileName.startsWith("/")) {
			fullName = defaultDir + fileName.substring(1);
		} else if (!defaultDir.endsWith("/") && !fileName.startsWith("/")) {
			fullName = defaultDir + "/" + fileName;
		} else {
			fullName = defaultDir + fileName;
		}

		// Append the .xml extension if missing
		fullName = fullName.endsWith(".xml") ? fullName : fullName + ".xml";

		synchronized (this) {
			if (this.queries != null) {
				this.queries.remove(fullName + KEY_SEPARATOR + statementName);
			}
		}

	}

	/**
	 * Clears the cache when the configuration changes.
	 */
	public void update(Observable o, Object arg) {
		// Any configuration change, whatever the key, drops every cached statement.
		this.reset();
	}

}
