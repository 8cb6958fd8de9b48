package laf.application.dco;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import laf.application.dco.dynamic.LBasePart;
import laf.application.dco.object.LBeanAccessor;
import laf.application.dco.typehandler.LTypeHandler;
import laf.application.dco.typehandler.LTypeHandlerFactory;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.support.collection.LData;
import laf.support.collection.LDataProtocol;
import laf.support.collection.LMultiData;

/**
 * <p>
 *名称:LDCOStatement
 *描述:DCO数据处理层中负责与DB沟通的核心类.此类定义了三个对外的数据存取操作方法:executeUpdate,executeQuery,executeQueryForMulti
 *分别对应更新操作、单记录查询和多记录查询.
 * </p>
 */
public class LDCOStatement {

    /**
     * 默认的表示最大行返回数的常量对象,因为存在将可能多行记录生成一个LMultiData对象的存取操作,
     * 因此需要控制返回的记录行有多少,此常量说明不对记录行做控制
     */
    public static final int NO_MAXIMUM_RESULTS = -1;

    /**
     * 默认的表示跳过行返回数的常量对象,因为存在将可能多行记录生成一个LMultiData对象的存取操作,
     * 因此需要控制返回的记录行起始行从哪一行开始,此常量说明不对记录行开始行号做控制
     */
    public static final int NO_SKIPPED_RESULTS = -1;

    /**
     * 动态sql语句的定界常量,当dco-statement中具有$paramName$形式的命名位置符时,此常量即对
     * paramName进行了界定,使之按顺序对应childParts中的LBasePart对象
     */
    private static final String DYNAMIC_MARKER = "$";

    /**
     * 当dco-statement具有动态sql语句时，其中$xxx$中的xxx对应的LBasePart的实例存放于此数组列表中
     */
    private List childParts = new ArrayList();

    /**
     * LDCOStatement对应的资源名
     */
    private String resourceName;
	/**
	 * LDCOStatement对应的statement名称
	 */
    private String name;

    /**
     * LDCOStatment对应的sql语句的原型,动态sql时需要变换拼接
     */
    private String sql;

    /**
     * 用于从dcoContext中获取parameterItems的名称,它约定了需要从什么样的LData中生成所需要的PreparedStatement对象相应参数位置值.
     * 为空时不设置参数
     */
    private String parameterItemsName;

    /**
     * 用于从dcoContext中获取resultItems的名称,按照resultItems的结构构造结果LData对象。
     * 如果为空，则LDCOStatment会据结果集中的ResultSetMetaData对象来获取所有列数据
     */
    private String resultItemsName;

    /**创建这个statement的dcocontext，用于处理与此 statement有关的参数*/
    private LDCOContext dcoContext;

    /**
     * 内嵌属性值，默认为false
     */
    private boolean inline = false;

    /**
     * 是否处理动态sql
     */
    private boolean dynamic = false;

    public String getName () {
        return name;
    }

