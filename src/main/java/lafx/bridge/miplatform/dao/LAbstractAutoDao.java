/*
 * Base for DAOs that bind values into JDBC statements and read stored-procedure output through a
 * shared table of Mapper objects keyed by type name. The static block fills the table once at
 * class load with the framework type names from LDaoConstants and with JDBC type names such as
 * VARCHAR or NUMERIC, several of which share a mapper class. setValue, getValue and
 * registerOutParameter look up the mapper for a type name, and any failure is logged and wrapped
 * in a LafException with code LAF_DAO_001. Subclasses supply executeUpdate and the
 * connection-level query and update methods; the insert, update and delete SQL and the
 * non-transaction flag are held here for them.
 */
package lafx.bridge.miplatform.dao;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.HashMap;

import laf.application.dao.map.BigDecimalMapper;
import laf.application.dao.map.BlobMapper;
import laf.application.dao.map.BooleanMapper;
import laf.application.dao.map.ByteMapper;
import laf.application.dao.map.BytesMapper;
import laf.application.dao.map.ClobMapper;
import laf.application.dao.map.DateMapper;
import laf.application.dao.map.DoubleMapper;
import laf.application.dao.map.FloatMapper;
import laf.application.dao.map.IntegerMapper;
import laf.application.dao.map.LongMapper;
import laf.application.dao.map.Mapper;
import laf.application.dao.map.OracleCursorMapper;
import laf.application.dao.map.ShortMapper;
import laf.application.dao.map.StringMapper;
import laf.application.dao.map.TimeMapper;
import laf.application.dao.map.TimestampMapper;
import laf.application.dao.LDaoConstants;
import laf.core.exception.LException;
import laf.core.exception.LafException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.foundation.persistent.db.dao.LConnectionManager;
import laf.support.collection.LMultiData;

public abstract class LAbstractAutoDao {
	/**
	 * This table is static, so all instances and subclasses share it. It is filled only in the
	 * static block, so an unregistered type name yields a null mapper, which the methods below
	 * treat as a no-op or as a null result.
	 */
	protected static HashMap mappers = new HashMap();

	/**
	 * LCompoundDao.executeQuery passes this spec to each LCommonDao it creates.
	 */
	protected String dbSpec = "default";

	protected String insertQuery = "";

	protected String updateQuery = "";

	protected String deleteQuery = "";

	protected boolean nonTransactionConfValue = false;

	/**
	 * This value only counts once isSetTransaction is true; otherwise isNonTransaction reads the
	 * configured value.
	 */
	protected boolean isNonTransaction = false;

	protected boolean isSetTransaction = false;

	static {
		mappers.put(LDaoConstants.BYTE_TYPE, new ByteMapper());
		// "BYTES" has no matching LDaoConstants constant, so callers must use the literal.
		mappers.put("BYTES", new BytesMapper());
		mappers.put("DATE", new DateMapper());
		mappers.put(LDaoConstants.BOOLEAN_TYPE, new BooleanMapper());
		mappers.put(LDaoConstants.DOUBLE_TYPE, new DoubleMapper());
		mappers.put(LDaoConstants.FLOAT_TYPE, new FloatMapper());
		mappers.put(LDaoConstants.INTEGER_TYPE, new IntegerMapper());
		mappers.put(LDaoConstants.BIGDECIMAL_TYPE, new BigDecimalMapper());
		mappers.put(LDaoConstants.LONG_TYPE, new LongMapper());
		mappers.put(LDaoConstants.SHORT_TYPE, new ShortMapper());
		mappers.put(LDaoConstants.STRING_TYPE, new StringMapper());
		mappers.put(LDaoConstants.TIME_TYPE, new TimeMapper());
		mappers.put(LDaoConstants.TIMESTAMP_TYPE, new TimestampMapper());
		mappers.put(LDaoConstants.CLOB_TYPE, new ClobMapper());
		mappers.put(LDaoConstants.BLOB_TYPE, new BlobMapper());

		// These are JDBC type names mapped onto the same mapper classes: CHAR, VARCHAR and
		// LONGVARCHAR go to StringMapper, DECIMAL and NUMERIC to BigDecimalMapper, and the binary
		// types to BytesMapper.
		mappers.put("CHAR", new StringMapper());
		mappers.put("VARCHAR", new StringMapper());
		mappers.put("LONGVARCHAR", new StringMapper());
		mappers.put("DECIMAL", new BigDecimalMapper());
		mappers.put("NUMERIC", new BigDecimalMapper());
		mappers.put("BIT", new BooleanMapper());
		mappers.put("TINYINT", new ByteMapper());
		mappers.put("SMALLINT", new ShortMapper());
		mappers.put("BIGINT", new LongMapper());
		mappers.put("REAL", new FloatMapper());
		mappers.put("BINARY", new BytesMapper());
		mappers.put("VARBINARY", new BytesMapper());
		mappers.put("LONGVARBINARY", new BytesMapper());
		mappers.put(LDaoConstants.ORACLE_CURSOR_TYPE, new OracleCursorMapper());
	}

	protected Connection getConnection(String dbSpec) throws Exception {
		return LConnectionManager.getConnection(dbSpec);
	}

