/*
 * Holds the shared constants of the bridge: integer codes for payload encodings, type,
 * record-state and summary names, attribute names, XML tag strings, two date patterns with a
 * formatter for each, and the default charset name. Tag strings are built by joining a base name
 * such as ROOT with angle brackets, so changing a base name changes every tag built from it.
 * DEFAULT_CHARSET is the only value computed at run time; the static initializer sets it once when
 * the class loads, and LMiplatformRequest starts each request's charset from it.
 */
package lafx.bridge.miplatform.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;

public final class LMiplatformConstant {

	/**
	 * Encoding codes are plain ints; LMiplatformRequest starts with ENCODE_XML (3) and replaces it
	 * with the code the platform request reports once a body has been read.
	 */
	final public static int ENCODE_LZSS_COMP = 1;

	final public static int ENCODE_ZLIB_COMP = 2;

	final public static int ENCODE_XML = 3;

	final public static int ENCODE_PLAIN_TEXT = 4;

	final public static int ENCODE_DEFLATE = 5;

	final public static int ENCODE_GZIP = 6;

	/**
	 * Not final; this null is assigned first and then replaced by the static block, which runs
	 * after it because it comes later in the class.
	 */
	public static String DEFAULT_CHARSET = null;

	public static final int DATA_LENGTH_MAX = 32768;

	/**
	 * Only the sign bit of an int is set here; DATA_LENGTH_MASK is its complement, so value &
	 * DATA_LENGTH_MASK clears that bit and keeps the low 31 bits.
	 */
	public static final int DATA_LENGTH_BIT = 0x80000000;

	public static final int DATA_LENGTH_MASK = 0x7FFFFFFF;

	public static final String DEFAULT_DATE_FORMAT = "yyyyMMddHHmmss";

	public static final String DEFAULT_DATE_FORMAT2 = "yyyyMMdd";

	/**
	 * One formatter per pattern is created at class load and shared by every user of this class;
	 * DEFAULT_DATE_FORMAT yields a 14-digit string with no separators, year first.
	 */
	public final static SimpleDateFormat DEFAULT_DATE_FORMATTER = new SimpleDateFormat(DEFAULT_DATE_FORMAT);

	public final static SimpleDateFormat DEFAULT_DATE_FORMATTER2 = new SimpleDateFormat(DEFAULT_DATE_FORMAT2);

	public static final String ERROR_MSG = "ErrorMsg";

	public static final String ERROR_CODE = "ErrorCode";

	public static final String UNKNOWN = "unknown";

	public static final String TRUE = "true";

	public static final String FALSE = "false";

	public static final String PROP_ID = "id";

	public static final String PROP_TYPE = "type";

	public static final String PROP_SIZE = "size";

	public static final String PROP_VALUE = "value";

	public static final String PROP_ENCRYPT = "encrypt";

	public static final String PROP_SUMMARY = "summ";

	/**
	 * Attribute names with a trailing '=' so they can be matched or written directly in attribute
	 * text such as id=...
	 */
	public static final String PROP_ID_ = "id=";

	public static final String PROP_TYPE_ = "type=";

	public static final String PROP_SIZE_ = "size=";

	public static final String PROP_VALUE_ = "value=";

	public static final String PROP_ENCRYPT_ = "encrypt=";

	public static final String PROP_SUMMARY_ = "summ=";

	public static final String SUMMARY_COUNT = "count";

	public static final String SUMMARY_SUM = "sum";

	public static final String SUMMARY_MAX = "max";

	public static final String SUMMARY_MIN = "min";

	public static final String SUMMARY_AVG = "avg";

	public static final String SUMMARY_TEXT = "text";

	public static final String ENCRYPT_BASE64 = "base64";

	public final static String TYPE_STRING = "STRING";
	public final static String TYPE_INT = "INT";
	public final static String TYPE_DECIMAL = "DECIMAL";
	public final static String TYPE_CURRENCY = "CURRENCY";
	public final static String TYPE_DATE = "DATE";
	public final static String TYPE_BLOB = "BLOB";
	public final static String TYPE_URL = "URL";
	public final static String TYPE_LONG = "LONG";
	public final static String TYPE_CHAR = "CHAR";
	public final static String TYPE_BINARY = "BINARY";
	public final static String TYPE_INTEGER = "INTEGER";
	public final static String TYPE_DOUBLE = "DOUBLE";

