/*
 * Copies values between plain objects and LData or LMultiData containers by reflection, using the
 * object's own declared field names as keys. In the setter direction, each field name is
 * capitalised and prefixed with "set". The setter is found by name through findMethodIndex and is
 * invoked only when the container holds that key. The multi-row variants do this on a fresh
 * instance of the target's class for each row. In the getter direction, "get" plus the capitalised
 * name is called, and the result is stored with a typed setter or adder chosen from the field's
 * declared type; failures inside the loops are logged and rethrown as LRuntimeException.
 */
package laf.support.collection;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import laf.core.exception.LRuntimeException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;

/**
 * LDataConverter <br>
 * <br>
 * 1. class description : This converter offers entities(value object) for data -
 * depository - transfer<br>
 * 2. etc. : reflection api based.<br>
 * 
 */
public class LDataConverter {

    /**
     * <br>
     * 1. method name : convertToEntity<br>
     * 2. description : create an entity from LData instance<br>
     * 3. -<br>
     * 
     * 
     * @param source -
     *            LData instance
     * @param target -
     *            entity class ( must be type of setter/getter method include. Or throw
     *            an exception)
     */
    public static Object convertToEntity(LData source, Object target) {

        // A null target is rejected before any reflection. It gets a log line and a
        // NullPointerException, not the wrapped LRuntimeException used for later failures.
        if (target == null) {

            LLog.lafj
                    .println(
                            LLogUtils
                                    .toDefaultLogForm(
                                            "LDataConverter",
                                            "convertToEntity(LData source, Object target)",
                                            "Trying to copy from LData to null entity class"));

            throw new NullPointerException("Trying to LData from data to null entity class");

        } //end if

        Class cls = target.getClass();

        // getDeclaredFields gives only fields declared on the target's own class, so inherited
        // fields are never copied. getMethods gives public methods, inherited ones included, so a
        // matching setter may live in a superclass.
        Field field[] = cls.getDeclaredFields();
        Method method[] = cls.getMethods();

        // The method count is the search bound handed to findMethodIndex for every field.
        int length = method.length;

        try {

            for (int loop = 0; loop < field.length; loop++) {

                String fieldName = field[loop].getName();

                // Builds the setter name from the field name. For a field userName, key is "U",
                // rest is "serName", capitalName is "UserName", and the lookup below searches for
                // "setUserName".
                String key = fieldName.substring(0, 1).toUpperCase();
                String rest = fieldName.substring(1);

                String capitalName = key + rest;

                // The lookup runs for every declared field, but the index is only used when the
                // source holds a value under the field name. Matching is by name alone, so with
                // overloaded setters the first one in getMethods order is taken.
                int index = findMethodIndex(method, "set" + capitalName, length);

                if (source.containsKey(fieldName)) {

                    // The stored value is passed unconverted, so its runtime type must fit the
                    // setter's parameter; a primitive parameter accepts the matching wrapper. On a
                    // mismatch invoke throws, and any fields set before that point stay set on the
                    // target.
                    method[index].invoke(target, new Object[] { source.get(fieldName) });

                } //end if

            } //end for

        } catch (Exception ex) {

            LLog.lafj
                    .println(
                            LLogUtils
                                    .toDefaultLogForm(
                                            "LDataConverter",
                                            "convertToEntity(LData source, Object target)",
                                            "Trying to convert from LData to Entity class"
                                                    + " : "
                                                    + ex));

            // The original exception is kept as the cause, so the failing field's error reaches
            // the caller.
            throw new LRuntimeException("Trying to convert from LData to Entity class", ex);

        } //end try

        // The caller's own object is returned, now modified, not a new instance.
        return target;

    } //convertToEntity(LData,Entity)