    public void setName (String name) {
        this.name = name;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * 获取是否对输入参数进行内联值替换的标识
     *
     * @return boolean 需要替换返回true，否则返回false。
     */
    public boolean isInline () {
        return inline;
    }

    /**
     * 设置内联属性值，默认为false
     *
     * @param inline boolean 替换标识
     */
    public void setInline (boolean inline) {
        this.inline = inline;
    }

    /**
     * 获取是否对输入参数进行动态替换标识
     *
     * @return boolean 需要替换返回true，否则返回false。
     */
    public boolean isDynamic () {
        return dynamic;
    }

    /**
     * 设置是否对输入参数进行动态替换标识
     *
     * @param dynamic boolean 需要替换为true，否则为false。
     */
    public void setDynamic (boolean dynamic) {
        this.dynamic = dynamic;
    }

    public String getSql () {
        return sql;
    }

    public void setSql (String sql) {
        this.sql = sql;
    }

    /**
     * 添加一个子对象到childParts属性的列表中.
     *
     * @param part LBasePart 待添加的LBasePart对象
     */
    public void addChildPart (LBasePart part) {
        childParts.add (part);
    }

    /**
     * 获取childParts列表中指定索引的LBasePart对象
     *
     * @param index int 索引值
     * @return LBasePart 返回对应的LBasePart对象
     */
    private LBasePart getChildPart (int index) {
        return (LBasePart) childParts.get (index);
    }

    /**
     * 返回属性dcoContext所引用的对象.
     *
     * @return LDCOContext
     */
    public LDCOContext getDCOContext () {
        return dcoContext;
    }

    /**
     * 设置属性dcoContext所引用的对象.
     *
     * @param context LDCOContext
     */
    public void setDCOContext (LDCOContext context) {
        dcoContext = context;
    }

    /**
     * 准备PreparedStatement对象.动态sql时先处理其中的动态元素
     *
     * @param conn Connection 由调用者提供的DB连接对象
     * @param sta LSqlStatement 操作sql缓存对象
     * @param ld LData 对应的LData对象
     * @throws SQLException
     * @throws LDCOContextException
     * @return PreparedStatement 生成的PreparedStatement对象
     */
    private PreparedStatement prepareStatement (Connection conn, LSqlStatement sta, LData ld) throws SQLException,
        LDCOContextException {
        String sql;
        if (isDynamic() && ld != null) {
            // The expanded SQL is written into the per-call LSqlStatement, not into this.sql. The
            // template therefore stays intact and is expanded again on each execution.
            sql = processDynamicElements(sta.getSql(), ld);
            sta.setSql(sql);
        } else {
            sql = sta.getSql();
        }
        return conn.prepareStatement(sql);
    }

    /**
     * 用于获取对应于此statement的parameterItems内容的名称
     *
     * @return String 返回对应的key
     */
    public String getParameterItemsName () {
        return parameterItemsName;
    }

    /**
     * 设置用于获取对应于此statement的parameterItems内容的名称
     *
     * @param pia String
     */
    public void setParameterItemsName (String pia) {
        parameterItemsName = pia;
    }

    /**
     * 用于获取对应于此statement的resultItems内容的名称
     *
     * @return String 返回对应的key
     */
    public String getResultItemsName () {
        return resultItemsName;
    }

    /**
     * 设置用于获取对应于此statement的resultItems内容的名称
     *
     * @param ria String 标识key名称
     */
    public void setResultItemsName (String ria) {
        resultItemsName = ria;
    }

    /**
     * 进行表格的增加，修改，删除操作
     *
     * @param conn Connection  jdbc的Connection
     * @param ldata LDataProtocol LData协议
     * @return int 对数据库影响的记录行数
     * @throws SQLException JDBC时抛出的异常
     * @throws LDCOContextException 操作DCOContext时抛出的异常
     */
    public int executeUpdate (Connection conn, LDataProtocol ldata) throws
        SQLException, LDCOContextException {
        LSqlStatement localSql = getSqlStatement ();

        PreparedStatement ps = null;
        LData paramData = null;
        // Anything that is not an LData is cast to LMultiData, so ldata must be one of these two
        // types and not null.
        if (ldata instanceof LData) {
            paramData = (LData) ldata;
        } else {
            paramData = toLData ( (LMultiData) ldata);
        }

        try {
            ps = prepareStatement (conn, localSql, paramData);
            setParameters (localSql, ps, paramData);
            return ps.executeUpdate ();
        } catch (SQLException e) {
            LLog.lafj.println (LLogUtils.toDefaultLogForm(getClass().getName(), "executeUpdate(Connection conn, LDataProtocol paramData)","[LDCOStatement Error] : " + e));
            throw e;
        }
        finally {
            // Only the statement is closed. The caller keeps ownership of the connection and of
            // any transaction on it.
            closeStatement (ps);
        }
    }

    /**
     * 查询<strong>多记录</strong>.不跳过记录，也不限制返回行数
     *
     * @param conn Connection jdbc的Connection
     * @param ldata LDataProtocol LData协议
     * @throws SQLException JDBC时抛出的异常
     * @throws LDCOContextException 操作DCOContext时抛出的异常
     * @return LMultiData 多记录LMultiData对象
     */
    public LMultiData executeQueryForMulti (Connection conn,
                                         LDataProtocol ldata) throws
        SQLException, LDCOContextException {
        return executeQueryForMulti (conn, ldata, NO_SKIPPED_RESULTS, NO_MAXIMUM_RESULTS);
    }

    /**
     * 查询<strong>多记录</strong>.调用queryForMulti(LSqlStatement localSql, Connection conn, LDataProtocol paramData, int skipResults,int maxResults)
     *
     * @param conn Connection jdbc的Connection
     * @param ldata LDataProtocol LData协议
     * @param skipResults int 记录跳过行数
     * @param maxResults int 最大返回行数
     * @throws SQLException JDBC时抛出的异常
     * @throws LDCOContextException 操作DCOContext时抛出的异常
     * @return LMultiData 多记录LMultiData对象
     */
    public LMultiData executeQueryForMulti (Connection conn, LDataProtocol ldata,
                                         int skipResults, int maxResults) throws
        SQLException, LDCOContextException {
        LSqlStatement localSql = getSqlStatement ();
        return queryForMulti (localSql, conn, ldata, skipResults, maxResults);
    }

    /**
     * 查询<strong>多记录</strong>.查询后将每行记录生成的LData加入LMultiData对象
     * @param localSql LSqlStatement 操作缓存sql对象
     * @param conn Connection jdbc的Connection
     * @param paramData LDataProtocol LData协议
     * @param skipResults int 记录跳过行数
     * @param maxResults int 最大返回行数
     * @throws SQLException JDBC时抛出的异常
     * @throws LDCOContextException 操作DCOContext时抛出的异常
     * @return LMultiData
     */
    private LMultiData queryForMulti (LSqlStatement localSql, Connection conn,
                                   LDataProtocol paramData, int skipResults,
                                   int maxResults) throws SQLException,
        LDCOContextException {
        LMultiData md = new LMultiData ("ResultData");

        ResultSet rs = null;
        PreparedStatement ps = null;
        LData dcodata = null;
        LData paramLData = null;
        if (paramData instanceof LData) {
            paramLData = (LData) paramData;
        } else {
            paramLData = toLData ( (LMultiData) paramData);
        }

        try{
        	ps = prepareStatement (conn, localSql, paramLData);
	        // 设置参数
	        setParameters (localSql, ps, paramLData);
	        // 执行
	        rs = ps.executeQuery ();
	
	        int countOfRecords = 0;
	        // 先移到应该到的记录
	        while (countOfRecords < skipResults) {
	            rs.next ();
	            ++countOfRecords;
	        }
	
	        // 移入非空记录的个数
	        countOfRecords = 0;
	        // The limit is checked before rs.next(), so no extra row is fetched once maxResults
	        // rows are collected. A maxResults of 0 returns an empty LMultiData.
	        while ( (maxResults == LDCOStatement.NO_MAXIMUM_RESULTS ||
	                 countOfRecords < maxResults) && rs.next ()) {
	            dcodata = createLData (rs);
	            md.addLData (dcodata);
	            ++countOfRecords;
	        }
	     } catch (SQLException e) {
            LLog.lafj.println (LLogUtils.toDefaultLogForm(getClass().getName(), "runQueryForMulti(LSqlStatement localSql, Connection conn, LDataProtocol paramData, int skipResults, int maxResults)","[LDCOStatement Error] : " + e));
            throw e;
        } catch (LDCOContextException e) {
            throw e;
        } finally{
        	// The result set is closed before its statement. The connection belongs to the caller
        	// and is never closed here.
        	closeResultSet(rs);
        	closeStatement (ps);
        }

        return md;
    }

    /**
     * 查询<strong>单记录</strong>.查询单记录时，如果多个记录则只取第一行记录作为result，其他的将Log之。
     * 此方法的具体操作由queryForOne(LSqlStatement localSql, Connection conn, LDataProtocol paramData) 实现。
     *
     * @param conn Connection jdbc的Connection
     * @param ldata LDataProtocol LData协议
     * @throws SQLException JDBC时抛出的异常
     * @throws LDCOContextException 操作DCOContext时抛出的异常
     * @return LData
     */
    public LData executeQuery(Connection conn, LDataProtocol ldata)
        throws SQLException, LDCOContextException {
        LSqlStatement localSql = getSqlStatement();
        return queryForOne(localSql, conn, ldata);
    }

    /**
     * 查询<strong>单记录</strong>.查询单记录时，如果多个记录则只取第一行记录作为result，其他的将Log之。
     * @param localSql LSqlStatement
     * @param conn Connection jdbc的Connection
     * @param paramData LDataProtocol LData协议
     * @throws SQLException JDBC时抛出的异常
     * @throws LDCOContextException 操作DCOContext时抛出的异常
     * @return LData
     */
    private LData queryForOne(LSqlStatement localSql, Connection conn,
                                 LDataProtocol paramData) throws SQLException,
        LDCOContextException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        LData dcodata = null;
        LData paramLData = null;
        if (paramData instanceof LData) {
            paramLData = (LData) paramData;
        } else {
            paramLData = toLData ( (LMultiData) paramData);
        }

        try {
            ps = prepareStatement (conn, localSql, paramLData);
            // 设置状态参数
            setParameters(localSql, ps, paramLData);
            // 执行
            rs = ps.executeQuery();
            
            // With no rows, dcodata stays null and null is returned.
            if (rs.next()) {
                dcodata = createLData(rs);
            }

            // The second next() only detects extra rows. They are logged and ignored, and the
            // first row is still returned.
            if (rs.next()) {
                LLog.lafj.println (LLogUtils.toDefaultLogForm(getClass().getName(), "runQuery(LSqlStatement localSql, Connection conn, LDataProtocol paramData)","The returned ResultSet in LDCOStatement has more than 1 row. The first row will be returned."));
            }
        } catch (SQLException e) {
            throw e;
        } catch (LDCOContextException e) {
            throw e;
        } finally{
        	closeResultSet(rs);
        	closeStatement (ps);
        }       
        return dcodata;
    }


