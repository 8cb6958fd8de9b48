package laf.application.dao;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Set;
import java.util.regex.Pattern;

import laf.core.exception.LException;
import laf.core.exception.LafException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.foundation.persistent.db.query.LQueryDynamicFactory;
import laf.foundation.persistent.db.query.LQueryFactory;
import laf.foundation.persistent.db.query.LQueryXmlFactory;
import laf.support.collection.LData;

/**
 * Dao 구현 시, 사용될 Query 제작 클래스로서, 설정 값에 따라, Query를 교체한다.
 * 
 */
public class LQueryMaker {

    /**
     * Holds the result of the most recent resolve call, so one instance serves one query at a
     * time. getQuery and getQueryArgument return whatever the last call left here.
     */
    private String query = "";

    private LData queryArgument = null;

    private LData parameterData = null;

    private boolean paging = false;

    /**
     * Added to a key to name each expanded IN element. With key "ids" and three elements, the keys
     * are "ids_lafj_in_0" to "ids_lafj_in_2".
     */
    private static final String IN_PARAM_SUFFIX = "_lafj_in_";

    /**
     * query를 처리해야 될 타입에 따라서 처리한다.
     * 
     * @param queryString 쿼리 스트링
     * @param parameterData 실제 파라메터 값
     * @throws LException
     */
    protected void resolveProcedure(String queryString, LData parameterData) throws LException {
        this.resolveQuery(queryString, parameterData, true);
    }

    /**
     * @param queryString 쿼리 스트링
     * @param parameterData 실제 파라메터 값
     * @throws LException
     */
    protected void resolveSQL(String queryString, LData parameterData) throws LException {
        this.resolveQuery(queryString, parameterData, false);
    }