    /**
     * Same copy as the two-argument form, except that with ignoretype true every value is read
     * through getString and passed as a String. In that mode the setters must take a String
     * parameter.
     */
    public static Object convertToEntity(LData source, Object target, boolean ignoretype) {

        if (target == null) {

            LLog.lafj
                    .println(
                            LLogUtils
                                    .toDefaultLogForm(
                                            "LDataConverter",
                                            "convertToEntity(LData source, Object target, boolean ignoretype)",
                                            "Trying to copy from LData to null entity class"));

            throw new NullPointerException("Trying to LData from data to null entity class");

        } //end if

        Class cls = target.getClass();

        Field field[] = cls.getDeclaredFields();
        Method method[] = cls.getMethods();

        int length = method.length;

        try {

            for (int loop = 0; loop < field.length; loop++) {

                String fieldName = field[loop].getName();

                String key = fieldName.substring(0, 1).toUpperCase();
                String rest = fieldName.substring(1);

                String capitalName = key + rest;
                int index = findMethodIndex(method, "set" + capitalName, length);

                // The argument is built for every field, before the key check, so getString or get
                // is also called for keys the source does not hold; only the invoke is guarded.
                Object[] arg = null;

                if (ignoretype) {
                    // A String[] is accepted where Object[] is declared because Java arrays are
                    // covariant, and invoke reads it as the argument list.
                    arg = new String[] { source.getString(fieldName) };
                } else {

                    arg = new Object[] { source.get(fieldName) };

                } //end if

                if (source.containsKey(fieldName)) {

                    method[index].invoke(target, arg);

                } //end if

            } //end for

        } catch (Exception ex) {
            LLog.lafj
                    .println(
                            LLogUtils
                                    .toDefaultLogForm(
                                            "LDataConverter",
                                            "convertToEntity(LData source, Object target, boolean ignoretype)",
                                            "Trying to convert from LData to Entity class"
                                                    + " : "
                                                    + ex));
            throw new LRuntimeException("Trying to convert from LData to Entity class", ex);
        } //end try

        return target;
    } //convertToEntity(LData,Entity,boolean)

    /**
     * <br>
     * 1. method name : convertToMultiEntity<br>
     * 2. description : multiple records -> array list<br>
     * 3. -<br>
     * 
     * 
     * @param source -
     *            null value is not allowed.
     * @param target -
     *            null value is not allowed.
     * @return ArrayList instance
     */
    public static ArrayList convertToMultiEntity(LMultiData source, Object target) {
        if (target == null) {
            LLog.lafj
                    .println(
                            LLogUtils
                                    .toDefaultLogForm(
                                            "LDataConverter",
                                            "convertToMultiEntity(LMultiData source, Object target)",
                                            "Trying to copy from LData to null entity class"));
            throw new NullPointerException("Trying to copy from LData to null entity class");

        } //end if

        ArrayList list = new ArrayList();
        // target only supplies the class here; it is never filled itself, and every row gets its
        // own new instance.
        Class cls = target.getClass();

        Field field[] = cls.getDeclaredFields();
        Method method[] = cls.getMethods();

        int length = method.length;
        Object entity = null;

        try {

            // One entity is built per row index from 0 to keySize() - 1, and the bound is re-read
            // on every pass.
            for (int line = 0; line < source.keySize(); line++) {

                // newInstance needs an accessible no-argument constructor; if it fails, the
                // exception is wrapped by the catch below like any other reflection error.
                entity = cls.newInstance();

                for (int loop = 0; loop < field.length; loop++) {

                    String fieldName = field[loop].getName();

                    String key = fieldName.substring(0, 1).toUpperCase();
                    String rest = fieldName.substring(1);

                    String capitalName = key + rest;
                    int index = findMethodIndex(method, "set" + capitalName, length);

                    if (source.containsKey(fieldName)) {

                        // get(fieldName, line) takes the value for this field in the current row,
                        // passed unconverted to the setter.
                        method[index].invoke(entity, new Object[] { source.get(fieldName, line) });

                    } //end if

                } //end for

                // The entity is added only after all its fields are set. An exception anywhere
                // abandons the whole list rather than returning the rows built so far.
                list.add(entity);
            } //end for2

        } catch (Exception ex) {
            LLog.lafj
                    .println(
                            LLogUtils
                                    .toDefaultLogForm(
                                            "LDataConverter",
                                            "convertToMultiEntity(LMultiData source, Object target)",
                                            "Trying to convert from LData to Entity class"
                                                    + " : "
                                                    + ex));

            throw new LRuntimeException("Trying to convert from LData to Entity class", ex);

        } //end try

        return list;
    } //convertToMultiEntity(LMultiData multidata,Object entity)