	public final static String RECORD_TYPE_INSERT = "insert";
	public final static String RECORD_TYPE_UPDATE = "update";
	public final static String RECORD_TYPE_DELETE = "delete";

	public static final String DATASET_ORG_TYPE = "org";
	public static final String DATASET_RESULT_TYPE = "result";

	public final static String ROOT = "root";
	/**
	 * ROOT_OPEN_TAG is "<root>" and ROOT_CLOSE_TAG is "</root>"; the groups below follow the same
	 * pattern, and SINGLE_CLOSE_TAG is the empty form such as "<params/>".
	 */
	public final static String ROOT_OPEN_TAG = "<" + ROOT + ">";
	public final static String ROOT_CLOSE_TAG = "</" + ROOT + ">";

	public final static String PARAMS = "params";
	public final static String PARAMS_OPEN_TAG = "<" + PARAMS + ">";
	public final static String PARAMS_CLOSE_TAG = "</" + PARAMS + ">";
	public final static String PARAMS_SINGLE_CLOSE_TAG = "<" + PARAMS + "/>";

	public final static String PARAM = "param";
	/**
	 * The *_PREFIX strings omit the closing '>', so they also match an opening tag that carries
	 * attributes, such as "<param id=...>".
	 */
	public final static String PARAM_PREFIX = "<" + PARAM;
	public final static String PARAM_OPEN_TAG = "<" + PARAM + ">";
	public final static String PARAM_CLOSE_TAG = "</" + PARAM + ">";
	public final static String PARAM_SINGLE_CLOSE_TAG = "<" + PARAM + "/>";

	public final static String DATASET = "dataset";
	public final static String DATASET_PREFIX = "<" + DATASET;
	public final static String DATASET_OPEN_TAG = "<" + DATASET + ">";
	public final static String DATASET_CLOSE_TAG = "</" + DATASET + ">";
	public final static String DATASET_NAME = "datasetName";
	public final static String DEFAULT_DATASET_NAME = "Dataset0";

	public final static String COLUMN = "column";
	public final static String COLUMN_PREFIX = "<" + COLUMN;
	public final static String COLUMN_OPEN_TAG = "<" + COLUMN + ">";
	public final static String COLUMN_CLOSE_TAG = "</" + COLUMN + ">";

	public final static String COLINFO = "colinfo";
	public final static String COLINFO_PREFIX = "<" + COLINFO;
	public final static String COLINFO_OPEN_TAG = "<" + COLINFO + ">";
	public final static String COLINFO_CLOSE_TAG = "</" + COLINFO + ">";
	public final static String COLUMN_INFO = "columnInfo";

	public final static String RECORD = "record";
	public final static String RECORD_PREFIX = "<" + RECORD;
	public final static String RECORD_OPEN_TAG = "<" + RECORD + ">";
	public final static String RECORD_CLOSE_TAG = "</" + RECORD + ">";

	public final static String ORG_RECORD = "org_record";
	public final static String ORG_RECORD_PREFIX = "<" + ORG_RECORD;
	public final static String ORG_RECORD_OPEN_TAG = "<" + ORG_RECORD + ">";
	public final static String ORG_RECORD_CLOSE_TAG = "</" + ORG_RECORD + ">";

	public static final String KEY_HEADER_PARAM = "LDATA_TO_MPDC";

	static Class charsetClass;

	// Charset.defaultCharset() is looked up reflectively; if that fails,
	// the encoding of a default OutputStreamWriter is used instead.
	static {
		try {

			java.lang.reflect.Method defaultCharsetMethod;

			// charsetClass has no initializer, so it is null here and Class.forName runs.
			if (charsetClass == null) {
				try {
					charsetClass = Class.forName("java.nio.charset.Charset");
				} catch (ClassNotFoundException e) {
					// NoClassDefFoundError is an Error, not an Exception, so it escapes the catch
					// below and fails class initialization instead of taking the fallback.
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			defaultCharsetMethod = charsetClass.getMethod("defaultCharset",
					null);

			// invoke gets a null target because defaultCharset is static; name() gives the
			// charset's canonical name.
			DEFAULT_CHARSET = ((Charset) defaultCharsetMethod.invoke(null, null)).name();
		} catch (Exception e) {

			// getEncoding reports the writer's encoding under its historical name, which can be
			// spelled differently from a canonical Charset name.
			DEFAULT_CHARSET = (new OutputStreamWriter(new ByteArrayOutputStream()))
					.getEncoding();

		}
	}
}
