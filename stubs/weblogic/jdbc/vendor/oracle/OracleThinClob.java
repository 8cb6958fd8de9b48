package weblogic.jdbc.vendor.oracle;

import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Stand-in for WebLogic's OracleThinClob (the Clob that a WebLogic data source hands out for an
 * Oracle CLOB column), which no public registry serves. Only the member that LWeblogicLob calls:
 * a Writer that writes the Clob's characters from its start.
 */
public interface OracleThinClob extends Clob {

	default Writer getCharacterOutputStream() throws SQLException {
		return setCharacterStream(1);
	}
}