    /**
     * Multi-row form of the ignoretype option. When ignoretype is true, each row's values are read
     * with getString(fieldName, line), so every setter receives a String.
     */
    public static ArrayList convertToMultiEntity(LMultiData source, Object target, boolean ignoretype) {
        if (target == null) {
            LLog.lafj
                    .println(
                            LLogUtils
                                    .toDefaultLogForm(
                                            "LDataConverter",
                                            "convertToMultiEntity(LMultiData source, Object target, boolean ignoretype)",
                                            "Trying to copy from LMultiData to null entity class"));
            throw new NullPointerException("Trying to copy from LMultiData to null entity class");

        } //end if

        ArrayList list = new ArrayList();
        Class cls = target.getClass();

        Field field[] = cls.getDeclaredFields();
        Method method[] = cls.getMethods();

        int length = method.length;
        Object entity = null;
        // Unlike the two-argument form, the row count is read once, before the loop.
        int lineLength = source.keySize();

        try {

            for (int line = 0; line < lineLength; line++) {

                entity = cls.newInstance();

                for (int loop = 0; loop < field.length; loop++) {

                    String fieldName = field[loop].getName();

                    String key = fieldName.substring(0, 1).toUpperCase();
                    String rest = fieldName.substring(1);

                    String capitalName = key + rest;
                    int index = findMethodIndex(method, "set" + capitalName, length);

                    if (source.containsKey(fieldName)) {

                        // Here the argument is built inside the key check, so absent keys are
                        // never read.
                        Object[] arg = null;

                        if (ignoretype) {
                            arg = new String[] { source.getString(fieldName, line) };
                        } else {

                            arg = new Object[] { source.get(fieldName, line) };

                        } //end if

                        method[index].invoke(entity, arg);

                    } //end if

                } //end for

                list.add(entity);
            } //end for2

        } catch (Exception ex) {

            LLog.lafj
                    .println(
                            LLogUtils
                                    .toDefaultLogForm(
                                            "LDataConverter",
                                            "convertToMultiEntity(LMultiData source, Object target, boolean ignoretype)",
                                            "Trying to convert from LMultiData to ArrayList of Entity class"
                                                    + " : "
                                                    + ex));

            throw new LRuntimeException("Trying to convert from LMultiData to ArrayList of Entity class", ex);

        } //end try

        return list;
    } //convertToMultiEntity(LMultiData,Object,boolean)

    /**
     * Reads every declared field of the entity through its public get-prefixed getter into a new
     * LData. A null entity fails with NullPointerException at getClass, which is outside the try
     * and so is not wrapped.
     */
    public static LData convertToLData(Object entity) {
        LData newones = new LData("covertedLData");

        Class cls = entity.getClass();

        Field field[] = cls.getDeclaredFields();

        for (int loop = 0; loop < field.length; loop++) {

            try {

                // getType().getName() yields "int", "double" and so on for primitives, and the
                // full class name such as java.lang.String for reference types; the chain below
                // compares against these strings.
                String fieldType = field[loop].getType().getName();
                String fieldName = field[loop].getName();

                String key = fieldName.substring(0, 1).toUpperCase();
                String rest = fieldName.substring(1);

                String capitalName = key + rest;

                // Only a public no-argument method named get plus the capitalised name is looked
                // up, so a boolean field needs getActive rather than isActive. A missing getter
                // throws NoSuchMethodException, which stops the conversion.
                Method m = cls.getMethod("get" + capitalName, (Class[]) null);

                if (fieldType.equals("java.lang.String")) {

                    // A null argument array to invoke means the getter is called with no
                    // arguments.
                    String value = (String) m.invoke(entity, (String[]) null);
                    newones.set(fieldName, value);

                } else if (fieldType.equals("int")) {

                    // invoke boxes a primitive return value, so the int getter's result arrives as
                    // an Integer and is unboxed for setInt. The same holds for the other primitive
                    // branches.
                    Integer value = (Integer) m.invoke(entity, (String[]) null);
                    newones.setInt(fieldName, value.intValue());

                } else if (fieldType.equals("double")) {

                    Double value = (Double) m.invoke(entity, (String[]) null);
                    newones.setDouble(fieldName, value.doubleValue());

                } else if (fieldType.equals("long")) {

                    Long value = (Long) m.invoke(entity, (String[]) null);
                    newones.setLong(fieldName, value.longValue());

                } else if (fieldType.equals("float")) {

                    Float value = (Float) m.invoke(entity, (String[]) null);
                    newones.setFloat(fieldName, value.floatValue());

                } else if (fieldType.equals("boolean")) {

                    Boolean value = (Boolean) m.invoke(entity, (String[]) null);
                    newones.setBoolean(fieldName, value.booleanValue());

                } else {

                    // Every other type, including short, char, byte, wrapper and object fields, is
                    // stored as the getter returned it through the untyped set.
                    Object value = m.invoke(entity, (String[]) null);
                    newones.set(fieldName, value);

                } //end if

            } catch (Exception ex) {
                LLog.lafj
                        .println(
                                LLogUtils.toDefaultLogForm(
                                        "LDataConverter",
                                        "convertToLData(Object source)",
                                        "Trying to convert from LData to Entity class" + " : " + ex));
                // The first failing field aborts the whole conversion, with the cause kept inside
                // the LRuntimeException.
                throw new LRuntimeException("Trying to convert from LData to Entity class", ex);
            } //end try

        } //end for

        return newones;
    } //convertToLData(Object)