    /**
     * query를 처리해야 될 타입에 따라서 처리한다.
     * 
     * @param queryString 쿼리 스트링
     * @param parameterData 실제 파라메터 값
     * @param isProcedure 프로시져 여부
     * @throws LException
     */
    private void resolveQuery(String queryString, LData parameterData, boolean isProcedure)
        throws LException {

        // parameterData is kept before lookup because DYNAMIC resolution and IN expansion both
        // read it. IN expansion also adds keys to it.
        this.parameterData = parameterData;
        String queryType = LDaoConstants.getDaoQueryTypeValue();
        String realQuery = null;

        // Text that starts with a known SQL keyword is used as-is whatever the query-type.
        // Anything else is treated as an id for the configured factory.
        if (matchesDmlPattern(queryString, isProcedure)) {
            realQuery = queryString;
        }

        else if ("XML".equals(queryType.toUpperCase())) {
            // The id must contain '/'. It is split at the last one, so "a/b/c" gives file "a/b"
            // and entry "c". With no '/', lastIndexOf returns -1 and substring(0, -1) throws.
            int slashIndex = queryString.lastIndexOf('/');
            String fileName = queryString.substring(0, slashIndex);
            String attributeName = queryString.substring(slashIndex + 1);
            realQuery = LQueryXmlFactory.getInstance().get(fileName, attributeName).getSql();

            if (realQuery == null) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "resolveSQL(String queryString, LData parameterData, boolean isProcedure)",
                    "LAF_DAO_002",
                    "Does not exist Query String(fileName:" + fileName + ", attributeName:" + attributeName + ")"));
                throw new LafException("LAF_DAO_002", "Does not exist Query String(fileName:"
                    + fileName + ", attributeName:" + attributeName + ")");
            }

        }

        else if ("PLAIN".equals(queryType.toUpperCase())) {
            realQuery = LQueryFactory.getInstance().get("default", queryString).getSql();

            if (realQuery == null) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "resolveSQL(String queryString, LData parameterData, boolean isProcedure)",
                    "LAF_DAO_002",
                    "Does not exist Query String(fileName:" + queryString + ")"));
                throw new LafException("LAF_DAO_002", "Does not exist Query String(fileName:"
                    + queryString + ")");
            }

        }

        else if ("DYNAMIC".equals(queryType.toUpperCase())) {
            int slashIndex = queryString.lastIndexOf('/');
            String fileName = queryString.substring(0, slashIndex);
            String attributeName = queryString.substring(slashIndex + 1);
            realQuery = LQueryDynamicFactory.getInstance().get(fileName, attributeName, parameterData).getSql();

            if (realQuery == null) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "resolveSQL(String queryString, LData parameterData, boolean isProcedure)",
                    "LAF_DAO_002",
                    "Does not exist Query String(fileName:" + fileName + ", attributeName:" + attributeName + ")"));
                throw new LafException("LAF_DAO_002", "Does not exist Query String(fileName:"
                    + fileName + ", attributeName:" + attributeName + ")");
            }
        }

        else {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                "resolveSQL(String queryString, LData parameterData, boolean isProcedure)",
                "LAF_DAO_003",
                "Value of '/configuration/laf/auto-dao/query-type' in laf.xml must equals xml(or plain or dynamic) : "
                    + queryType));
            throw new LafException("LAF_DAO_003",
                "Value of '/configuration/laf/auto-dao/query-type' in laf.xml must equals xml(or plain or dynamic) : "
                    + queryType);
        }

        // Binding always runs after lookup, so a statement given as literal text still has its
        // ${...} tokens processed.
        this.bindQuery(realQuery, parameterData, isProcedure);
    }

    /**
     * raw Query를 반환한다.
     * 
     * @param queryString 쿼리 스트링
     * @param parameterData 실제 파라메터 값
     * @throws LException
     */
    protected String resolveRawSQL(String queryString, LData parameterData) throws LException {

        // Same lookup as resolveQuery, but nothing is bound and no field is changed. The caller
        // gets the query text with its tokens intact.
        String queryType = LDaoConstants.getDaoQueryTypeValue();
        String realQuery = null;

        if (matchesDmlPattern(queryString, false)) {
            realQuery = queryString;
        }

        else if ("XML".equals(queryType.toUpperCase())) {
            int slashIndex = queryString.lastIndexOf('/');
            String fileName = queryString.substring(0, slashIndex);
            String attributeName = queryString.substring(slashIndex + 1);
            realQuery = LQueryXmlFactory.getInstance().get(fileName, attributeName).getSql();

            if (realQuery == null) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "resolveRawSQL(String queryString, LData parameterData)",
                    "LAF_DAO_002",
                    "Does not exist Query String(fileName:" + fileName + ", attributeName:" + attributeName + ")"));
                throw new LafException("LAF_DAO_002", "Does not exist Query String(fileName:"
                    + fileName + ", attributeName:" + attributeName + ")");
            }

        }

        else if ("PLAIN".equals(queryType.toUpperCase())) {
            realQuery = LQueryFactory.getInstance().get("default", queryString).getSql();

            if (realQuery == null) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "resolveRawSQL(String queryString, LData parameterData)",
                    "LAF_DAO_002",
                    "Does not exist Query String(fileName:" + queryString + ")"));
                throw new LafException("LAF_DAO_002", "Does not exist Query String(fileName:"
                    + queryString + ")");
            }

        }

        else if ("DYNAMIC".equals(queryType.toUpperCase())) {
            int slashIndex = queryString.lastIndexOf('/');
            String fileName = queryString.substring(0, slashIndex);
            String attributeName = queryString.substring(slashIndex + 1);
            realQuery = LQueryDynamicFactory.getInstance().get(fileName, attributeName, parameterData).getSql();

            if (realQuery == null) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                    "resolveRawSQL(String queryString, LData parameterData)",
                    "LAF_DAO_002",
                    "Does not exist Query String(fileName:" + fileName + ", attributeName:" + attributeName + ")"));
                throw new LafException("LAF_DAO_002", "Does not exist Query String(fileName:"
                    + fileName + ", attributeName:" + attributeName + ")");
            }
        }

        else {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                "resolveRawSQL(String queryString, LData parameterData)",
                "LAF_DAO_003",
                "Value of '/configuration/laf/auto-dao/query-type' in laf.xml must equals xml(or plain or dynamic) : "
                    + queryType));
            throw new LafException("LAF_DAO_003",
                "Value of '/configuration/laf/auto-dao/query-type' in laf.xml must equals xml(or plain or dynamic) : "
                    + queryType);
        }

        return realQuery;
    }

    /**
     * query를 binding 타입에 따라서, Query변환 인자를 설정한다.
     * 
     * @param realQuery 실제 쿼리 스트링
     * @param parameterData 실제 파라메터 값
     * @param isProcedure 프로시져 여부
     * @throws LException
     */
    private void bindQuery(String realQuery, LData parameterData, boolean isProcedure)
        throws LException {

        // The binding setting is compared case-insensitively. BIND rewrites tokens to "?", and
        // SEQUENCE leaves the query text unchanged.
        String queryBind = LDaoConstants.getDaoQueryBindingValue();

        if ("BIND".equals(queryBind.toUpperCase())) {
            bindParameters(realQuery, isProcedure);
        }

        else if ("SEQUENCE".equals(queryBind.toUpperCase())) {
            sequenceQuery(realQuery, parameterData);
        }

        else {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(),
                "replaceStr(String realQuery, LData parameterData, boolean isProcedure)",
                "LAF_DAO_004",
                "Value of '/configuration/laf/auto-dao/query-type' in laf.xml must equals sequence(or bind or dynamic) => "
                    + queryBind));
            throw new LafException("LAF_DAO_004",
                "Value of '/configuration/laf/auto-dao/query-type' in laf.xml must equals sequence(or bind or dynamic) => "
                    + queryBind);
        }

    }

    /**
     * 바인딩 모드 일 때, ${...} 형식의 파라미터를 ? 로 바꾸고 바인딩 인자를 설정한다.
     * 
     * @param realQuery 실제 쿼리 스트링
     * @param isProcedure 프로시져 여부
     */
    private void bindParameters(String realQuery, boolean isProcedure) {

        // startIndex and endIndex bound the current token, from "${" through the "}".
        int startIndex = 0; // 바인딩 모드 일 때, 시작 위치
        int endIndex = 0; // 바인딩 모드 일 떄, 끝 위치

        StringBuffer sb = new StringBuffer(realQuery);

        int len = sb.length();
        queryArgument = new LData();

        LinkedList<String> keys = new LinkedList<String>();
        LinkedList<String> types = new LinkedList<String>();
        LinkedList<String> params = new LinkedList<String>();

        queryArgument.set("key", keys);
        queryArgument.set("type", types);
        queryArgument.set("param", params);

        // Each pass replaces one ${...} token and searches again from the same position. This
        // works because the inserted "?" text never contains "${". len is refreshed after each
        // replace because the buffer shrinks.
        while (startIndex < len && (startIndex = sb.indexOf("${", startIndex)) != -1) {

            String value = "?";

            endIndex = sb.indexOf("}", startIndex);
            ++endIndex;

            // The whole token, braces included, is split on ':'. The first piece keeps the leading
            // "${" and the last keeps the trailing "}", which the substrings below strip. For
            // example, "${id:INTEGER:IN}" gives key "id", type "INTEGER" and param "IN".
            String parts[] = sb.substring(startIndex, endIndex).split(":");

            // keys, types and params are parallel. Index n in each describes the n-th "?" of the
            // final query, in order of appearance.
            keys = (LinkedList<String>) queryArgument.get("key");
            types = (LinkedList<String>) queryArgument.get("type");
            params = (LinkedList<String>) queryArgument.get("param");

            /* PS와 Statement 용 모두 사용할 수 있어야 한다. */

            if (parts.length == 3) { // ${key:type:param} 형식이어야 한다.

                // 앞의 ${ 와 뒤의 } 를 제외한 값을 사용한다.
                String key = parts[0].substring(2, parts[0].length());
                String type = parts[1].substring(0);
                String param = parts[2].substring(0, parts[2].length() - 1);

                // IN expansion happens only when paging is false, so setPaging must be called
                // before resolving. The list must be an ArrayList under the key. For each element,
                // a suffixed key is written back into the caller's parameterData. Three elements
                // produce "? , ?  , ? " in place of the token. An empty or missing list gives one
                // "?" bound to NULL, which matches no row.
                if (paging == false && "IN".equals(param.toUpperCase())) {
                    ArrayList list = (ArrayList) parameterData.get(key);
                    if (list == null || list.isEmpty()) {
                        list = new ArrayList();
                        list.add(null);
                    }

                    for (int index = 0; index < list.size(); index++) {
                        keys.add(key + IN_PARAM_SUFFIX + index);
                        types.add(type.toUpperCase());
                        params.add(param.toUpperCase());

                        // IN 파라미터를 event.data에 추가로 설정해 준다.
                        parameterData.set(key + IN_PARAM_SUFFIX + index, list.get(index));

                        // IN 절 파라미터를 배열로 인식하지 못한다. 변수로 변환해 주어야 한다.
                        if (index == 0) {
                            value = value;
                        }
                        else {
                            value += " , ?"+" ";
                        }

                    }

                }
                else {
                    keys.add(key);
                    types.add(type.toUpperCase());
                    params.add(param.toUpperCase());
                }

            }
            else if (isProcedure && parts.length == 2) { // ${key:param} 형식이어야 한다. (procedure)
                // 앞의 ${ 와 뒤의 } 를 제외한 값을 사용한다.
                String key = parts[0].substring(2, parts[0].length());
                String param = parts[1].substring(0, parts[1].length() - 1);

                keys.add(key);

                // For procedures, INPARAM binds as STRING and OUTPARAM or INOUTPARAM as VARCHAR.
                // Any other second part is taken as the type and bound as INPARAM. For example,
                // "${amt:NUMBER}" gives type NUMBER and param INPARAM.
                if ("INPARAM".equals(param.toUpperCase())) {
                    types.add("STRING");
                    params.add(param.toUpperCase());
                }
                else if ("OUTPARAM".equals(param.toUpperCase()) || "INOUTPARAM".equals(param.toUpperCase())) {
                    types.add("VARCHAR");
                    params.add(param.toUpperCase());
                }
                else {
                    // INPARAM, OUTPARAM, INOUTPARAM 이 아니면 타입으로 보고 INPARAM 으로 처리한다.
                    types.add(param.toUpperCase());
                    params.add("INPARAM");
                }

            }
            else if (!isProcedure && parts.length == 2) { // ${key:type} 형식이어야 한다.
                // 앞의 ${ 와 뒤의 } 를 제외한 값을 사용한다.
                String key = parts[0].substring(2, parts[0].length());
                String type = parts[1].substring(0, parts[1].length() - 1);

                // A two-part SQL token whose type is IN is expanded like the three-part form.
                // Every element is typed STRING, and params holds "IN".
                if (paging == false && "IN".equals(type.toUpperCase())) {
                    ArrayList list = (ArrayList) parameterData.get(key);
                    if (list == null || list.isEmpty()) {
                        list = new ArrayList();
                        list.add(null);
                    }

                    for (int index = 0; index < list.size(); index++) {
                        keys.add(key + IN_PARAM_SUFFIX + index);
                        types.add("STRING");
                        params.add(type.toUpperCase());

                        // IN 파라미터를 event.data에 추가로 설정해 준다.
                        parameterData.set(key + IN_PARAM_SUFFIX + index, list.get(index));

                        // IN 절 파라미터를 배열로 인식하지 못한다. 변수로 변환해 주어야 한다.
                        if (index == 0) {
                            value = value;
                        }
                        else {
                            value += " , ?"+" ";
                        }

                    }

                }
                else {
                    keys.add(key);
                    types.add(type.toUpperCase());
                    params.add("");
                }

            }
            else if (!isProcedure && parts.length == 1) { // ${key} 형식이어야 한다. (SQL)

                keys.add(parts[0].substring(2, parts[0].length() - 1));
                types.add("STRING");
                params.add("");

            }
            else if (isProcedure && parts.length == 1) { // ${key} 형식이어야 한다. (procedure)

                // Tokens of any other shape, such as four parts, add no key, type or param, yet
                // are still replaced by "?" below.
                keys.add(parts[0].substring(2, parts[0].length() - 1));
                types.add("VARCHAR");
                params.add("INPARAM");

            }

            // 치환한 위치부터 다시 검색한다.
            sb.replace(startIndex, endIndex, value);
            len = sb.length();
        }

        this.query = sb.toString();
    }

    /**
     * Sequence형 파리매터를 처리한다.
     * 
     * @param realQuery 실제 쿼리 스트링
     * @param parameterData 실제 파라메터 값
     */
    private void sequenceQuery(String realQuery,LData parameterData) {

        // In SEQUENCE mode the argument maps each parameter key to the simple class name of its
        // value. "class java.lang.String" becomes "String". A null value makes getClass throw.
        queryArgument = new LData();

        Set set = parameterData.keySet();

        Object[] arrays = set.toArray(new String[set.size()]);
        int arrayCount = arrays.length;

        for (int index = 0; index < arrayCount; index++) {
            String tempClass = parameterData.get(arrays[index].toString()).getClass().toString();
            String className = tempClass.substring(tempClass.lastIndexOf(".") + 1);
            queryArgument.set(arrays[index].toString(), className);
        }

        this.query = realQuery;
    }

    /**
     * DML 쿼리문 패턴을 확인한다.
     * 
     * @param queryString 쿼리 스트링
     * @param isProcedure 프로시져 여부 (사용하지 않음)
     * @return 쿼리문 자체이면 true
     */
    private boolean matchesDmlPattern(String queryString, boolean isProcedure) {
        // The leading keyword is matched after upper-casing and trimming, so case and surrounding
        // blanks do not matter. DOTALL lets the text span several lines. The isProcedure argument
        // plays no part.
        String SQL_PATTERN = "^(INSERT|SELECT|UPDATE|DELETE|CREATE|UPDATE|WITH|CALL|EXECUTE)\\s+.*$";
        Pattern pattern = Pattern.compile(SQL_PATTERN, Pattern.DOTALL);
        queryString = queryString.toUpperCase().trim();
        return pattern.matcher(queryString).matches();
    }

    /**
     * Returns the query text produced by the last resolveSQL or resolveProcedure call, with "?" in
     * place of tokens in BIND mode.
     */
    public String getQuery() {
        return query;
    }

    /**
     * In BIND mode this holds the "key", "type" and "param" lists. In SEQUENCE mode it holds
     * key-to-class-name entries.
     */
    public LData getQueryArgument() {
        return queryArgument;
    }

    public boolean isPaging() {
        return paging;
    }

    public void setPaging(boolean paging) {
        this.paging = paging;
    }
}
