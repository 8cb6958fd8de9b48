package laf.application.dao;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Test laf.home: a new temporary folder with conf/laf.xml (two HSQLDB data sources, specs
 * "default" and "second") and the given files, set as the laf.home system property.
 */
public class LDaoTestHome {
	public static final String URL_A = "jdbc:hsqldb:mem:dao3a";
	public static final String URL_B = "jdbc:hsqldb:mem:dao3b";

	/**
	 * @param autoDao settings added inside auto-dao (query-type, non-transaction, ...)
	 * @param laf settings added inside laf; "HOME" in it stands for the new laf.home
	 * @param files path, content, path, content ... relative to laf.home
	 */
	public static File use(String autoDao, String laf, String... files) throws IOException {
		File home = Files.createTempDirectory("lafhome").toFile();
		String xml = "<configuration><laf><datasource>"
			+ jdbc("d3a", URL_A) + jdbc("d3b", URL_B) + "</datasource>"
			+ "<auto-dao><query-binding>bind</query-binding>" + autoDao
			+ "<spec name=\"default\"><datasource-name>d3a</datasource-name></spec>"
			+ "<spec name=\"second\"><datasource-type>jdbc</datasource-type><datasource-name>d3b</datasource-name></spec>"
			+ "</auto-dao>" + laf + "</laf></configuration>";
		write(new File(home, "conf/laf.xml"), xml.replace("HOME", home.getPath()));
		for (int i = 0; i < files.length; i += 2) {
			write(new File(home, files[i]), files[i + 1]);
		}
		System.setProperty("laf.home", home.getPath());
		return home;
	}

	private static String jdbc(String name, String url) {
		return "<jdbc name=\"" + name + "\"><driver>org.hsqldb.jdbc.JDBCDriver</driver><url>" + url
			+ "</url><user>SA</user><password></password></jdbc>";
	}

	private static void write(File file, String content) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs statements on a fresh schema of the database (drops everything first). */
	public static void reset(String url, String... statements) throws SQLException {
		try (Connection conn = DriverManager.getConnection(url, "SA", ""); Statement st = conn.createStatement()) {
			st.execute("DROP SCHEMA PUBLIC CASCADE");
			for (String sql : statements) {
				st.execute(sql);
			}
		}
	}
}
