/*
 * Turns either literal SQL or a named query reference into executable SQL plus binding metadata,
 * and keeps both in instance fields for getQuery and getQueryArgument. Literal SQL is used as is;
 * other references are looked up through the XML, plain or dynamic query factory chosen by
 * configuration. The configured binding mode then either rewrites ${...} tokens into JDBC '?'
 * markers with parallel key, type and param lists, or leaves the SQL unchanged and records each
 * parameter's value class. Each resolve call overwrites the previous result, and setPaging must be
 * called before resolving for it to affect IN expansion.
 */
package lafx.bridge.gauce.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import laf.application.dao.LDaoConstants;
import laf.core.exception.LException;
import laf.core.exception.LafException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.foundation.persistent.db.query.LQueryDynamicFactory;
import laf.foundation.persistent.db.query.LQueryFactory;
import laf.foundation.persistent.db.query.LQueryXmlFactory;
import laf.support.collection.LData;

/**
 * 쿼리 및 파라미터 정보를 처리하는 Class
 */
public class LQueryMaker {
	
	/**
	 * SQL produced by the last resolve call; stays "" until one succeeds.
	 */
	private String query = "";
	/**
	 * Binding metadata from the last resolve call: in BIND mode three lists under "key", "type"
	 * and "param"; in SEQUENCE mode parameter names mapped to simple class names. Null before any
	 * resolve.
	 */
	private LData queryArgument = null;
	/**
	 * When true, IN tokens are not expanded into one marker per list element and bind as a single
	 * '?' instead.
	 */
	private boolean paging = false;
	/**
	 * Caller's parameter map, stored by resolve because bindParameters reads this field rather
	 * than taking it as an argument.
	 */
	private LData parameterData = null;
	/**
	 * Separator for keys generated during IN expansion, e.g. "ids" element 2 becomes
	 * "ids_lafj_in_2".
	 */
	private final static String IN_SUFFIX = "_lafj_in_";
	
	
	
	
	
	
	/**
	 * Procedure mode changes how two-part and one-part tokens are read: directions
	 * INPARAM/OUTPARAM/INOUTPARAM are recognised, and bare keys default to VARCHAR INPARAM.
	 */
	protected void resolveProcedure(final String queryString, final LData parameterData) throws LException {
        resolve(queryString, parameterData, true);
    }

	/**
	 * Plain-statement mode: a two-part token's second part is a type or IN, and bare keys default
	 * to STRING.
	 */
	protected void resolveSQL(final String queryString, final LData parameterData) throws LException {
        resolve(queryString, parameterData, false);
    }