 /**
     * 将LData中的值设置为PreparedStatement对象的参数
     *
     * @param sta LSqlStatement
     * @param ps PreparedStatement 操作对象PreparedStatement的值
     * @param ld LData 从LData中取得相应的值设置为PreparedStatement的参数
     * @throws SQLException JDBC操作时抛出的SQLException
     */
    private void setParameters (LSqlStatement sta, PreparedStatement ps,
                                LData ld)
        throws SQLException {

        // Same condition as in getSqlStatement. Without this early return, sta.getParameterItems()
        // would be read even though it was never set.
        if (getParameterItemsName () == null) {
            return;
        }

        LParameterItems ps_item = sta.getParameterItems();
        int count = ps_item.getCountOfItems ();

        for (int i = 0; i < count; ++i) {
            // Parameter items are indexed from 0 and JDBC placeholders from 1. setParameter turns
            // i + 1 back into i - 1.
            setParameter (ps, i + 1, ld, ps_item);
        }

    }

    /**
     * 取得LSqlStatment对象用于执行SQL和准备参数,其中parameterItems对象以parameterItemsName
     * 为key从dcoContext获取
     * @return LSqlStatement
     * @throws LDCOContextException
     */
    protected LSqlStatement getSqlStatement() throws LDCOContextException {
        // A new LSqlStatement is built on every call, so rewriting dynamic SQL never leaks between
        // executions. Parameter items are fetched from the context again each time.
        LSqlStatement localSql = new LSqlStatement ();
        localSql.setSql (getSql ());
        // When no parameter items name is set, the parameter items stay unset. setParameters then
        // returns before touching them.
        if (getParameterItemsName () != null) {
            localSql.setParameterItems (getDCOContext ().getParameterItems (getParameterItemsName ()));
        }
        return localSql;
    }

