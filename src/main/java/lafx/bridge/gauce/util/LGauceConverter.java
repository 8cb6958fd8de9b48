package lafx.bridge.gauce.util;

import com.gauce.GauceDataColumn;
import com.gauce.GauceDataRow;
import com.gauce.GauceDataSet;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.support.collection.LData;
import laf.support.collection.LMultiData;
import laf.support.tools.converter.LNamingFactory;

/**
 * < LGauceConverter > 클래스는 Structure List 또는 LMultiData와 <br>
 * GauceDataSet 간에 변환기능을 제공한다.<br>
 * <br>
 * Structure형   >  GauceDataSet <br>
 *  1)Structure List로 접근 <br>
 *   LGauceConverter.convertToGauceDataSet(< Structure List >,   gauceDataSet);<br>
 *  2)LMultiData로 접근<br>
 *   LGauceConverter.convertToGauceDataSet(< LData >,LMultiData, gauceDataSet);<br>
 * <br>
 * GauceDataSet > LMultiData<br>
 *   1)LMultiData로 접근 <br>
 *     LGauceConverter.convertToLMultiData(gauceDataSet);<br>
 *   2)LData로 접근<br>
 *     LGauceConverter.convertToLData(gauceDataSet);<br>
 *     => Data가 한 Row 인경우 <br>
 *   3)JobType(NORMAL,INSERT,UPDATE,DELETE 에 대한  JobType Field)포함하여 LData/LMultiData로 변환<br>
 *     LGauceConverter.convertToLDataWithJobType(gauceDataSet);<br>
 *     LGauceConverter.convertToLMultiDataWithJobType(gauceDataSet);<br>
 * <br>
 * ResultSet   >  GauceDataSet<br>
 *    1)ResultSet에서 GauceDataSet의 Header 정보로 변환<br>
 *      LGauceConverter.makeHeaderFromResultSet(resultSet);<br>
 *      LGauceConverter.makeHeaderFromResultSet(resultSet, pkHeader);<br>
 */
public class LGauceConverter {


    //< Gauce DataSet의 gauceDataRow에 대한 상태정보 modifiedType >
    public final static int TB_JOB_NORMAL = 0x0001;

    public final static int TB_JOB_INSERT = 0x0002;

    public final static int TB_JOB_UPDATE = 0x0003;

    public final static int TB_JOB_DELETE = 0x0004;

    //LMultidata로 변환시 GauceDataRow의 상태정보얻을 Key 정의
    public final static String KEY_GAUCE_JOB_TYPE = "GauceJobType";

    //GauceJobType 필드명 및 접근 메쏘드명
    public final static String GAUCE_JOB_TYPE_FIELD = "gauceJobType";
    /**
     * Entity structures for the job-type converters need a public method of exactly this name
     * taking a primitive int.
     */
    public final static String GAUCE_JOB_TYPE_SET_METHOD = "setGauceJobType";

    /**
     * 인자전달에 다중 LData, LMultiData인자를 사용할경우 key값을 명시한다.
     */
    public final static String KEY_HEADER_PARAM = "LDATA_TO_GDC";
    public final static String KEY_RAW_DATA = "OBJECT_TO_GDRs";

    //< 서버에서 GuaceDataRow 를 변환시 TimeStamp,Date,Time 에 대한  Pattern 선언 >
    public final static String PATTERN_DATE = "yyyyMMdd";
    /**
     * These patterns serve both directions. A Time written as "130509" is read back with the same
     * pattern, so changing one breaks round trips for values already sent.
     */
    public final static String PATTERN_TIME = "HHmmss";
    public final static String PATTERN_TIMESTAMP = "yyyyMMddHHmmss";


    public LGauceConverter() {
    }

	//---------------------------------------------------------------
    // .Gauce DataSet을 LMultiData/(LData,LMultiData)로 변환메쏘드
    //---------------------------------------------------------------
    /**
     * GauceDataSet을 LMultiData로 전환하여준다.
     *
     * @param gds The gds
     * @return LMultiData
     */
    public static LMultiData convertToLMultiData(GauceDataSet gds) {
        LMultiData multiData = new LMultiData("convertedMultiData");
        GauceDataColumn[] gdcs = gds.getDataColumns();
        GauceDataRow[] gdrs = gds.getDataRows();

        //row의  개수만큼 반복
        for(int i=0; i<gdrs.length; i++){
            //row의 column 개수만큼 반복
            for(int j=0; j< gdcs.length; j++){
                // Each row appends one value under every column name, so row i's value for a
                // column sits at index i of that key. An empty dataset gives an empty LMultiData.
                multiData.add(gdcs[j].getColName(), gdrs[i].getColumnValue(j));
            }
        }

        return multiData;
    }

    /**
     * GauceDataSet을 LData로 전환하여준다.
     * GauceDataSet의 Row가 한개인 경우만 사용.
     *
     * @param gds The gds
     * @return LData
     */
    public static LData convertToLData(GauceDataSet gds) {
        LData data = new LData("convertedData");
        GauceDataColumn[] gdcs = gds.getDataColumns();
        // Only the first row is read. Any further rows are ignored.
        GauceDataRow gdr = gds.getDataRow(0);

        //row의 column 개수만큼 반복
        for(int i=0; i< gdcs.length; i++){
            data.set(gdcs[i].getColName(), gdr.getColumnValue(i));
        }

        return data;
    }


    /**
     * GauceDataSet의 GauceDataRow의 jobType과
     * GauceDataRow의 컬럼을  LMultiData로 전환하여준다.
     *
     * @param gds The gds
     * @return LMultiData
     */
    public static LMultiData convertToLMultiDataWithJobType(GauceDataSet gds) {
        LMultiData multiData = new LMultiData("convertedMultiData");
        GauceDataColumn[] gdcs = gds.getDataColumns();
        GauceDataRow[] gdrs = gds.getDataRows();

        //row의  개수만큼 반복
        for(int i=0; i<gdrs.length; i++){

            // 각  row정보의 상태값 설정
            multiData.add(KEY_GAUCE_JOB_TYPE,new Integer(gdrs[i].getJobType()));

            //row의 column 개수만큼 반복
            for(int j=0; j< gdcs.length; j++){
                multiData.add(gdcs[j].getColName(), gdrs[i].getColumnValue(j));
            }
        }

        return multiData;
    }

    /**
     * GauceDataSet을 LData로 전환하여준다.
     * GauceDataSet의 GauceDataRow의 jobType과 컬럼데이터를 LData로 변환한다.
     *
     * @param gds The gds
     * @return LData
     */
    public static LData convertToLDataWithJobType(GauceDataSet gds) {
        LData data = new LData("convertedData");
        GauceDataColumn[] gdcs = gds.getDataColumns();
        GauceDataRow gdr = gds.getDataRow(0);

        data.setInt(KEY_GAUCE_JOB_TYPE, gdr.getJobType());

        //row의 column 개수만큼 반복
        for(int i=0; i< gdcs.length; i++){
            data.set(gdcs[i].getColName(), gdr.getColumnValue(i));
        }

        return data;
    }