    /**
     * Finds the SQL text, then hands it to applyBinding, which fills query and queryArgument.
     */
    private void resolve(final String queryString, final LData parameterData, final boolean isProcedure) throws LException {

        // Must be stored before applyBinding runs, because bindParameters reads and adds to the
        // field.
        this.parameterData = parameterData;

        // Compared upper-cased below, so "xml", "Xml" and "XML" select the same branch.
        String queryTypeValue = LDaoConstants.getDaoQueryTypeValue();

        String realQuery = null;

        if (isDirectSql(queryString, isProcedure)) {

            realQuery = queryString;
        }
        else {

            if ("XML".equals(queryTypeValue.toUpperCase())) {

                // Splits at the last '/', e.g. "user/member/selectList" gives file "user/member"
                // and attribute "selectList". A reference without '/' makes substring(0, -1) throw
                // StringIndexOutOfBoundsException.
                int idx = queryString.lastIndexOf('/');

                String fileName = queryString.substring(0, idx);
                String attributeName = queryString.substring(idx + 1);

                realQuery = LQueryXmlFactory.getInstance().get(fileName, attributeName).getSql();

                // A missing statement is logged and raised as LAF_DAO_002 with the file and
                // attribute names.
                if (realQuery == null) {

                    LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "resolveSQL(String queryString, LData parameterData, boolean isProcedure)", "LAF_DAO_002", new StringBuffer("Does not exist Query String(fileName:").append(fileName).append(", attributeName:").append(attributeName).append(")").toString()));
                    throw new LafException("LAF_DAO_002", new StringBuffer("Does not exist Query String(fileName:").append(fileName).append(", attributeName:").append(attributeName).append(")").toString());
                }
            }
            else if ("PLAIN".equals(queryTypeValue.toUpperCase())) {

                // Plain mode does not split the reference; the whole string is looked up under the
                // "default" group.
                realQuery = LQueryFactory.getInstance().get("default", queryString).getSql();

                if (realQuery == null) {

                    LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "resolveSQL(String queryString, LData parameterData, boolean isProcedure)", "LAF_DAO_002", new StringBuffer("Does not exist Query String(fileName:").append(queryString).append(")").toString()));
                    throw new LafException("LAF_DAO_002", new StringBuffer("Does not exist Query String(fileName:").append(queryString).append(")").toString());
                }
            }
            else if ("DYNAMIC".equals(queryTypeValue.toUpperCase())) {

                int idx = queryString.lastIndexOf('/');

                String fileName = queryString.substring(0, idx);
                String attributeName = queryString.substring(idx + 1);

                // Dynamic mode also passes the parameters so the factory can build the SQL from
                // their values.
                realQuery = LQueryDynamicFactory.getInstance().get(fileName, attributeName, parameterData).getSql();

                if (realQuery == null) {

                    LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "resolveSQL(String queryString, LData parameterData, boolean isProcedure)", "LAF_DAO_002", new StringBuffer("Does not exist Query String(fileName:").append(fileName).append(", attributeName:").append(attributeName).append(")").toString()));
                    throw new LafException("LAF_DAO_002", new StringBuffer("Does not exist Query String(fileName:").append(fileName).append(", attributeName:").append(attributeName).append(")").toString());
                }
            }
            else {

                // Any other configured query type is rejected with LAF_DAO_003.
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "resolveSQL(String queryString, LData parameterData, boolean isProcedure)", "LAF_DAO_003", new StringBuffer("Value of '/configuration/laf/auto-dao/query-type' in laf.xml must equals xml(or plain or dynamic) : ").append(queryTypeValue).toString()));
                throw new LafException("LAF_DAO_003", new StringBuffer("Value of '/configuration/laf/auto-dao/query-type' in laf.xml must equals xml(or plain or dynamic) : ").append(queryTypeValue).toString());
            }
        }

        applyBinding(realQuery, parameterData, isProcedure);
    }

    /**
     * Same lookup rules as resolve, but returns the SQL text without binding and without touching
     * query, queryArgument or parameterData.
     */
    protected String resolveRawSQL(final String queryString, final LData parameterData) throws LException {

        String queryTypeValue = LDaoConstants.getDaoQueryTypeValue();

        String realQuery = null;

        if (isDirectSql(queryString, false)) {

            realQuery = queryString;
        }
        else {

            if ("XML".equals(queryTypeValue.toUpperCase())) {

                int idx = queryString.lastIndexOf('/');

                String fileName = queryString.substring(0, idx);
                String attributeName = queryString.substring(idx + 1);

                realQuery = LQueryXmlFactory.getInstance().get(fileName, attributeName).getSql();

                if (realQuery == null) {

                    LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "resolveRawSQL(String queryString, LData parameterData)", "LAF_DAO_002", new StringBuffer("Does not exist Query String(fileName:").append(fileName).append(", attributeName:").append(attributeName).append(")").toString()));
                    throw new LafException("LAF_DAO_002", new StringBuffer("Does not exist Query String(fileName:").append(fileName).append(", attributeName:").append(attributeName).append(")").toString());
                }
            }
            else if ("PLAIN".equals(queryTypeValue.toUpperCase())) {

                realQuery = LQueryFactory.getInstance().get("default", queryString).getSql();

                if (realQuery == null) {

                    LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "resolveRawSQL(String queryString, LData parameterData)", "LAF_DAO_002", new StringBuffer("Does not exist Query String(fileName:").append(queryString).append(")").toString()));
                    throw new LafException("LAF_DAO_002", new StringBuffer("Does not exist Query String(fileName:").append(queryString).append(")").toString());
                }
            }
            else if ("DYNAMIC".equals(queryTypeValue.toUpperCase())) {

                int idx = queryString.lastIndexOf('/');

                String fileName = queryString.substring(0, idx);
                String attributeName = queryString.substring(idx + 1);

                realQuery = LQueryDynamicFactory.getInstance().get(fileName, attributeName, parameterData).getSql();

                if (realQuery == null) {

                    LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "resolveRawSQL(String queryString, LData parameterData)", "LAF_DAO_002", new StringBuffer("Does not exist Query String(fileName:").append(fileName).append(", attributeName:").append(attributeName).append(")").toString()));
                    throw new LafException("LAF_DAO_002", new StringBuffer("Does not exist Query String(fileName:").append(fileName).append(", attributeName:").append(attributeName).append(")").toString());
                }
            }
            else {

                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "resolveRawSQL(String queryString, LData parameterData)", "LAF_DAO_003", new StringBuffer("Value of '/configuration/laf/auto-dao/query-type' in laf.xml must equals xml(or plain or dynamic) : ").append(queryTypeValue).toString()));
                throw new LafException("LAF_DAO_003", new StringBuffer("Value of '/configuration/laf/auto-dao/query-type' in laf.xml must equals xml(or plain or dynamic) : ").append(queryTypeValue).toString());
            }
        }

        return realQuery;
    }

    /**
     * The configured binding value, compared upper-cased, picks the step: BIND rewrites tokens to
     * '?', SEQUENCE keeps the SQL as is. Anything else throws LAF_DAO_004.
     */
    private void applyBinding(final String realQuery, final LData parameterData, final boolean isProcedure) throws LException {

        String daoBindingTypeValue = LDaoConstants.getDaoQueryBindingValue();

        if ("BIND".equals(daoBindingTypeValue.toUpperCase())) {

            bindParameters(realQuery, isProcedure);

        }
        else if ("SEQUENCE".equals(daoBindingTypeValue.toUpperCase())) {

            applySequence(realQuery, parameterData);

        }
        else {

            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "replaceStr(String realQuery, LData parameterData, boolean isProcedure)", "LAF_DAO_004", new StringBuffer("Value of '/configuration/laf/auto-dao/query-type' in laf.xml must equals sequence(or bind or dynamic) => ").append(daoBindingTypeValue).toString()));
            throw new LafException("LAF_DAO_004", new StringBuffer("Value of '/configuration/laf/auto-dao/query-type' in laf.xml must equals sequence(or bind or dynamic) => ").append(daoBindingTypeValue).toString());
        }
    }


 // ${pay_acult_no:STRING}
    private void bindParameters(final String queryString, final boolean isProcedure) {

        // The three lists stay index-aligned with the '?' markers in the rewritten SQL, in the
        // order the tokens appear.
        StringBuffer realQuery = new StringBuffer(queryString);

        queryArgument = new LData();

        LinkedList<String> keyList = new LinkedList<String>();
        LinkedList<String> typeList = new LinkedList<String>();
        LinkedList<String> paramList = new LinkedList<String>();

        queryArgument.set("key",   keyList);
        queryArgument.set("type",  typeList);
        queryArgument.set("param", paramList);

        int from = 0, start = 0, end = 0;
        int realLength = realQuery.length();
        String[] parts;
        String replaceStr = "?";

        // Each pass searches from the last replacement point, and since '?' holds no "${",
        // replaced text is never rescanned.
        while (from < realLength) {
            from = start;
            start = realQuery.indexOf("${", from);
            end = realQuery.indexOf("}", start);
            if (start == -1) {
                break;
            }
            // end is moved past '}' so the token includes it; "${ids:STRING:IN}" splits into
            // "${ids", "STRING" and "IN}".
            parts = realQuery.substring(start, ++end).split(":");

           keyList   = (LinkedList<String>)queryArgument.get("key");
           typeList  = (LinkedList<String>)queryArgument.get("type");
           paramList = (LinkedList<String>)queryArgument.get("param");

           if (parts.length == 3) {

               String key   = parts[0].substring(2, parts[0].length());
               String type  = parts[1].substring(0);
               String param = parts[2].substring(0, parts[2].length()-1);

               // Expansion example: ids = [a, b] adds keys ids_lafj_in_0 and ids_lafj_in_1, each
               // STRING/IN, and the token becomes "? , ? ".
               if ((!paging) && ("IN".equals(param.toUpperCase()))) {

                   ArrayList<?> paramArray = (ArrayList<?>) parameterData.get(key);
                   // An empty or missing list binds one NULL, so "IN (?)" matches no row.
                   if (paramArray == null || paramArray.isEmpty()) paramArray = new ArrayList<Object>(Arrays.asList((Object) null));

                   for (int j=0; j<paramArray.size(); j++) {

                       keyList.add(new StringBuffer(key).append(IN_SUFFIX).append(j).toString());

                       typeList.add(type.toUpperCase());
                       paramList.add(param.toUpperCase());

                       // Writes each element into the caller's parameter map under its generated
                       // key, so the map grows on each IN expansion.
                       parameterData.set(new StringBuffer(key).append(IN_SUFFIX).append(j).toString(), paramArray.get(j));

                       // The first element keeps the single "?"; each later one appends " , ? ",
                       // giving n markers for n elements.
                       replaceStr = j == 0 ? replaceStr : new StringBuffer(replaceStr).append(" , ? ").toString();
                   }

               }
               else {

                   // Three-part tokens not expanded keep their declared type and param,
                   // upper-cased.
                   keyList.add(key);

                   typeList.add(type.toUpperCase());
                   paramList.add(param.toUpperCase());
               }
           }
           else if ((isProcedure) && (parts.length == 2)) {

               // Example: "${id:OUTPARAM}" gives key "id", type VARCHAR, param OUTPARAM;
               // "${id:NUMBER}" gives type NUMBER, param INPARAM.
               String key   = parts[0].substring(2, parts[0].length());
               String param = parts[1].substring(0, parts[1].length()-1);

               keyList.add(key);

               if ("INPARAM".equals(param.toUpperCase())) {

                   typeList.add("STRING");
                   paramList.add(param.toUpperCase());

               }
               else if ("OUTPARAM".equals(param.toUpperCase()) || "INOUTPARAM".equals(param.toUpperCase())) {

                   typeList.add("VARCHAR");
                   paramList.add(param.toUpperCase());

               }
               else {

                   // A second part that is not a direction is read as the type, and the parameter
                   // defaults to input.
                   typeList.add(param.toUpperCase());
                   paramList.add("INPARAM");
               }
           }
           else if ((!isProcedure) && (parts.length == 2)) {

               String key   = parts[0].substring(2, parts[0].length());
               String param = parts[1].substring(0, parts[1].length()-1);

               if ((!paging) && ("IN".equals(param.toUpperCase()))) {

                   // Same expansion as the three-part case, but every element is typed STRING
                   // because no type was given.
                   ArrayList<?> paramArray = (ArrayList<?>) parameterData.get(key);
                   // An empty or missing list binds one NULL, so "IN (?)" matches no row.
                   if (paramArray == null || paramArray.isEmpty()) paramArray = new ArrayList<Object>(Arrays.asList((Object) null));

                   for (int j=0; j<paramArray.size(); j++) {

                       keyList.add(new StringBuffer(key).append(IN_SUFFIX).append(j).toString());
                       typeList.add("STRING");
                       paramList.add(param.toUpperCase());

                       parameterData.set(new StringBuffer(key).append(IN_SUFFIX).append(j).toString(), paramArray.get(j));

                       replaceStr = j == 0 ? replaceStr : new StringBuffer(replaceStr).append(" , ? ").toString();
                   }

               }
               else {

                   keyList.add(key);

                   // For "${amt:NUMBER}" the type is NUMBER and param stays "".
                   typeList.add(param.toUpperCase());
                   paramList.add("");
               }
           }
           else if ((!isProcedure) && (parts.length == 1)) {

               // Strips both "${" and "}", e.g. "${name}" gives key "name".
               String key = parts[0].substring(2, parts[0].length()-1);

               keyList.add(key);

               typeList.add("STRING");
               paramList.add("");
           }
           else if ((isProcedure) && (parts.length == 1)) {

               String key = parts[0].substring(2, parts[0].length()-1);

               keyList.add(key);

               typeList.add("VARCHAR");
               paramList.add("INPARAM");
           }

           // The whole token, braces included, is replaced; the length is refreshed because IN
           // expansion can lengthen the text.
           realQuery.replace(start, end, replaceStr);

           realLength = realQuery.length();
           // Reset so the next token starts from a single marker again.
           replaceStr = "?";
        }

        query = realQuery.toString();
    }

    /**
     * Leaves the SQL unchanged and records, for each parameter, the simple class name of its
     * value.
     */
    private void applySequence(final String realQuery, final LData parameterData) {

        queryArgument = new LData();

        Set<?> keys = parameterData.keySet();
        Object[] keyArray = keys.toArray(new String[keys.size()]);
        int keysLength = keyArray.length;
        String paramType = null;
        String paramTypeClass = null;

        for (int i=0; i<keysLength; i++) {

            // Class.toString gives e.g. "class java.lang.Integer", so the part after the last '.'
            // is "Integer".
            paramTypeClass = parameterData.get(keyArray[i].toString()).getClass().toString();
            paramType = paramTypeClass.substring(paramTypeClass.lastIndexOf(".")+1);
            queryArgument.set(keyArray[i].toString(), paramType);
        }

        query = realQuery;
    }

    private boolean isDirectSql(final String realQuery, final boolean isProcedure) {

        // Matching is case-insensitive because the text is upper-cased first. The keyword must be
        // followed by whitespace. DOTALL lets the text run over several lines.
        String regexSelect = "^(INSERT|SELECT|UPDATE|DELETE|CREATE|UPDATE|WITH|CALL|EXECUTE)\\s+.*$";

        // Upper-cased and trimmed, so "  select * from t" counts as literal SQL while
        // "user/member/selectList" does not.
        String tempS = realQuery.toUpperCase().trim();

        Pattern p = Pattern.compile(regexSelect, Pattern.DOTALL);
        Matcher m = p.matcher(tempS);
        return m.matches();
    }

    /**
     * Valid only after a resolve call; SEQUENCE mode returns the source SQL unchanged.
     */
    public String getQuery() {
    	
        return query;
    }

    public LData getQueryArgument() {
    	
        return queryArgument;
    }

	public boolean isPaging() {
		
		return paging;
	}

	/**
	 * Read only while tokens are bound, so it must be set before resolveSQL or resolveProcedure.
	 */
	public void setPaging(final boolean paging) {
		
		this.paging = paging;
	}
}