    /**
     * 将LData中对应参数项的值设定为PreparedStatement的对应参数值
     *
     * @param ps PreparedStatement 操作对象PreparedStatement的值
     * @param i int PreparedStatement字段的位置序号
     * @param ld LData 从LData中取得相应的值设置为PreparedStatement的参数
     * @param ps_item LParameterItems 包含参数的项描述对象
     * @throws SQLException JDBC操作时抛出的SQLException
     */
    private void setParameter (PreparedStatement ps, int i, LData ld,
                               LParameterItems ps_item)
        throws SQLException {
        LTypeHandler typeHandler = null;
        // 取本参数位置对应的LData中的值
        LParameterItem pi = ps_item.getParameterItem (i - 1);
        String propName = pi.getPropertyName ();
        Object paramValue = LBeanAccessor.getObject(ld, propName, pi);

        if (paramValue == null) {
            setNullParameter (pi, i, ps);
        }
        else {
            // The handler is chosen by the runtime class of the value, not by the declared JDBC
            // type. Classes with no handler go through the handler registered for Object.
            typeHandler = LTypeHandlerFactory.getTypeHandler(paramValue.getClass());
            if(typeHandler != null) {
                typeHandler.setParameter(ps, i, paramValue);
            } else {
                LTypeHandlerFactory.getTypeHandler(Object.class).setParameter(ps, i, paramValue);
            }
        }

    }

    /**
     * 根据指定的类型,位置设定空值的参数
     * @param pi LParameterItem
     * @param index int
     * @param ps PreparedStatement
     * @throws SQLException
     */
    private void setNullParameter(LParameterItem pi, int index, PreparedStatement ps) throws SQLException {
        // A null value has no runtime class to choose a handler from, so the item's declared JDBC
        // type is used instead.
        int jdbcType = pi.getJdbcType();
        // 框架自定义的类型码映射为对应的JDBC类型，其余按原类型处理
        switch (jdbcType) {
            case -99999:
                ps.setNull(index, Types.OTHER);
                break;
            case -11111:
                ps.setNull(index, Types.VARCHAR);
                break;
            case -77777:
                ps.setNull(index, Types.BOOLEAN);
                break;
            case -55555:
            case -44444:
            case -33333:
            case -66666:
            case -22222:
                ps.setNull(index, Types.NUMERIC);
                break;
            // Any code not listed above is passed to setNull unchanged, so it must be a valid
            // java.sql.Types constant.
            default:
                ps.setNull(index, jdbcType);
        }

    }