	//---------------------------------------------------------------
    // .Gauce DataSet을 Structure로 변환메쏘드
    //---------------------------------------------------------------
    /**
     *  GauceDataSet을 정해진 Structure의 List 로 전환하여준다.
     *
     * @param gauceDataSet The gauceDataSet
     * @param rsObj  Structure에 대한  Instance Object
     * @return List
     * @exception LGauceException
     */
    public static List convertToMultiEntity(GauceDataSet gauceDataSet, Object rsObj) throws LGauceException{

        if(rsObj == null) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToMultiEntity(GauceDataSet gds, Object obj)",
                                    "LAF_GAU_002",
                                    "Trying to convert from 'gds' to null entity class"));
            throw new LGauceException("LAF_GAU_002", "Trying to convert from 'gds' to null entity class");
        }

        Class RSClass = null;
        Field field = null;
        Method setMethod = null;
        String methodName = null;
        int resultObjSize = gauceDataSet.getDataRowCnt();
        List multiRSObj = new ArrayList(resultObjSize);
        GauceDataColumn[] gdcs = gauceDataSet.getDataColumns();
        GauceDataRow[] gdrs = gauceDataSet.getDataRows();
        RSClass = rsObj.getClass();

        Object CellData = null;

        SimpleDateFormat df_date = null;
        SimpleDateFormat df_time = null;
        SimpleDateFormat df_timestamp = null;

        try{
            df_date = new SimpleDateFormat(PATTERN_DATE);
            df_time = new SimpleDateFormat(PATTERN_TIME);
            df_timestamp = new SimpleDateFormat(PATTERN_TIMESTAMP);

            //row의  개수만큼 반복
            for(int i=0; i< resultObjSize; i++){

                // rsObj serves only for its class and is never filled. Each row gets a fresh
                // instance, which needs an accessible no-argument constructor, or the call fails
                // with LAF_GAU_010.
                Object newInstance = RSClass.newInstance();

                //row의 column 개수만큼 반복
                for(int j=0; j< gdcs.length; j++){

                    //cell Data Value 얻기
                    CellData = gdrs[i].getColumnValue(j);

                    //field명.set***(Value ) method 호출
                    String fieldName = gdcs[j].getColName();
                    // The setter name is "set" plus the column name with its first letter
                    // upper-cased. Column "userName" requires a public setUserName whose single
                    // parameter type equals the declared field's type exactly.
                    methodName = (new StringBuffer("set").append(fieldName.substring(0,1).toUpperCase()).append(fieldName.substring(1))).toString();
                    // getDeclaredField searches only the class itself, not its superclasses. A
                    // column backed by an inherited field fails with LAF_GAU_013 even when a
                    // public setter exists.
                    field = RSClass.getDeclaredField(fieldName);

                    Class fldClass = field.getType();

                    //field type 에 맞도록 CellData형변환.
                    setMethod = RSClass.getMethod(methodName, new Class[]{fldClass});
                    if(CellData instanceof Number){
                        //gauce number type => numberic wrapper type => java primitive type
                        if( fldClass == int.class || fldClass == Integer.class ) {
                            // Values are narrowed by Number conversion, so a Double 3.7 going into
                            // an int field becomes 3. A Number headed for any other field type,
                            // for example a String field, is passed unchanged, and invoke then
                            // throws IllegalArgumentException, reported as LAF_GAU_001.
                            if(!(CellData instanceof Integer))
                                CellData = new Integer(((Number)CellData).intValue());
                        }else if( fldClass == long.class || fldClass == Long.class) {
                            if(!(CellData instanceof Long))
                                CellData = new Long(((Number)CellData).longValue());
                        }else if( fldClass == float.class || fldClass == Float.class) {
                            if(!(CellData instanceof Float))
                                CellData = new Float(((Number)CellData).floatValue());
                        }else if( fldClass == double.class || fldClass == Double.class) {
                            if(!(CellData instanceof Double))
                                CellData = new Double(((Number)CellData).doubleValue());
                        }
                    }else if(CellData instanceof String){
                        //gauce string type => extended java.sql.time type
                        if( fldClass == Time.class){
                            // Time, Timestamp and java.util.Date fields are parsed by exact class
                            // match. A java.sql.Date field receives the raw string. Patterns are
                            // lenient by default, so "126000" parses as 13:00:00 instead of
                            // failing.
                            CellData = new Time(df_time.parse((String)CellData).getTime());
                        }else if( fldClass == Timestamp.class){
                            CellData = new Timestamp(df_timestamp.parse((String)CellData).getTime());
                        }else if( fldClass == Date.class){
                            // In this method an empty string in a date-typed column is not mapped
                            // to null. It reaches parse, which throws ParseException, reported as
                            // LAF_GAU_017. The job-type variant maps it to null instead.
                            CellData = df_date.parse((String)CellData);
                        }
                    }

                    //Filed set
                    setMethod.invoke(newInstance,new Object[]{CellData});
                }
                multiRSObj.add(newInstance);
            }

        } catch (NoSuchFieldException e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToMultiEntity(GauceDataSet gds, Object obj)",
                                    "LAF_GAU_013",
                                    new StringBuffer("NoSuchFieldException occurred : ")
                                        .append(RSClass.getName()).append(".").append(methodName).append("() - ").append(e).toString()));
            throw new LGauceException("LAF_GAU_013", "NoSuchFieldException occurred", e);
        } catch (NoSuchMethodException e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToMultiEntity(GauceDataSet gds, Object obj)",
                                    "LAF_GAU_014",
                                    new StringBuffer("NoSuchMethodException occurred : ")
                                        .append(RSClass.getName()).append(".").append(methodName).append("() - ").append(e).toString() ));
            throw new LGauceException("LAF_GAU_014", "NoSuchMethodException occurred", e);
        } catch (IllegalAccessException e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToMultiEntity(GauceDataSet gds, Object obj)",
                                    "LAF_GAU_015",
                                    new StringBuffer("IllegalAccessException occurred : ")
                                        .append(RSClass.getName()).append(".").append(methodName).append("() - ").append(e).toString()));
            throw new LGauceException("LAF_GAU_015", "IllegalAccessException occurred", e);
        } catch (InvocationTargetException e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToMultiEntity(GauceDataSet gds, Object obj)",
                                    "LAF_GAU_016",
                                    new StringBuffer("InvocationTargetException occurred : ")
                                        .append(RSClass.getName()).append(".").append(methodName).append("() - ").append(e).toString()));
            throw new LGauceException("LAF_GAU_016", "InvocationTargetException occurred", e);
        } catch (InstantiationException e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToMultiEntity(GauceDataSet gds, Object obj)",
                                    "LAF_GAU_010",
                                    new StringBuffer("Failed to create an instance of a given object. : ").append(e).toString()));
            throw new LGauceException("LAF_GAU_010", "Failed to create an instance of a given object.", e);
        } catch (ParseException e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToMultiEntity(GauceDataSet gds, Object obj)",
                                    "LAF_GAU_017",
                                    new StringBuffer("Date parsing error. : ").append(e).toString()));
            throw new LGauceException("LAF_GAU_017", new StringBuffer("Date parsing error. ").append(e.getMessage()).toString(), e);
        } catch (Exception e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToMultiEntity(GauceDataSet gds, Object obj)",
                                    "LAF_GAU_017",
                                    new StringBuffer("Unhandled Exception. : ").append(e).toString()));
            throw new LGauceException("LAF_GAU_001", "Unhandled Exception.", e);
        }

        return multiRSObj;
    }

    /**
     * GauceDataSet의 GauceDataRow의 jobType과
     * GauceDataRow의 컬럼들을 정해진 Structure의 List 로 전환하여준다.
     * Structure의 setGauceJobType(int) 메쏘드로 gauceDataRow의 상태정보가 설정됨.
     *
     * @param gauceDataSet The gauceDataSet
     * @param rsObj Structure에 대한 Object인스턴스 (setGauceJobType(int) 메쏘드를 가져야 함)
     * @return List
     * @exception LGauceException
     */
    public static List convertToMultiEntityWithJobType(GauceDataSet gauceDataSet, Object rsObj) throws LGauceException {
        if(rsObj == null) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToMultiEntityWithJobType(GauceDataSet gds, Object obj)",
                                    "LAF_GAU_002",
                                    "Trying to convert from GauceDataSet to null entity class"));
            throw new LGauceException("LAF_GAU_002", "Trying to convert from GauceDataSet to null entity class");
        }

        Class RSClass = null;
        Field field = null;
        Method setMethod = null;
        String methodName = null;
        int resultObjSize = gauceDataSet.getDataRowCnt();
        List multiRSObj = new ArrayList(resultObjSize);
        GauceDataColumn[] gdcs = gauceDataSet.getDataColumns();
        GauceDataRow[] gdrs = gauceDataSet.getDataRows();
        RSClass = rsObj.getClass();

        Object CellData = null;
        SimpleDateFormat df_date = null;
        SimpleDateFormat df_time = null;
        SimpleDateFormat df_timestamp = null;

        try{
            df_date = new SimpleDateFormat(PATTERN_DATE);
            df_time = new SimpleDateFormat(PATTERN_TIME);
            df_timestamp = new SimpleDateFormat(PATTERN_TIMESTAMP);

            // The job-type setter is resolved once before the loop. A structure without a public
            // setGauceJobType(int) fails with LAF_GAU_014 even when the dataset has no rows. A
            // setter taking Integer does not match int.class.
            Method jobTypeMethod = RSClass.getMethod(GAUCE_JOB_TYPE_SET_METHOD, new Class[]{ int.class });

            //row의  개수만큼 반복
            for(int i=0; i< resultObjSize; i++){

                Object newInstance = RSClass.newInstance();

                // row의상태값 설정. 가능하도록 gauceJobType 를 가지는 Structure인 경우한한
                Integer jobType = new Integer(gdrs[i].getJobType());
                // The job type is set before the columns. If a column is itself named
                // gauceJobType, its cell value overwrites the row's job type.
                jobTypeMethod.invoke(newInstance,new Object[]{ jobType });

                //row의 column 개수만큼 반복
                for(int j=0; j< gdcs.length; j++){

                    //cell Data Value 얻기
                    CellData = gdrs[i].getColumnValue(j);

                    //field명.set***(Value ) method 호출
                    String fieldName = gdcs[j].getColName();
                    methodName = (new StringBuffer("set").append(fieldName.substring(0,1).toUpperCase()).append(fieldName.substring(1))).toString();
                    field = RSClass.getDeclaredField(fieldName);

                    Class fldClass = field.getType();
                    setMethod = RSClass.getMethod(methodName, new Class[]{fldClass});
                    if(CellData instanceof Number){
                        //gauce number type => numberic wrapper type => java primitive type
                        if( fldClass == int.class || fldClass == Integer.class ) {
                            if(!(CellData instanceof Integer))
                                CellData = new Integer(((Number)CellData).intValue());
                        }else if( fldClass == long.class || fldClass == Long.class) {
                            if(!(CellData instanceof Long))
                                CellData = new Long(((Number)CellData).longValue());
                        }else if( fldClass == float.class || fldClass == Float.class) {
                            if(!(CellData instanceof Float))
                                CellData = new Float(((Number)CellData).floatValue());
                        }else if( fldClass == double.class || fldClass == Double.class) {
                            if(!(CellData instanceof Double))
                                CellData = new Double(((Number)CellData).doubleValue());
                        }
                    }else if(CellData instanceof String){
                        //gauce string type => extended java.sql.time type
                        if( fldClass == Time.class){
                            // An empty string becomes null here so that blank date cells do not
                            // throw. If the field is a primitive, a null from a cell still fails
                            // in invoke.
                            CellData = "".equals(CellData)?null:(new Time(df_time.parse((String)CellData).getTime()));
                        }else if( fldClass == Timestamp.class){
                            CellData = "".equals(CellData)?null:(new Timestamp(df_timestamp.parse((String)CellData).getTime()));
                        }else if( fldClass == Date.class){
                            CellData = "".equals(CellData)?null:(df_date.parse((String)CellData));
                        }
                    }

                    //Filed set
                    setMethod.invoke(newInstance,new Object[]{CellData});
                }
                multiRSObj.add(newInstance);
            }

        } catch (NoSuchFieldException e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToMultiEntityWithJobType(GauceDataSet gds, Object obj)",
                                    "LAF_GAU_013",
                                    new StringBuffer("NoSuchFieldException occurred : ")
                                        .append(RSClass.getName()).append(".").append(methodName).append("() - ").append(e).toString()));
            throw new LGauceException("LAF_GAU_013", "NoSuchFieldException occurred", e);
        } catch (NoSuchMethodException e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToMultiEntityWithJobType(GauceDataSet gds, Object obj)",
                                    "LAF_GAU_014",
                                    new StringBuffer("NoSuchMethodException occurred : ")
                                        .append(RSClass.getName()).append(".").append(methodName).append("() - ").append(e).toString() ));
            throw new LGauceException("LAF_GAU_014", "NoSuchMethodException occurred", e);
        } catch (IllegalAccessException e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToMultiEntityWithJobType(GauceDataSet gds, Object obj)",
                                    "LAF_GAU_015",
                                    new StringBuffer("IllegalAccessException occurred : ")
                                        .append(RSClass.getName()).append(".").append(methodName).append("() - ").append(e).toString()));
            throw new LGauceException("LAF_GAU_015", "IllegalAccessException occurred", e);
        } catch (InvocationTargetException e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToMultiEntityWithJobType(GauceDataSet gds, Object obj)",
                                    "LAF_GAU_016",
                                    new StringBuffer("InvocationTargetException occurred : ")
                                        .append(RSClass.getName()).append(".").append(methodName).append("() - ").append(e).toString()));
            throw new LGauceException("LAF_GAU_016", "InvocationTargetException occurred", e);
        } catch (InstantiationException e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToMultiEntityWithJobType(GauceDataSet gds, Object obj)",
                                    "LAF_GAU_010",
                                    new StringBuffer("Failed to create an instance of a given object. : ").append(e).toString()));
            throw new LGauceException("LAF_GAU_010", "Failed to create an instance of a given object.", e);
        } catch (ParseException e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToMultiEntityWithJobType(GauceDataSet gds, Object obj)",
                                    "LAF_GAU_017",
                                    new StringBuffer("Date parsing error. : ").append(e).toString()));
            throw new LGauceException("LAF_GAU_017", new StringBuffer("Date parsing error. ").append(e.getMessage()).toString(), e);
        } catch (Exception e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToMultiEntityWithJobType(GauceDataSet gds, Object obj)",
                                    "LAF_GAU_017",
                                    new StringBuffer("Unhandled Exception. : ").append(e).toString()));
            throw new LGauceException("LAF_GAU_001", "Unhandled Exception.", e);
        }

        return multiRSObj;

    }

	//---------------------------------------------------------------
    // .gauceDataSet일때 Row의 JobType를  이용한 정보추출
    //---------------------------------------------------------------
	/**
	 *  GauceDataSet의 각 Row에 대한 JobType(TB_JOB_NORMAL,INSERT,UPDATE,DELETE)을
	 *  Row 순서대로 추출해낸다.
	 *
	 * @param gauceDataSet 서버로부터 전달된 Gauce DataSet
	 * @return List : gauceDataSet row 순서의 jobType(Integer) 목록
	 */
    public static List getGauceJobTypes(GauceDataSet gauceDataSet) {
        int rowCnt = gauceDataSet.getDataRowCnt();

        List jobTypeList = new ArrayList(rowCnt);

        //row의  개수만큼 반복
        for(int i=0; i<rowCnt; i++){
            // The result holds one Integer per row, in row order, taken straight from
            // getJobType(). An empty dataset gives an empty list.
            jobTypeList.add(new Integer(gauceDataSet.getDataRow(i).getJobType()));
        }

        return jobTypeList;
    }

	//---------------------------------------------------------------
    // LMultiData을 GauceDataSet로 변환메쏘드
    //---------------------------------------------------------------
    /**
     * LMultiData의 데이터로 GauceDataSet의 Row 정보를 설정한다.
     * 1) GauceDataColumn의 설정은 완료된 이후여야 한다.
     * 2) LMultiData의 key 순서와 GauceDataSet의 Column 순서는
     *   일치하여야 하며 일치하는 타입의 값이어야 한다.
     * 3) 현 메쏘드는 LMultiData의 모든 데이터를 GauceDataRow로 설정한다.
     * 4) member의 구조는 반드시 1차원구조만 처리 가능하다.
     *
     * @param rsData 모든 멤버변수가 1차원 접근자로 이루어진 LMultiData
     * @param gauceDataSet Column에 대한 설정까지 완료된 GauceDataSet
     * @return 성공여부 성공시 true 설정할 데이터가 없거나 Member 가 없는경우도 성공
     * @exception LGauceException 실패시 [Message] 필드를 참조하여 실패원인 획득
     */
    public static boolean convertToGauceDataSet(LMultiData rsData, GauceDataSet gauceDataSet) throws LGauceException {
        //Row의 데이터를 모두 삭제;
        gauceDataSet.removeAllRows();

        //1. GauceDataColumn 과 LMultiData의 Member 개수를 비교
        //  실패시 exception
        //  성공시 Row Data set 설정
        GauceDataColumn[] gdcs = gauceDataSet.getDataColumns();

        int tmpColSize = rsData.keySet().size();
        // An LMultiData with no keys counts as success. The dataset keeps its columns and has no
        // rows.
        if(tmpColSize <= 0) {
            return true;
        }
        // Rows are already removed by this point, so a count mismatch leaves the dataset empty but
        // with its columns intact.
        if(gauceDataSet.getDataColCnt() != tmpColSize) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToGauceDataSet(LMultiData rsData, GauceDataSet gds)",
                                    "LAF_GAU_005",
                                    "Column count was not matched between LMultiData and GauceDataSet"));
            throw new LGauceException("LAF_GAU_005", "Column count was not matched between LMultiData and GauceDataSet");
        }

        //2. data set을 gauce data set에 설정
        GauceDataRow gauceRow = null;
        String keyString = null;
        int colType = 0, rowNo = 0, colNo = 0;
        Object colValue = null;

        try{
            colValue = null;
            keyString = null;
            // keySize() is the row count (the number of values under the first key).
            int rowSize = rsData.keySize();

            // The formatters are local to each call because SimpleDateFormat keeps mutable parse
            // and format state. They must use the same patterns as the entity converters so that a
            // value written here reads back unchanged.
            SimpleDateFormat df_date = new SimpleDateFormat(PATTERN_DATE);
            SimpleDateFormat df_time = new SimpleDateFormat(PATTERN_TIME);
            SimpleDateFormat df_timestamp = new SimpleDateFormat(PATTERN_TIMESTAMP);

            //Row Data Set 설정
            for(rowNo=0; rowNo<rowSize; rowNo++){

                //row 설정
                gauceRow = gauceDataSet.newDataRow();
                colNo = 0;

                //column 설정
                Iterator keySetItr = rsData.keySet().iterator();
                // Columns are matched by position. colNo advances once per key, so the n-th key of
                // rsData fills gdcs[n] and is converted by that column's type. If the key order
                // differs from the column order, values land under the wrong name and type.
                for(; keySetItr.hasNext(); colNo++){
                    //rsData name 얻기
                    keyString = (String)keySetItr.next();

                    //Column 타입얻기
                    colType = gdcs[colNo].getColType();

                    //데이터 설정
                    colValue = rsData.get(keyString, rowNo);

                    // The column type codes follow toColumns: 1 string, 2 long, 4 double, 9 byte.
                    // Any other code passes the raw value through unchanged.
                    switch(colType){
                        case 9:     // byte[]
                            // A null byte[] value is sent as a zero-length array so the row still
                            // gets a value for this column.
                            if(colValue == null){
                                gauceRow.addColumnValue(new byte[0]);
                            }else if(colValue instanceof byte[]){
                                gauceRow.addColumnValue( ((byte[])colValue));
                            }else{
                                // Text (e.g. LONGVARCHAR, CLOB) goes in as its bytes, as
                                // LResultSetConverter reads it, so the row keeps one cell per column.
                                gauceRow.addColumnValue(colValue.toString().getBytes());
                            }
                            break;
                        case 1:     // string
                            // Time and Timestamp both extend java.util.Date, so they must be
                            // tested before the plain Date branch. Otherwise they would be
                            // formatted with yyyyMMdd and lose their time part. A Time of 13:05:09
                            // becomes "130509" here.
                            if(colValue instanceof String){
                                gauceRow.addColumnValue(colValue);
                            }else if( colValue != null && colValue instanceof java.sql.Time){
                                gauceRow.addColumnValue(df_time.format(colValue));
                            }else if( colValue != null && colValue instanceof java.sql.Timestamp){
                                gauceRow.addColumnValue(df_timestamp.format(colValue));
                            }else if( colValue != null && colValue instanceof java.util.Date){
                                gauceRow.addColumnValue(df_date.format(colValue));
                            }else{
                                // Null becomes "" and any other object becomes its toString(), so
                                // a string column never receives null.
                                gauceRow.addColumnValue(colValue==null?"":colValue.toString());
                            }
                            break;
                        case 2:     // long
                            // Integer and Long go in as they are. Any other non-null value is
                            // reparsed from its toString(), so a Double 12.5 or the text "12.5"
                            // throws NumberFormatException and is reported as LAF_GAU_011 with the
                            // key and row number.
                            if(colValue instanceof Integer || colValue instanceof Long){
                                gauceRow.addColumnValue(colValue);
                            }else{
                                // A null value in a long column becomes 0L, not an empty cell.
                                gauceRow.addColumnValue(colValue==null?0L:Long.parseLong(colValue.toString()));
                            }
                            break;
                        case 4:     // double
                            // Float and Double go in as they are. Integer, Long and String values
                            // are reparsed through Double.parseDouble of their text, so an Integer
                            // 3 becomes 3.0. A Long above 2^53 (9007199254740992) loses its low
                            // digits on this path.
                            if(colValue instanceof Float || colValue instanceof Double){
                                gauceRow.addColumnValue(colValue);
                            }else{
                                // A null value in a double column becomes 0.0, not an empty cell.
                                gauceRow.addColumnValue(colValue==null?0.0D:Double.parseDouble(colValue.toString()));
                            }
                            break;
                        default:
                            gauceRow.addColumnValue(colValue);
                    }
                }

                //dataset에 row 설정
                gauceDataSet.addDataRow(gauceRow);
            }

        } catch (NumberFormatException e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToGauceDataSet(LMultiData rsData, GauceDataSet gds)",
                                    "LAF_GAU_011",
                                    new StringBuffer("Number format error : Column = ").append(keyString).append(", row = ").append(rowNo)
                                        .append(" : ").append(e).toString()));
            throw new LGauceException("LAF_GAU_011", new StringBuffer("Number format error : Column = ").append(keyString).append(", row = ").append(rowNo).toString(), e);
        } catch (Exception e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToGauceDataSet(LMultiData rsData, GauceDataSet gds)",
                                    "LAF_GAU_001",
                                    new StringBuffer("Unhandled Exception. : ").append(e).toString()));
            throw new LGauceException("LAF_GAU_001", "Unhandled Exception.", e);
        }

        return true;
    }

    /**
     * LData의 member에서 Column 생성 후
     * 신규 생성된 Column과 LMultiData로 GauceDataSet 정보를 설정한다.
     * 1) LData와 LMultiData의 키 개수는 일치하여야 한다.
     * 2) GauceDataRow 생성시 LMultiData의 데이터들을 Column 타입별
     *   switch-case로 변환하여 데이터를 생성한다.
     * 3) member의 구조는 반드시 1차원구조만 처리 가능하다.
     *
     * @param metaData Column 생성 정보를 가진 LData
     * @param rsData Row 설정 정보를 가진 LMultiData
     * @param gauceDataSet LData의 Column정보가 설정된, LMultiData의 데이터로 Row가 설정될 GauceDataSet
     * @return 성공여부 성공시 true 설정할 데이터가 없거나 Member 가 없는경우도 성공
     * @exception LGauceException 실패시 [Message] 필드를 참조하여 실패원인 획득
     */
    public static boolean convertToGauceDataSet(LData metaData, LMultiData rsData, GauceDataSet gauceDataSet) throws LGauceException {

        //1. data key(metaData,rsData의 컬럼수) 비교
        int reqColSize = rsData.keySet().size();
        // The count is checked before anything is removed, so a mismatch leaves the dataset
        // untouched. An empty rsData skips the check, and the dataset ends up with metaData's
        // columns and no rows.
        if(reqColSize > 0 && metaData.keySet().size() != reqColSize){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToGauceDataSet(LData metaData, LMultiData rsData, GauceDataSet gds)",
                                    "LAF_GAU_004",
                                    "Column count was not matched between LData and LMultiData"));
            throw new LGauceException("LAF_GAU_004", "Column count was not matched between LData and LMultiData");
        }

        //2. Row의 데이터,column을  모두 삭제;
        gauceDataSet.removeAllRows();
        // Columns are rebuilt from metaData in its key order. The delegated call maps rsData keys
        // to these columns by position, so both must iterate in the same order.
        gauceDataSet.removeAllColumns();

        //3. gdcs 생성
        gauceDataSet.addDataColumns((GauceDataColumn[])toColumns(metaData).toArray(new GauceDataColumn[0]));

        //4. 기존 메쏘드 이용
        return convertToGauceDataSet(rsData, gauceDataSet);
    }

     /**
     * 주어진 GauceDataColumn[]와 LMultiData로 GauceDataSet 정보를 설정한다.
     * 1) GauceDataColumn[] 과 LMultiData의 키값은 순서대로 일치하여야 한다.
     * 2) member의 구조는 반드시 1차원구조만 처리 가능하다.
     *
     * @param gdcs Column 생성 정보를 가진 GauceDataColumn[]
     * @param rsData Row 설정 정보를 가진 LMultiData
     * @param gauceDataSet GauceDataColumn[]가 설정된, LMultiData의 데이터로 Row가 설정될 GauceDataSet
     * @return 성공여부 성공시 true 설정할 데이터가 없거나 Member 가 없는경우도 성공
     * @exception LGauceException 실패시 [Message] 필드를 참조하여 실패원인 획득
     */
    public static boolean convertToGauceDataSet(GauceDataColumn[] gdcs, LMultiData rsData, GauceDataSet gauceDataSet) throws LGauceException {

        //1. data key(metaData,rsData의 컬럼수) 비교
        if(rsData.keySet().size() > 0 && gdcs.length != rsData.keySet().size()){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToGauceDataSet(GauceDataColumn[] gdcs, LMultiData rsData, GauceDataSet gds)",
                                    "LAF_GAU_003",
                                    "Column count was not matched between GauceDataColumn[] and LMultiData"));
            throw new LGauceException("LAF_GAU_003", "Column count was not matched between GauceDataColumn[] and LMultiData");
        }

        //2. Row의 데이터,column을  모두 삭제;
        gauceDataSet.removeAllRows();
        // Counts are checked before removal, as in the LData variant. An empty rsData skips the
        // check, so gdcs of any length are installed and no rows are added.
        gauceDataSet.removeAllColumns();

        //3. dataSet  Column 정보 설정
        gauceDataSet.addDataColumns(gdcs);

        //4. 기존 메쏘드 이용
        return convertToGauceDataSet(rsData, gauceDataSet);
    }

    /**
     * Structure의 List를  GauceDataSet Column 정보를 가진 GauceDataSet 에
     * 정보를 설정한다.
     * 1) GauceDataColumn의 설정은 완료된 이후여야 한다.
     * 2) GauceDataColumn명에 해당하는 get 메쏘드가 Structure에 있어야 한다.
     * 3) GauceDataRow 생성시 해당 컬럼에 해당하는 get 메쏘드 호출.
     * 4) member의 구조는 반드시 1차원구조만 처리 가능하다.
     *
     * @param rsObjs Structure의 List
     * @param gauceDataSet Structure의 Column정보가 설정된, List의 데이터로 Row가 설정될 GauceDataSet
     * @return 성공여부 성공시 true 설정할 데이터가 없는경우도 성공
     * @exception LGauceException 실패시 [Message] 필드를 참조하여 실패원인 획득
     */
    public static boolean convertToGauceDataSet(List rsObjs, GauceDataSet gauceDataSet) throws LGauceException {
        //Row의 데이터를  모두 삭제;
        gauceDataSet.removeAllRows();

        // An empty list counts as success. Existing columns stay and the dataset has no rows.
        // checkColumnTypes is not called, so no getter is checked.
        if(rsObjs.isEmpty()) {
            return true;
        }

        //1. GauceDataColumn 과 Structure get 메쏘드의 타입을 비교
        //  실패시 exception
        //  성공시 Row Data set 설정
        if(!checkColumnTypes(gauceDataSet, rsObjs.get(0))){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToGauceDataSet(List rsObjs, GauceDataSet gds)",
                                    "LAF_GAU_007",
                                    "Some column informations were not matched between List and GauceDataSet"));
            throw new LGauceException("LAF_GAU_007", "Some column informations were not matched between List and GauceDataSet");
        }
        GauceDataColumn[] gdcs = gauceDataSet.getDataColumns();

        //2. data set을 gauce data set에 설정
        GauceDataRow gauceRow = null;
        Object rsObj = null;
        String methodName = null;
        int rowSize = 0;
        Class mtdClass = null;
        Method getMethod = null;
        Object cellData = null;

        try{
            // Getters are looked up on the class of the first element and invoked on every
            // element. All elements must be of that class or a subclass, or invoke fails with
            // IllegalArgumentException, which the generic catch reports as LAF_GAU_001.
            mtdClass = rsObjs.get(0).getClass();
            rowSize = rsObjs.size();

            //Row Data Set 설정
            for(int i=0; i< rowSize; i++){

                //row 설정
                gauceRow = gauceDataSet.newDataRow();
                rsObj = rsObjs.get(i);

                //column 설정
                for(int j=0; j< gdcs.length; j++){
                    //getMethod 얻기
                    String fieldName = gdcs[j].getColName();
                    // The getter name is "get" plus the column name with its first letter
                    // upper-cased, so column "userName" needs a public getUserName().
                    methodName = (new StringBuffer("get").append(fieldName.substring(0,1).toUpperCase()).append(fieldName.substring(1))).toString();
                    // The getter's return value is added as is, with no conversion. A
                    // Date-returning getter is not turned into the yyyyMMdd text that the
                    // LMultiData path produces.
                    getMethod = mtdClass.getMethod(methodName, new Class[]{});

                    //데이터 설정
                    gauceRow.addColumnValue(getMethod.invoke(rsObj, new Object[]{}));
                }

                //dataset에 row 설정
                gauceDataSet.addDataRow(gauceRow);
            }

        } catch (IllegalAccessException e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToGauceDataSet(List rsObjs, GauceDataSet gds)",
                                    "LAF_GAU_015",
                                    new StringBuffer("IllegalAccessException occurred : ")
                                        .append(mtdClass.getName()).append(".").append(methodName).append("() - ").append(e).toString()));
            throw new LGauceException("LAF_GAU_015", "IllegalAccessException occurred", e);
        } catch (InvocationTargetException e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToGauceDataSet(List rsObjs, GauceDataSet gds)",
                                    "LAF_GAU_016",
                                    new StringBuffer("InvocationTargetException occurred : ")
                                        .append(mtdClass.getName()).append(".").append(methodName).append("() - ").append(e).toString()));
            throw new LGauceException("LAF_GAU_016", "InvocationTargetException occurred", e);
        } catch (Exception e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "convertToGauceDataSet(List rsObjs, GauceDataSet gds)",
                                    "LAF_GAU_017",
                                    new StringBuffer("Unhandled Exception. : ").append(e).toString()));
            throw new LGauceException("LAF_GAU_001", "Unhandled Exception.", e);
        }

        return true;
    }

     /**
     * LData로 생성된  GauceDataColumn[]와 Structure의 List로 GauceDataSet 에
     * 정보를 설정한다.
     * 1) 현 메쏘드는 1차원구조만 처리 가능하다.
     * 2) GauceDataSet의 설정실패시 Exception을 전송한다.
     *
     * @param metaData Column 생성 정보를 가진 LData
     * @param rsObjs Row 설정 정보를 가진 Structure List
     * @param gauceDataSet LData의 Column정보가 설정된, Structure List의 데이터로 Row가 설정될 GauceDataSet
     * @return 성공여부 성공시 true 설정할 데이터가 없는경우도 성공
     * @exception LGauceException 실패시 [Message] 필드를 참조하여 실패원인 획득
     */
    public static boolean convertToGauceDataSet(LData metaData, List rsObjs, GauceDataSet gauceDataSet) throws LGauceException {

        //1. Row의 데이터,column을  모두 삭제;
        gauceDataSet.removeAllRows();
        gauceDataSet.removeAllColumns();

        //2. gdcs 생성
        gauceDataSet.addDataColumns((GauceDataColumn[])toColumns(metaData).toArray(new GauceDataColumn[0]));

        //3. 기존 메쏘드 이용
        return convertToGauceDataSet(rsObjs, gauceDataSet);
    }

     /**
     * 이미 생성된  GauceDataColumn[]와 Structure의 List로 GauceDataSet에
     * 정보를 설정한다.
     * 1) GauceDataSet의 기존 Column과 Row는 모두 삭제되고 주어진
     *   GauceDataColumn[]로 다시 설정된다.
     * 2) GauceDataSet의 설정실패시 Exception을 전송한다.
     *
     * @param gdcs GauceDataColumn[]
     * @param rsObjs Row 설정 정보를 가진 Structure List
     * @param gauceDataSet 이미 생성된 GauceDataSet
     * @return 성공여부 성공시 true 설정할 데이터가 없는경우도 성공
     * @exception LGauceException 실패시 [Message] 필드를 참조하여 실패원인 획득
     */
    public static boolean convertToGauceDataSet(GauceDataColumn[] gdcs, List rsObjs, GauceDataSet gauceDataSet) throws LGauceException {

        //1. Column ,Row의 데이터,column을  모두 삭제;
        gauceDataSet.removeAllColumns();
        gauceDataSet.removeAllRows();

        //2. dataSet  Column 정보 설정
        gauceDataSet.addDataColumns(gdcs);

        //3. 기존 메쏘드 이용
        return convertToGauceDataSet(rsObjs, gauceDataSet);
    }


    /**
     * "SQL타입|크기|소수점" 형태의 값을 가진 LData로 GauceDataColumn 목록을 생성한다.
     *
     * @param metaData LData
     * @return GauceDataColumnList
     * @exception LGauceException
     */
    private static List toColumns(LData metaData) throws LGauceException {

        String gdcKey = null, typeString = null;
        GauceDataColumn columnMeta = null;
        String[] colInfo = null;
        int orgSQLType = -1, colSize = -1, decimalPoints = -1;
        int gauceType = -1, orgSQLTypeIdx = -1, colSizeIdx = -1, decimalPositionIdx = -1;

        List GauceColumnList = new ArrayList(metaData.size());

        Iterator keyItr = metaData.keySet().iterator();

        for(; keyItr.hasNext(); ){
            gdcKey = (String)keyItr.next();

            //column 메타 문자열(SQL타입|크기|소수점)
            typeString = metaData.getString(gdcKey);
            decimalPoints = -1;
            colSize = -1;
            orgSQLType = -1;
            gauceType = -1;
            orgSQLTypeIdx = -1;
            colSizeIdx = -1;
            decimalPositionIdx = -1;
            colInfo = null;

            try{
                // split takes a regular expression, so the pipe must be escaped. An unescaped "|"
                // would split between every character. Trailing empty parts are dropped, so "12||"
                // yields just ["12"].
                colInfo = typeString.split("\\|");
                orgSQLTypeIdx = 0;
                colSizeIdx = 1;
                decimalPositionIdx = 2;

                // Each part is optional. A missing or empty part keeps -1, so "3|10|2" gives
                // DECIMAL, size 10, scale 2, while "12" gives VARCHAR with no size.
                if(colInfo.length > orgSQLTypeIdx && colInfo[orgSQLTypeIdx].length() > 0) orgSQLType = Integer.parseInt(colInfo[orgSQLTypeIdx]);
                if(colInfo.length > colSizeIdx && colInfo[colSizeIdx].length() > 0) colSize = Integer.parseInt(colInfo[colSizeIdx]);
                if(colInfo.length > decimalPositionIdx && colInfo[decimalPositionIdx].length() > 0) decimalPoints = Integer.parseInt(colInfo[decimalPositionIdx]);

            }catch(NumberFormatException e){
                LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "makeGauceDataColumnList(LData metaData)",
                                    "LAF_GAU_012",
                                    new StringBuffer("Parsing error for metaData ").append(typeString).append(" : ").append(e).toString()));
                throw new LGauceException("LAF_GAU_012", new StringBuffer("makeGauceDataColumnList(LData) : Parsing error for metaData ").append(typeString).toString(), e);
            }

            // Column Meta Data 생성 (Gauce 타입 1:string, 2:long, 4:double, 9:byte)
            switch(orgSQLType){
                case java.sql.Types.TINYINT :                  //argSQLType = -6
                case java.sql.Types.SMALLINT :                 //argSQLType = 5
                case java.sql.Types.INTEGER :                  //argSQLType = 4
                    gauceType = 2;
                    break;

                // BIGINT is grouped with the floating types and becomes a double column, not a
                // long column.
                case java.sql.Types.BIGINT:                    //argSQLType = -5
                case java.sql.Types.FLOAT:                     //argSQLType = 6
                case java.sql.Types.DOUBLE:                    //argSQLType = 8
                case java.sql.Types.DECIMAL:                   //argSQLType = 3
                case java.sql.Types.NUMERIC:                   //argSQLType = 2
                case java.sql.Types.REAL:                      //argSQLType = 7
                    gauceType = 4;
                    break;

                case java.sql.Types.VARCHAR:                   //argSQLType = 12
                case java.sql.Types.CHAR:                      //argSQLType = 1
                case java.sql.Types.BIT:                       //argSQLType = -7
                case java.sql.Types.NULL:                      //argSQLType = 0
                    gauceType = 1;
                    break;

                // Dates, times and timestamps become string columns. They travel as yyyyMMdd,
                // HHmmss or yyyyMMddHHmmss text, matching the string branch of
                // convertToGauceDataSet and the parsing in the entity converters.
                case java.sql.Types.DATE:                      //argSQLType = 91
                case java.sql.Types.TIME:                      //argSQLType = 92
                case java.sql.Types.TIMESTAMP:                 //argSQLType = 93
                    gauceType = 1;
                    break;

                // Large text types become byte columns as well. In convertToGauceDataSet a
                // value that is not byte[] goes in as the bytes of its text.
                case java.sql.Types.LONGVARCHAR:               //argSQLType = -1
                case java.sql.Types.LONGVARBINARY:             //argSQLType = -4
                case java.sql.Types.BINARY:                    //argSQLType = -2
                case java.sql.Types.VARBINARY:                 //argSQLType = -3
                case java.sql.Types.BLOB :                     //argSQLType = 2004
                case java.sql.Types.CLOB :                     //argSQLType = 2005
                    gauceType = 9;
                    break;

                // Any SQL type code not listed here, including unparsed garbage that still yields
                // a number, stops the whole header build with LAF_GAU_006. No partial column list
                // is returned.
                default:
                    LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                        "makeGauceDataColumnList(LData metaData)",
                                        "LAF_GAU_006",
                                        new StringBuffer("Can not convert to SQL type to Gauce type : Unknown SQL type ").append(orgSQLType).toString()));
                    throw new LGauceException("LAF_GAU_006", new StringBuffer("Can not convert to SQL type to Gauce type : Unknown SQL type ").append(orgSQLType).toString());
            }

            //ColumnMeta Data 설정
            if(colSize >= 0 && decimalPoints >= 0)
                columnMeta = new GauceDataColumn(gdcKey, gauceType, colSize, decimalPoints);
            else if(colSize >= 0)
                columnMeta = new GauceDataColumn(gdcKey, gauceType, colSize);
            else
                columnMeta = new GauceDataColumn(gdcKey, gauceType);
            // The column was built with size and scale only when both parsed, and with size alone
            // when only the size parsed. A scale given without a size is dropped.
            GauceColumnList.add(columnMeta);
        }


        return GauceColumnList;
    }

    /**
     * ColumnMetaData 검증메쏘드
     *
     * @param gauceDataSet The gauceDataSet
     * @param rsObj The rsObj
     * @return boolean
     * @exception LGauceException
     */
    private static boolean checkColumnTypes(GauceDataSet gauceDataSet, Object rsObj) throws LGauceException {

        GauceDataColumn gdc = null;
        int dataType = -1;
        String methodName = null;
        Method getMethod = null;
        Class returnType = null;

        GauceDataColumn[] gdcs = gauceDataSet.getDataColumns();
        Class RSClass = rsObj.getClass();

        try{
            for(int i=0; i < gdcs.length; i++){
                //field명.get***() method 호출
                String fieldName = gdcs[i].getColName();
                dataType = gdcs[i].getColType();

                methodName = (new StringBuffer("get").append(fieldName.substring(0,1).toUpperCase()).append(fieldName.substring(1))).toString();
                // A missing getter for any column fails here with LAF_GAU_008, before any row is
                // written.
                getMethod = RSClass.getMethod(methodName, new Class[]{});
                returnType = getMethod.getReturnType();

                switch(dataType){
                    case 1:     // string
                        if( returnType != String.class) {
                            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                                    "checkGauceDataColumn(GauceDataSet gds, Object obj)",
                                                    "LAF_GAU_008",
                                                    "Type mismatch between GauceDataSet and Object"));
                            throw new LGauceException("LAF_GAU_008", "Type mismatch between GauceDataSet and Object");
                        }
                        break;
                    case 2:     // long
                    case 4:     // double
                        // Long and double columns each accept any of the int, long, float or
                        // double getter types, boxed or primitive. The actual conversion happens
                        // later, per value.
                        if( (returnType != Integer.class && returnType != int.class) &&
                            (returnType != Long.class && returnType != long.class) &&
                            (returnType != Float.class && returnType != float.class) &&
                            (returnType != Double.class && returnType != double.class) ) {
                            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                                    "checkGauceDataColumn(GauceDataSet gds, Object obj)",
                                                    "LAF_GAU_008",
                                                    "Type mismatch between GauceDataSet and Object"));
                            throw new LGauceException("LAF_GAU_008", "Type mismatch between GauceDataSet and Object");
                        }
                        break;
                    // Byte and other column types are not checked, so a getter of any type passes
                    // validation.
                    default:
                        //byte type 등은 검사하지 않음
                        break;
                }
            }
        } catch (NoSuchMethodException e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "checkGauceDataColumn(GauceDataSet gds, Object obj)",
                                    "LAF_GAU_008",
                                    new StringBuffer("NoSuchMethodException occurred : ")
                                        .append(RSClass.getName()).append(".").append(methodName).append("() - ").append(e).toString()));
            throw new LGauceException("LAF_GAU_008", "NoSuchMethodException occurred", e);
        } catch (LGauceException e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "checkGauceDataColumn(GauceDataSet gds, Object obj)",
                                    "LAF_GAU_001",
                                    new StringBuffer("Unhandled Exception. : ").append(e).toString()));
            // A type mismatch raised inside the loop is re-wrapped here. Callers see LAF_GAU_001
            // with the LAF_GAU_008 exception as its cause, never a false return.
            throw new LGauceException("LAF_GAU_001", "Unhandled Exception.", e);
        }

        return true;
    }

    /**
     * ResultSet의 정보를 이용하여 GauceDataSet 의 Header 값을 설정할 수 있는 LData를 생성한다.
     *
     * @param resultSet GauceDataSet Header 생성을 위한 ResultSet 데이터셋
     * @return LData
     * @exception LGauceException
     */
    public static LData makeHeaderFromResultSet(ResultSet resultSet) throws LGauceException {
        LData data = new LData();

        try{
            ResultSetMetaData rsMetaData = resultSet.getMetaData();

            int columnCount = rsMetaData.getColumnCount();
            String columnName = "", columnType = "", columnSize = "", decimalPoints = "";
            // JDBC metadata columns are numbered from 1, so the loop runs from 1 to columnCount
            // inclusive.
            for(int i = 1; i <= columnCount; i++){
                // The key is the lower-cased column name passed through the naming converter. Row
                // data and pkHeader keys must use that converted name to line up.
                columnName = rsMetaData.getColumnName(i).toLowerCase();
                columnName = LNamingFactory.getNaming().getAttributeName(columnName);
                columnType = Integer.toString(rsMetaData.getColumnType(i));

                // NUMERIC columns report their size as the precision, and all other types as the
                // display size. With precision 10 and scale 2 the stored value is "2|10|2", the
                // form toColumns parses.
                if(Integer.parseInt(columnType) == java.sql.Types.NUMERIC) columnSize = Integer.toString(rsMetaData.getPrecision(i));
                else columnSize = Integer.toString(rsMetaData.getColumnDisplaySize(i));

                decimalPoints = Integer.toString(rsMetaData.getScale(i));

                // The stored value uses the same pipe-separated layout that toColumns splits, with
                // the type as the java.sql.Types code.
                data.set(columnName, new StringBuffer(columnType).append("|").append(columnSize).append("|").append(decimalPoints).toString());
            }
        }catch(SQLException e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "makeHeaderFromResultSet(ResultSet rs)",
                                    "LAF_GAU_009",
                                    new StringBuffer("error occured while extracting data from ResultSet. : ").append(e).toString()));
            throw new LGauceException("LAF_GAU_009", "error occured while extracting data from ResultSet.", e);
        }

        return data;
    }

    /**
     * ResultSet의 정보를 이용하여 GauceDataSet의 Header값을 설정할 수 있는 LData를 생성한다.
     * pkHeader에 있는 컬럼은 pkHeader의 값을, 나머지는 ResultSet 정보로 생성한 값을 사용한다.
     *
     * @param  fromRS The fromRS
     * @param  pkHeader The pkHeader
     * @return LData
     * @exception LGauceException
     */
    public static LData makeHeaderFromResultSet(ResultSet fromRS, LData pkHeader) throws LGauceException {
        LData data = new LData();

        try{
            ResultSetMetaData rsMetaData = fromRS.getMetaData();

            int columnCount = rsMetaData.getColumnCount();
            String columnName = "", columnType = "", columnSize = "", decimalPoints = "";
            for(int i = 1; i <= columnCount; i++){
                columnName = rsMetaData.getColumnName(i).toLowerCase();
                columnName = LNamingFactory.getNaming().getAttributeName(columnName);

                // A pkHeader value is copied verbatim instead of the ResultSet-derived one. It
                // must itself be in "type|size|scale" form, or toColumns fails later with
                // LAF_GAU_012 or LAF_GAU_006.
                if(pkHeader.containsKey(columnName)){
                    data.set(columnName, pkHeader.getString(columnName));
                }else{
                    columnType = Integer.toString(rsMetaData.getColumnType(i));

                    if(Integer.parseInt(columnType) == java.sql.Types.NUMERIC) columnSize = Integer.toString(rsMetaData.getPrecision(i));
                    else columnSize = Integer.toString(rsMetaData.getColumnDisplaySize(i));

                    decimalPoints = Integer.toString(rsMetaData.getScale(i));

                    data.set(columnName, new StringBuffer(columnType).append("|").append(columnSize).append("|").append(decimalPoints).toString());
                }
            }
        }catch(SQLException e){
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "makeHeaderFromResultSet(ResultSet rs, LData data)",
                                    "LAF_GAU_009",
                                    new StringBuffer("error occured while extracting data from ResultSet. : ").append(e).toString()));
            throw new LGauceException("LAF_GAU_009", "makeHeaderFromResultSet(ResultSet) : error occured while extracting data from ResultSet.", e);
        }

        return data;
    }

    /**
     * Header 정보와 Row 데이터를 하나의 LMultiData로 묶는다.
     *
     * @param headerParam The headerParam
     * @param rawData The rawData
     * @return LMultiData
     */
    public static LMultiData prepareToParam(LData headerParam, LMultiData rawData) {
        LMultiData param = new LMultiData();

        // extractHeaderParam and extractRawData read these two keys back at index 0, so the key
        // constants must not change between the pack and unpack sides.
        param.add(KEY_HEADER_PARAM, headerParam);
        param.add(KEY_RAW_DATA, rawData);

        return param;
    }

    public static LMultiData prepareToParam(LData headerParam, List resultObjs) {
        LMultiData param = new LMultiData();

        param.add(KEY_HEADER_PARAM, headerParam);
        param.add(KEY_RAW_DATA, resultObjs);

        return param;
    }

    /**
     * prepareToParam()로 준비된 멀티 데이터에서 Header Data를 추출한다.
     *
     * @param multiParam The multiParam
     * @return Object
     */
    public static Object extractHeaderParam(LMultiData multiParam){
        // prepareToParam stores each part as the single entry of its key, so index 0 is always the
        // one read back.
        return multiParam.get(KEY_HEADER_PARAM, 0);
    }

    /**
     * prepareToParam()로 준비된 멀티 데이터에서 resultObjs 인스턴스를 추출한다.
     *
     * @param multiParam The multiParam
     * @return Object
     */
    public static Object extractRawData(LMultiData multiParam){
        return multiParam.get(KEY_RAW_DATA, 0);
    }

    /**
     * prepareToParam(LData, LMultiData)로 준비된 LMultiData를 GauceDataSet으로 변환한다.
     *
     * @param localDataObj The localDataObj
     * @return GauceDataSet
     * @exception LGauceException
     */
    public static GauceDataSet convertToGauceDataSet(LMultiData localDataObj) throws LGauceException  {
        GauceDataSet gauceDataSet = new GauceDataSet();

        // This overload casts the raw part to LMultiData. A parameter built by
        // prepareToParam(LData, List) fails with ClassCastException here rather than an
        // LGauceException, so use extractToGauceDataSet for that form.
        LData header = (LData)(extractHeaderParam(localDataObj));
        LMultiData rawData = (LMultiData)(extractRawData(localDataObj));

        convertToGauceDataSet(header,rawData, gauceDataSet);

        return gauceDataSet;
    }

    /**
     * prepareToParam() 메쏘드에 의해 변환된 LMultiData 를 gauceDataSet 으로 원복한다.
     *
     * @param localDataObj The localDataObj
     * @param gds The gds
     * @return boolean
     * @exception LGauceException
     */
    public static boolean extractToGauceDataSet(LMultiData localDataObj, GauceDataSet gds) throws LGauceException  {
        LData header = (LData)(extractHeaderParam(localDataObj));
        Object rawData = extractRawData(localDataObj);

        // The overload is chosen by the runtime type of the raw part. A null or any other type
        // falls through to LAF_GAU_018.
        if(rawData instanceof LMultiData) return convertToGauceDataSet(header,(LMultiData)rawData, gds);
        else if(rawData instanceof List) return convertToGauceDataSet(header,(List)rawData, gds);
        else {
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "extractToGauceDataSet(LMultiData holeData, GauceDataSet gds)",
                                    "LAF_GAU_018",
                                    "Given LMultiData is not correct data of KEY_HEADER_PARAM and KEY_RAW_DATA key pair LMultiData."));
            throw new LGauceException("LAF_GAU_018", "Given LMultiData is not correct data of KEY_HEADER_PARAM and KEY_RAW_DATA key pair LMultiData.");
        }
    }


   /**
     * prepareToParam() 메쏘드에 의해 변환된 LMultiData 를
     * KEY_HEADER_PARAM(LData)의 값 중 headerData에 있는 키의 값을 덮어쓴 후 gauceDataSet 으로 원복한다.
     *
     * @param localDataObj The localDataObj
     * @param headerData The headerData
     * @param gds The gds
     * @return boolean
     * @exception LGauceException
     */
    public static boolean extractToGauceDataSet(LMultiData localDataObj, LData headerData, GauceDataSet gds) throws LGauceException  {
        LData header = (LData)(extractHeaderParam(localDataObj));

        // Only keys already in the stored header are overwritten, so headerData can change a
        // column's "type|size|scale" but cannot add or remove columns. This changes the header
        // LData that the parameter returns.
        copyMatchingHeader(header, headerData);

        Object rawData = extractRawData(localDataObj);

        if(rawData instanceof LMultiData) return convertToGauceDataSet(header,(LMultiData)rawData, gds);
        else if(rawData instanceof List) return convertToGauceDataSet(header,(List)rawData, gds);
        else {
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LGauceConverter",
                                    "extractToGauceDataSet(LMultiData holeData, LData headerData, GauceDataSet gds)",
                                    "LAF_GAU_018",
                                    "Given LMultiData is not correct data of KEY_HEADER_PARAM and KEY_RAW_DATA key pair LMultiData."));
            throw new LGauceException("LAF_GAU_018", "Given LMultiData is not correct data of KEY_HEADER_PARAM and KEY_RAW_DATA key pair LMultiData.");
        }
    }

    /**
     * argLData의 키 중 headerData에 이미 있는 키의 값을 headerData에 덮어쓴다.
     *
     * @param headerData The headerData
     * @param argLData The argLData
     * @exception LGauceException
     */
    private static void copyMatchingHeader(LData headerData, LData argLData) throws LGauceException  {
        Iterator dataIterator = null;
        String attrName = "";
        for (dataIterator = argLData.keySet().iterator();dataIterator.hasNext();) {
            attrName = (String)dataIterator.next();
            // Keys of argLData that the header does not contain are ignored. Values are copied as
            // strings through getString and setString.
            if(headerData.containsKey(attrName)){
                headerData.setString(attrName, argLData.getString(attrName));
            }
        }
    }
}