    /**
     * Builds an LMultiData with one row per list element. The class and its field list come from
     * the first element, so an empty list throws from get(0) before any conversion, and that
     * exception is not wrapped.
     */
    public static LMultiData convertToLMultiData(List entities) {
        LMultiData newones = new LMultiData("convertedLMultiData");

        Class cls = entities.get(0).getClass();
        Field field[] = cls.getDeclaredFields();

        // Rows are the outer loop and fields the inner, so each entity contributes exactly one add
        // call per field, in field order, unless a failure aborts the conversion.
        for (int line = 0; line < entities.size(); line++) {
            Object entity = entities.get(line);
            for (int loop = 0; loop < field.length; loop++) {

                try {

                    String fieldType = field[loop].getType().getName();
                    String fieldName = field[loop].getName();

                    String key = fieldName.substring(0, 1).toUpperCase();
                    String rest = fieldName.substring(1);

                    String capitalName = key + rest;

                    // Getters are resolved on the first element's class. An element that is not an
                    // instance of that class makes invoke throw IllegalArgumentException, which
                    // the catch below wraps.
                    Method m = cls.getMethod("get" + capitalName, (Class[]) null);

                    if (fieldType.equals("java.lang.String")) {

                        String value = (String) m.invoke(entity, (String[]) null);
                        newones.addString(fieldName, value);

                    } else if (fieldType.equals("int")) {

                        Integer value = (Integer) m.invoke(entity, (String[]) null);
                        newones.addInt(fieldName, value.intValue());

                    } else if (fieldType.equals("double")) {

                        Double value = (Double) m.invoke(entity, (String[]) null);
                        newones.addDouble(fieldName, value.doubleValue());

                    } else if (fieldType.equals("long")) {

                        Long value = (Long) m.invoke(entity, (String[]) null);
                        newones.addLong(fieldName, value.longValue());

                    } else if (fieldType.equals("float")) {

                        Float value = (Float) m.invoke(entity, (String[]) null);
                        newones.addFloat(fieldName, value.floatValue());

                    } else if (fieldType.equals("boolean")) {

                        Boolean value = (Boolean) m.invoke(entity, (String[]) null);
                        newones.addBoolean(fieldName, value.booleanValue());

                    } else {

                        Object value = m.invoke(entity, (String[]) null);
                        newones.add(fieldName, value);

                    } //end if

                } catch (Exception ex) {
                    LLog.lafj.println(
                            LLogUtils.toDefaultLogForm(
                                    "LDataConverter",
                                    "convertToLData(Object source)",
                                    "Trying to convert from LData to Entity class" + " : " + ex));
                    // Any failure stops the whole conversion; the partly filled LMultiData is
                    // discarded, not returned.
                    throw new LRuntimeException("Trying to convert from LData to Entity class", ex);
                } //end try

            } //end for

        } //end for2

        return newones;
    } //convertToLMultiData(List)

    //findMethodIndex - returns -1 when no method has the given name
    private static int findMethodIndex(Method[] method, String methodName, int length) {

        // index is declared outside the loop so its value survives the break and shows whether a
        // match was found.
        int index = 0;

        for (index = 0; index < length; index++) {

            if (method[index].getName().equals(methodName)) {

                break;

            } //end if

        } //end for

        // Reaching index == length means the loop finished without a break. With three methods and
        // no match, index ends at 3 and -1 is returned; a match at position 1 returns 1.
        if (index == length)

            return -1;

        else

            return index;

    } //findMethodIndex

} //end class