    /**
     * 根据当前记录行产生LData对象
     *
     * @param resSet ResultSet 由PreparedStatement类型对象执行后的返回resultSet，resultSet由当前上下文的row决定
     * @return LData
     * @throws LDCOContextException
     * @throws SQLException JDBC操作时抛出的SQLException
     */
    private LData createLData (ResultSet resSet) throws
        LDCOContextException, SQLException {
        LData ld = new LData ();

        // With resultItems configured, only the listed items are read, in the order the item list
        // returns them. Each item needs a TypeHandler or setResult throws.
        if (getResultItemsName () != null){
            LResultItems ris = getDCOContext ().getResultItems (getResultItemsName ());
            LResultItem ri = null;
            Iterator itemnames = ris.getItemNameList();
            while (itemnames.hasNext()) {
            String propName = (String) itemnames.next();
            ri = ris.getResultItem(propName);
            setResult(ri, ld, resSet);
            }
        /* 未配置resultItems时按ResultSetMetaData生成所有列 */
        } else {
            ResultSetMetaData rsMetaData = resSet.getMetaData();
            int colCount = rsMetaData.getColumnCount();
            String propName = "";
            int jdbcType =0;
            // Without resultItems, every column is copied under its lower-cased column name. A
            // later column with the same name overwrites an earlier one.
            for(int i=1;i<=colCount;i++) {
                // 默认值设置
               propName = rsMetaData.getColumnName(i).toLowerCase();
               jdbcType = rsMetaData.getColumnType(i);
               if( jdbcType == Types.VARCHAR){
                   // A NULL VARCHAR is stored as "", never as null.
                   ld.setString(propName, resSet.getString(i) == null ? "" : resSet.getString(i));
                   continue;
               }
               if(jdbcType == Types.NUMERIC) {
                   // A NUMERIC column with a positive scale is stored as a double. A NULL value
                   // becomes 0.0 through getDouble.
                   if ( rsMetaData.getScale( i ) > 0 ){
                       ld.setDouble( propName, resSet.getDouble( i ) ) ;
                   } else {
                       int precision = rsMetaData.getPrecision( i ) ;
                       // Precision picks the smallest type that holds the value. Up to 9 digits
                       // fit an int and up to 18 fit a long, because int max is 2147483647 (10
                       // digits) and long max is 9223372036854775807 (19 digits). Example:
                       // precision 12 becomes a long, and precision 20 or 0 (a number column
                       // without a declared precision) becomes a BigDecimal string.
                       if( precision > 18 || precision == 0 ){
                       ld.setString(propName, resSet.getBigDecimal( i ) == null ? "" : resSet.getBigDecimal( i ).toString() ) ;
                    }else if( precision > 9 && precision <= 18 ){
                       // getLong and getInt return 0 for a NULL column, so a NULL stored here
                       // cannot be told apart from 0.
                       ld.setLong( propName, resSet.getLong( i ) ) ;
                    }else{
                       ld.setInt( propName, resSet.getInt( i ) ) ;
                    }
                }
                continue;
              }
              // All other column types are stored as whatever object the driver returns.
              ld.put(propName, resSet.getObject(i));
            }
        }
        return ld;
    }

    /**
     * Close up the statement so it doesn't cause anymore memory leak errors.
     *
     * @param statement  PreparedStatement
     */
    private void closeStatement(PreparedStatement statement ) {
        if(statement != null) {
            // A failure while closing is swallowed so that it never replaces an exception already
            // thrown from the try block.
            try {
            	statement.close ();
            } catch (SQLException e) {}
        }
    }
    
    /**
     * Close up the result set so it doesn't cause anymore memory leak errors.
     *
     * @param set  ResultSet
     */
    private void closeResultSet(ResultSet set) {
    	if(set != null) {
            // Swallowed for the same reason as in closeStatement.
            try {
            	set.close();
            } catch (SQLException e) {}
        }
    }

