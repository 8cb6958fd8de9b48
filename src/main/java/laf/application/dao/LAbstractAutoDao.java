/*
 * Binds statement parameters and reads procedure out-parameters through a static table that maps
 * an upper-case type name to a Mapper. Each of setValue, getValue and registerOutParameter first
 * strips a precision suffix from NUMERIC or DECIMAL names, then looks up the mapper, logs any
 * failure and rethrows it as LAF_DAO_001. Subclasses supply the query execution methods and can
 * read the insert, update and delete query strings held here. Transaction mode comes from
 * setNonTransaction once it has been called, and otherwise from LDaoConstants.
 */
package laf.application.dao;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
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
import laf.core.exception.LException;
import laf.core.exception.LafException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.foundation.persistent.db.dao.LConnectionManager;
import laf.support.collection.LData;
import laf.support.collection.LMultiData;

public abstract class LAbstractAutoDao
{
    /**
     * The insert, update and delete strings start empty; LCompoundDao's addWithJobType picks one
     * of them per row by that row's CUD filter value.
     */
    protected String insertQuery = "";
    protected String updateQuery = "";
    protected String deleteQuery = "";
    /**
     * LCompoundDao passes this field, not its own dbSpec argument, to each LCommonDao it builds
     * for a query.
     */
    protected String dbSpec = "default";
    /**
     * Becomes true on the first setNonTransaction call; from then on isNonTransaction returns the
     * stored flag instead of the configured default.
     */
    protected boolean isSetTransaction = false;
    protected boolean nonTransactionConfValue = false;
    protected boolean isNonTransaction = false;
    // Mapper Class들을 모아놓은 클래스
    protected static HashMap mappers = new HashMap();

    /**
     * Lookup is an exact, case-sensitive HashMap match, so a type must be given in upper case as
     * registered here; any other spelling gets no mapper.
     */
    static
    {
        mappers.put("BYTE", new ByteMapper());
        mappers.put("BYTES", new BytesMapper());
        mappers.put("DATE", new DateMapper());
        mappers.put("BOOLEAN", new BooleanMapper());
        mappers.put("DOUBLE", new DoubleMapper());
        mappers.put("FLOAT", new FloatMapper());
        mappers.put("INTEGER", new IntegerMapper());
        mappers.put("BIGDECIMAL", new BigDecimalMapper());
        mappers.put("LONG", new LongMapper());
        mappers.put("SHORT", new ShortMapper());
        mappers.put("STRING", new StringMapper());
        mappers.put("TIME", new TimeMapper());
        mappers.put("TIMESTAMP", new TimestampMapper());
        mappers.put("CLOB", new ClobMapper());
        mappers.put("BLOB", new BlobMapper());

        // JDBC type names are aliases that point to separate instances of the same mapper classes
        // used for the Java-type keys above.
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
        mappers.put("ORACLECURSOR", new OracleCursorMapper());
    }

    /**
     *
     * @param    aDbSpec
     * @return    Connection
     * @throws Exception
     */
    protected Connection getConnection(String aDbSpec) throws Exception
    {
        return LConnectionManager.getConnection(aDbSpec);
    }
    
    /**
     *
     * @param type
     * @return Mapper
     */
    protected Mapper getMapper(String type)
    {
        // Returns null for any unregistered key, and each caller treats null as "do nothing".
        return (Mapper) mappers.get(type);
    }
    
