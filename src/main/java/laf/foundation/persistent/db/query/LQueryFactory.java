package laf.foundation.persistent.db.query;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import laf.core.config.LConfiguration;
import laf.core.config.LConfigurationException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;

/**
 * query-type PLAIN 의 쿼리 저장소.
 * /configuration/laf/plain-query/directory 의 &lt;이름&gt;.properties 파일(UTF-8)에서
 * "쿼리ID=SQL" 형식으로 쿼리를 읽는다. 없는 ID는 SQL이 null인 LQuery로 돌려준다.
 */
public class LQueryFactory {

	private static final LQueryFactory INSTANCE = new LQueryFactory();

	private static final String DIRECTORY_KEY = "/configuration/laf/plain-query/directory";

	private LQueryFactory() {
	}

	public static LQueryFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * name 파일에서 id 의 쿼리를 읽는다.
	 * 
	 * @param name 파일 이름 (확장자 .properties 제외)
	 * @param id 쿼리 ID
	 * @return LQuery
	 * @throws LQueryException 설정이나 파일을 읽지 못한 경우
	 */
	public LQuery get(String name, String id) throws LQueryException {
		String directory = null;
		try {
			directory = LConfiguration.getInstance().getString(DIRECTORY_KEY, null);
		} catch (LConfigurationException e) {
			throw new LQueryException("LAF_QRY_002", "Can't load Configuration Info.", e);
		}
		if (directory == null) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "get(String name, String id)",
				"LAF_QRY_005", "Can't find plain query directory information from configuration file."));
			throw new LQueryException("LAF_QRY_005",
				"Can't find plain query directory information from configuration file.");
		}
		String fileName = directory.trim() + "/" + name + ".properties";
		Properties queries = new Properties();
		try (Reader reader = new InputStreamReader(new FileInputStream(fileName), "UTF-8")) {
			queries.load(reader);
		} catch (IOException ioe) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "get(String name, String id)",
				"LAF_QRY_007", "Can't load a File(" + fileName + ") : " + ioe));
			throw new LQueryException("LAF_QRY_007", "Can't load a File(" + fileName + ")", ioe);
		}
		return new LQuery(queries.getProperty(id));
	}
}