    /**
     * 处理sql中的动态元素:$name$按顺序替换为对应LBasePart生成的sql片段,$$表示字面的$
     * @param sql String
     * @param data LData
     * @return String
     * @throws LDCOContextException
     */
    private String processDynamicElements(String sql, LData data) throws
        LDCOContextException {

        // Walks the template with the "$" delimiters returned as tokens, and keeps the previous
        // token in previousToken. Example: "a = $x$ and b = $$" yields "a = ", then the first child
        // part's SQL, then " and b = $". The text of "$x$" is never copied.
        StringTokenizer parser = new StringTokenizer(sql, DYNAMIC_MARKER, true);
        StringBuffer newSql = new StringBuffer();
        int childId = 0;
        LBasePart child = null;
        String previousToken = null;
        String token = null;
        while (parser.hasMoreTokens()) {
            token = parser.nextToken();
            // The previous token was an opening "$", so this token is either a second "$" (an
            // escaped literal) or a parameter name.
            if (DYNAMIC_MARKER.equals(previousToken)) {
                if (DYNAMIC_MARKER.equals(token)) {
                    newSql.append(DYNAMIC_MARKER);
                    // Resetting to null means the "$" just used for the escape cannot open another
                    // marker. So "$$$" is a literal "$" followed by a new opening marker.
                    token = null;
                } else {
                    Object userData = null;
                    if (data != null) {
                        userData = data.get(token);
                    }

                    // Child parts are used strictly in the order the markers appear. The name only
                    // selects the value taken from data, not which part renders it. There must be
                    // at least as many parts as markers.
                    child = getChildPart(childId++);
                    child.setPartialSql(userData);
                    String partialSql = child.getPartialSql();
                    newSql.append(partialSql);

                    // The closing "$" is read here, so the main loop never sees it as an opening
                    // marker.
                    if (!DYNAMIC_MARKER.equals(parser.nextToken())) {
                        LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "processDynamicElements(String sql, LData data)", "LAF_DCO_014", "Unterminated Dynamic parameter in dco-statement '" + this.getName() + "'."));
                        throw new LDCOContextException("LAF_DCO_014", "Unterminated Dynamic parameter in dco-statement '" + this.getName() + "'.");
                    }

                    token = null;
                }
            } else if (!DYNAMIC_MARKER.equals(token)) {
                newSql.append(token);
            }

            previousToken = token;

        }
        return newSql.toString();
    }


    /**
     * 根据结果项的属性类型选取TypeHandler，将结果集中对应的值设置到LData中
     *
     * @param ri LResultItem 结果项
     * @param ld LData 目标LData
     * @param resSet ResultSet 结果集
     * @throws SQLException
     * @throws LDCOContextException 找不到TypeHandler时抛出
     */
    private void setResult(LResultItem ri, LData ld, ResultSet resSet) throws
    SQLException , LDCOContextException {

		// The type comes from the result item, not from the column's metadata.
		Class propertyType = LBeanAccessor.getPropertyTypeForLData(ri);
		LTypeHandler typeHandler =
		    LTypeHandlerFactory.getTypeHandler(propertyType);

        // A missing handler is an error and is logged, unlike setParameter, which falls back to
        // the Object handler.
        if (typeHandler != null) {
            typeHandler.setBeanProperty(ri, resSet, ld);
        } else {
            LLog.lafj.println( LLogUtils.toDefaultLogForm( getClass().getName(),
    		                        "setResult(LResultItem item, LData ldata, ResultSet rs)",
    		                        "LAF_DCO_015",
                                    "TypeHandler is null for '" +
                                            propertyType.getName() + "'."));
            throw new LDCOContextException("LAF_DCO_015",
                                           "TypeHandler is null for '" +
                                           propertyType.getName() + "'.");
        }

    }

    /**
     * 将LMultiData转换为LData:单个值的键设为字符串,多个值的键设为字符串数组
     * @param mdata LMultiData
     * @return LData
     */
    private LData toLData (LMultiData mdata) {
        LData lData = new LData ("DCO_DATA");

        Set keys = mdata.entrySet();
        for (Iterator it = keys.iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            // Each value in the LMultiData must be an ArrayList of Strings, or the casts below
            // fail.
            ArrayList values = (ArrayList) (entry.getValue());
            int size = values.size();
            // Example: a key with ["7"] becomes the String "7", and a key with ["7","8"] becomes
            // String[]{"7","8"}. An empty list becomes an empty String[].
            if (size == 1) {
                lData.setString(key, (String) (values.get(0)));
            } else {
                lData.put(key, (String[]) (values.toArray(new String[size])));
            }

        }

        return lData;
    }

 
}