    /**
     *
     * @param    ps
     * @param    index
     * @param    anObject  
     * @param    type
     * @throws LException
     */
    protected void setValue(PreparedStatement ps, int index, Object anObject, String type) throws LException
    {
    	// normalizeType runs outside the try, so a null type fails on startsWith with an exception
    	// that is not wrapped as LAF_DAO_001.
    	String usingType = normalizeType(type);
    	
        try {
            if (anObject == null) {
                // A null value is always bound as a VARCHAR null, whatever the declared type, so
                // no mapper is consulted.
                ps.setNull(index, java.sql.Types.VARCHAR);
            } else {
                Mapper mapper = this.getMapper(usingType);
                
                // With no mapper for the type, the parameter is left unbound by this method.
                if(mapper != null)
                	mapper.setValue(ps, index, anObject);
            }
        } catch (Exception ex) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                "setValue(PreparedStatement ps, int index, Object anObject, String type)", "LAF_DAO_001", 
                "Watch your SQL Statement(in SQL File) and LData : " + ex ));
            
            // The cause is kept in the LafException so the driver error still shows below the
            // generic message.
            throw new LafException ("LAF_DAO_001", "Watch your SQL Statement(in SQL File) and LData", ex);
        }
    }

    /**
     *
     * @param    cs
     * @param    index
     * @param    type
     * @return    Object
     * @throws LException
     */
    public Object getValue(CallableStatement cs, int index, String type) throws LException
    {
    	String usingType = normalizeType(type);
    	
        Object value = null;
        try {
            Mapper mapper = this.getMapper(usingType);
            
            // For an unregistered type the method returns null without reading the statement.
            if(mapper != null)
                value = mapper.getValue(cs, index);

            return value;
        } catch (Exception ex) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), 
                "getValue(CallableStatement cs, int index, String type)", "LAF_DAO_001", 
                "Watch your SQL Statement(in SQL File) and LData : " + ex ));
            
            throw new LafException ("LAF_DAO_001", "Watch your SQL Statement(in SQL File) and LData", ex);
        }
    }

    /**
     *
     * @param    cs
     * @param    index
     * @param    type
     * @throws LException
     */
    public void registerOutParameter(CallableStatement cs, int index, String type) throws LException
    {
    	String usingType = normalizeType(type);
    	
        try {
            Mapper mapper = this.getMapper(usingType);

            // The mapper receives the original type, not usingType, so a name such as
            // "NUMERIC(10,2)" reaches it with its precision intact.
            if(mapper != null)
                mapper.registerOutParameter(cs, index, type);
        } catch (Exception ex) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), 
                "registerOutParameter(CallableStatement cs, int index, String type)", "LAF_DAO_001", 
                "Watch your SQL Statement(in SQL File) and LData : " + ex ));
            
            throw new LafException ("LAF_DAO_001", "Watch your SQL Statement(in SQL File) and LData", ex);       
        }
    }
    
    /**
     *
     * @throws LException
     */
     public abstract int executeUpdate() throws LException;

    /**
     *
     * @param    insertQuery
     */
    public void setInsertQuery(String insertQuery) {
        this.insertQuery = insertQuery;
    }

    /**
     *
     * @param    updateQuery
     */
    public void setUpdateQuery(String updateQuery) {
        this.updateQuery = updateQuery;
    }
    
    /**
     *
     * @param    deleteQuery
     */
    public void setDeleteQuery(String deleteQuery) {
        this.deleteQuery = deleteQuery;
    }    

    /**
     *
     * @param aIsNonTransaction
     */
    public void setNonTransaction(boolean aIsNonTransaction)
    {
        // Any call, with true or false, sets the override, so a later change to the configured
        // default no longer applies to this DAO.
        this.isSetTransaction = true;
        this.isNonTransaction = aIsNonTransaction;
    }
    
    /**
     *
     * @return    boolean
     * @throws LException
     */
    public boolean isNonTransaction() throws LException
    {
        // Example: with no setNonTransaction call, the result is whatever
        // LDaoConstants.getNonTransactionValue() returns; after setNonTransaction(false) it is
        // false.
        if (isSetTransaction) return isNonTransaction;
        else return LDaoConstants.getNonTransactionValue();
    }
    /**
     *
     * @param conn
     * @return
     * @throws LException
     */
    protected abstract LMultiData executeQuery(Connection conn) throws LException;
   /**
    * 
    * @param conn
    * @return
    * @throws LException
    */
    protected abstract LData executeQueryForSingle(Connection conn) throws LException;
    /**
     *
     * @param conn
     * @return
     * @throws LException
     */
    protected abstract int executeUpdate(Connection conn) throws LException;
    
    /**
     * NUMERIC(..), DECIMAL(..) 같은 DB 타입명을 Mapper 키로 정규화
     *   
     * @param type
     * @return
     */
    private String normalizeType(String type) {
    	// Only these two prefixes are stripped: "NUMERIC(10,2)" becomes "NUMERIC", while
    	// "VARCHAR(20)" stays unchanged and so finds no mapper.
    	String usingType = type;
    	
    	if(type.startsWith("NUMERIC(")){
    		usingType = "NUMERIC";	
    	}else if(type.startsWith("DECIMAL(")){
    		usingType = "DECIMAL";
    	}
    	return usingType;
	}
}