	protected Mapper getMapper(String key) {
		return (Mapper) mappers.get(key);
	}

	/**
	 * Unlike getValue and registerOutParameter, this method looks the type up exactly as given,
	 * without stripping precision from NUMERIC(...) or DECIMAL(...).
	 */
	protected void setValue(PreparedStatement ps, int index, Object anObject, String type) throws LException {

		try {
			if (anObject == null) {
				// A null value is always bound as SQL NULL of type VARCHAR, whatever the declared
				// type, and no mapper is consulted.
				ps.setNull(index, Types.VARCHAR);
			} else {
				Mapper mapper = this.getMapper(type);
				if (mapper != null)
					mapper.setValue(ps, index, anObject);
			}
		} catch (Exception e) {
			// Any failure, including an LException thrown by a mapper, is logged and then rethrown
			// as LafException LAF_DAO_001 with the original exception as its cause.
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "setValue(PreparedStatement ps, int index, Object anObject, String type)",
					"LAF_DAO_001", "Watch your SQL Statement(in SQL File) and LData : " + e));

			throw new LafException("LAF_DAO_001", "Watch your SQL Statement(in SQL File) and LData", e);
		}
	}

	public Object getValue(CallableStatement cs, int index, String type) throws LException {
		// For example, "NUMERIC(10,2)" becomes "NUMERIC" and so finds the BigDecimalMapper; a type
		// with no registered mapper makes the method return null.
		type = normalizeType(type);
		Object returnObject = null;
		try {
			Mapper mapper = this.getMapper(type);
			if (mapper != null) {
				returnObject = mapper.getValue(cs, index);
			}
		} catch (Exception e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "getValue(CallableStatement cs, int index, String type)",
					"LAF_DAO_001", "Watch your SQL Statement(in SQL File) and LData : " + e));

			throw new LafException("LAF_DAO_001", "Watch your SQL Statement(in SQL File) and LData", e);
		}
		return returnObject;
	}

	public void registerOutParameter(CallableStatement cs, int index, String type) throws LException {
		// Only the lookup uses the normalized name. For example, "DECIMAL(8,3)" selects the mapper
		// registered under DECIMAL.
		String normalizedType = normalizeType(type);
		try {
			Mapper mapper = this.getMapper(normalizedType);
			if (mapper != null) {
				// the mapper receives the original type, including any precision
				mapper.registerOutParameter(cs, index, type);
			}
		} catch (Exception e) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "registerOutParameter(CallableStatement cs, int index, String type)",
					"LAF_DAO_001", "Watch your SQL Statement(in SQL File) and LData : " + e));

			throw new LafException("LAF_DAO_001", "Watch your SQL Statement(in SQL File) and LData", e);
		}
	}

	/**
	 * <!-- @~en Set insert query -->
	 * @param newInsertQuery insert query
	 */
	public void setInsertQuery(String newInsertQuery) {
		this.insertQuery = newInsertQuery;
	}

	/**
	 * <!-- @~en Set update query -->
	 * @param newUpdateQuery update query
	 */
	public void setUpdateQuery(String newUpdateQuery) {
		this.updateQuery = newUpdateQuery;
	}

	/**
	 * <!-- @~en Set delete query -->
	 * @param newDeleteQuery delete query
	 */
	public void setDeleteQuery(String newDeleteQuery) {
		this.deleteQuery = newDeleteQuery;
	}

	/**
	 * This marks the flag as explicitly set, so isNonTransaction stops consulting configuration
	 * for this instance from then on.
	 */
	public void setNonTransaction(boolean newNonTransaction) {
		this.isSetTransaction = true;
		this.isNonTransaction = newNonTransaction;
	}

	public boolean isNonTransaction() throws LException {
		if (this.isSetTransaction) {
			return this.isNonTransaction;
		} else {
			// The configuration is read again on every call while no explicit value has been set.
			return LDaoConstants.getNonTransactionValue();
		}
	}

	/**
	 * <!-- @~en Executes the added queries, transactional or not according to
	 * the non-transaction setting. -->
	 * @throws LException
	 */
	public abstract int executeUpdate() throws LException;

	/**
	 * <!-- @~en Executes a query with the given connection. -->
	 * @param conn connection to use
	 * @throws LException
	 */
	protected abstract LMultiData executeQuery(Connection conn) throws LException;

	/**
	 * <!-- @~en Executes an update with the given connection. -->
	 * @param conn connection to use
	 * @throws LException
	 */
	protected abstract int executeUpdate(Connection conn) throws LException;

	// strips the precision from NUMERIC(...) and DECIMAL(...) type names
	private String normalizeType(String typeName) {
		String normalizedTypeName = typeName;
		// Only these exact upper-case prefixes with an opening parenthesis match. Both "NUMERIC"
		// without precision and "numeric(5)" are returned unchanged.
		if (typeName.startsWith("NUMERIC(")) {
			normalizedTypeName = "NUMERIC";
		} else if (typeName.startsWith("DECIMAL(")) {
			normalizedTypeName = "DECIMAL";
		}
		return normalizedTypeName;
	}
}
