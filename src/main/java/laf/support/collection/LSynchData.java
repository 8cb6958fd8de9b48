/*
 * A name/value map built on LDataProtocol whose typed setters box primitives into wrapper objects
 * and store them under the instance lock, while the getters read values back without that lock.
 * Each typed getter turns a null from super.get into a default value (empty string, 0 or false) or
 * into a logged LRuntimeException, depending on the nullToInitialize flag, which starts true. The
 * numeric and boolean getters also test the stored wrapper's type and throw when it does not
 * match, while getString accepts any stored value. The collection name appears in the error
 * messages and in toString.
 */
package laf.support.collection;

import java.util.Iterator;
import java.util.Map;

import laf.core.exception.LRuntimeException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;

/**
 * LSynchData<br>
 * <br>
 * 1. class description : A replacement for the Hashtable class (stores name/value pairs)<br>
 * 
 */

/*
 * Synch means thread-synchronized.
 */
public class LSynchData extends LDataProtocol {

    /**
     * Stays null until setName is called. It appears in the not-found messages and in toString,
     * where a missing name shows as "null".
     */
    protected String name = null; //collection name

    //when null value returned from collection to transfered data to object
    //   true == "" ,0,0.0 and false == null
    private boolean nullToInitialize = true;

    //constructor
    public LSynchData(int initalCapacity, float loadingFactor) {
        // Each constructor only passes its arguments to the matching LDataProtocol constructor;
        // nullToInitialize starts true and name null in all of them.
        super(initalCapacity, loadingFactor);
    }

    //constructor
    public LSynchData(int initalCapacity) {
        super(initalCapacity);
    }

    //constructor
    public LSynchData() {
        super();
    }

    //constructor
    public LSynchData(Map map) {
        super(map);
    }

    //constructor
    public LSynchData(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }

    //getName
    public String getName() {
        return name;
    }

    //setName
    public void setName(String name) {
        this.name = name;
    }

    //isNullToInitialize
    public boolean isNullToInitialize() {
        return this.nullToInitialize;
    }

    //setNullToInitialize
    public void setNullToInitialize(boolean aBoolean) {
        // Changes how every getter treats null values from then on; the flag itself is written
        // without the instance lock.
        this.nullToInitialize = aBoolean;
    }

    //synch adding Object
    public synchronized void set(Object key, Object value) {
        // Stores through super.put under the instance lock. Each set and put pair below does the
        // same thing.
        super.put(key, value);
    }

    //synchSetString
    public synchronized void setString(Object key, String value) {
        super.put(key, value);
    }

    //synchPutString
    public synchronized void putString(Object key, String value) {
        super.put(key, value);
    }

    //synchSetInt
    public synchronized void setInt(Object key, int value) {
        // The primitive is boxed before storing, so getInt later finds an Integer. An Integer
        // stored through the plain set passes the same check.
        super.put(key, new Integer(value));
    }

    public synchronized void putInt(Object key, int value) {
        super.put(key, new Integer(value));
    }

    //synchSetDouble
    public synchronized void setDouble(Object key, double value) {
        super.put(key, new Double(value));
    }

    public synchronized void putDouble(Object key, double value) {
        super.put(key, new Double(value));
    }

    //synchSetFloat
    public synchronized void setFloat(Object key, float value) {
        super.put(key, new Float(value));
    }

    public synchronized void putFloat(Object key, float value) {
        super.put(key, new Float(value));
    }

    //synchSetLong
    public synchronized void setLong(Object key, long value) {
        super.put(key, new Long(value));
    }

    public synchronized void putLong(Object key, long value) {
        super.put(key, new Long(value));
    }

    //synchSetShort
    public synchronized void setShort(Object key, short value) {
        super.put(key, new Short(value));
    }

    public synchronized void putShort(Object key, short value) {
        super.put(key, new Short(value));
    }

    //synchSetBoolean
    public synchronized void setBoolean(Object key, boolean value) {
        super.put(key, new Boolean(value));
    }

    public synchronized void putBoolean(Object key, boolean value) {
        super.put(key, new Boolean(value));
    }

    //get
    public Object get(Object key) {
        // The plain get never throws for a null value: it returns "" when nullToInitialize is true
        // and null otherwise. In that second case the typed getters throw instead.
        Object obj = super.get(key);

        if (obj == null) {
            if (this.nullToInitialize)
                return "";
            else
                return null;
        }

        return obj;
    }

    //getInt
    public int getInt(Object key) {
        // Reads without taking the instance lock, unlike the setters.
        Object obj = super.get(key);

        if (obj == null) {
            // With the default flag, a missing key reads as 0, the same as a stored 0, so callers
            // cannot tell the two apart.
            if (this.nullToInitialize)
                return 0;
            else {
                LLog.lafj.println(
                        LLogUtils.toDefaultLogForm(this.getClass().getName(), "getInt(Object key)",
                                "[LRuntimeException in LSynchData] Key(" + key + ") does not exist in LMultiData(" + this.name + ") "));
                throw new LRuntimeException("[LRuntimeException in LSynchData] Key(" + key + ") does not exist in " + this.name + " LBox");
            } //end if

        } //end if

        // The value must be an Integer. A value stored with setLong(key, 5L) is a Long, fails this
        // test and ends in the exception below; there is no numeric widening or narrowing.
        if (obj.getClass().isInstance(new Integer(0))) {
            return ((Integer) obj).intValue();
        } //end if

        LLog.lafj.println(
                LLogUtils.toDefaultLogForm(this.getClass().getName(), "getInt(Object key)",
                        "[LRuntimeException in LSynchData] Value Type(int) does not match : It's type is not int"));
        throw new LRuntimeException(
                "[LRuntimeException in LSynchData] Value Type(int) does not match : It's type is not int");

    }

    //getDouble
    public double getDouble(Object key) {
        Object obj = super.get(key);

        if (obj == null) {
            if (this.nullToInitialize)
                return 0;
            else {
                LLog.lafj.println(
                        LLogUtils.toDefaultLogForm(this.getClass().getName(), "getDouble(Object key)",
                                "[LRuntimeException in LSynchData] Key(" + key + ") does not exist in " + this.name + " LBox"));
                throw new LRuntimeException("[LRuntimeException in LSynchData] Key(" + key + ") does not exist in " + this.name + " LBox");
            } //end if

        } //end if

        // An int stored with setInt is an Integer and fails here; getDouble does not convert
        // between number types.
        if (obj.getClass().isInstance(new Double(0))) {
            return ((Double) obj).doubleValue();
        } //end if

        LLog.lafj.println(
                LLogUtils.toDefaultLogForm(this.getClass().getName(), "getDouble(Object key)",
                        "[LRuntimeException in LSynchData] Value Type(double) does not match : It's type is not double"));
        throw new LRuntimeException(
                "[LRuntimeException in LSynchData] Value Type(double) does not match : It's type is not double");

    }

    //getFloat
    public float getFloat(Object key) {
        Object obj = super.get(key);

        if (obj == null) {
            if (this.nullToInitialize)
                return 0;
            else {
                LLog.lafj.println(
                        LLogUtils.toDefaultLogForm(this.getClass().getName(), "getFloat(Object key)",
                                "[LRuntimeException in LSynchData] Key(" + key + ") does not exist in " + this.name + " LBox"));
                throw new LRuntimeException("[LRuntimeException in LSynchData] Key(" + key + ") does not exist in " + this.name + " LBox");

            } //end if

        } //end if

        // Only a Float passes; a value stored with setDouble is a Double and does not.
        if (obj.getClass().isInstance(new Float(0))) {
            return ((Float) obj).floatValue();
        } //end if

        LLog.lafj.println(
                LLogUtils.toDefaultLogForm(this.getClass().getName(), "getFloat(Object key)",
                        "[LRuntimeException in LSynchData] Value Type(float) does not match : It's type is not float"));
        throw new LRuntimeException("[LRuntimeException in LSynchData] Value Type(float) does not match : It's type is not float");

    }

    //getLong
    public long getLong(Object key) {
        Object obj = super.get(key);

        if (obj == null) {
            if (this.nullToInitialize)
                return 0;
            else {
                LLog.lafj.println(
                        LLogUtils.toDefaultLogForm(this.getClass().getName(), "getLong(Object key)",
                                "[LRuntimeException in LSynchData] Key(" + key + ") does not exist in " + this.name + " LBox"));
                throw new LRuntimeException("[LRuntimeException in LSynchData] Key(" + key + ") does not exist in " + this.name + " LBox");

            } //end if

        } //end if

        // An Integer stored with setInt does not pass; no widening to long takes place.
        if (obj.getClass().isInstance(new Long(0))) {
            return ((Long) obj).longValue();
        } //end if

        LLog.lafj.println(
                LLogUtils.toDefaultLogForm(this.getClass().getName(), "getLong(Object key)",
                        "[LRuntimeException in LSynchData] Value Type(long) does not match : It's type is not float"));
        throw new LRuntimeException("[LRuntimeException in LSynchData] Value Type(long) does not match : It's type is not float");

    }

    //getShort
    public short getShort(Object key) {
        Object obj = super.get(key);

        if (obj == null) {
            if (this.nullToInitialize)
                return 0;
            else {
                LLog.lafj.println(
                        LLogUtils.toDefaultLogForm(this.getClass().getName(), "getShort(Object key)",
                                "[LRuntimeException in LSynchData] Key(" + key + ") does not exist in " + this.name + " LBox"));
                throw new LRuntimeException("[LRuntimeException in LSynchData] Key(" + key + ") does not exist in " + this.name + " LBox");

            } //end if

        } //end if

        // Only a Short passes, as stored by setShort, putShort or set with a Short value.
        if (obj.getClass().isInstance(new Short((short) 0))) {
            return ((Short) obj).shortValue();
        } //end if

        LLog.lafj.println(
                LLogUtils.toDefaultLogForm(this.getClass().getName(), "getShort(Object key)",
                        "[LRuntimeException in LSynchData] Value Type(short) does not match : It's type is not short"));
        throw new LRuntimeException(
                "[LRuntimeException in LSynchData] Value Type(short) does not match : It's type is not short");

    }

    //getBoolean
    public boolean getBoolean(Object key) {
        Object obj = super.get(key);

        if (obj == null) {
            if (this.nullToInitialize)
                return false;
            else {
                LLog.lafj.println(
                        LLogUtils.toDefaultLogForm(this.getClass().getName(), "getBoolean(Object key)",
                                "[LRuntimeException in LSynchData] Key(" + key + ") does not exist in " + this.name + " LBox"));
                throw new LRuntimeException("[LRuntimeException in LSynchData] Key(" + key + ") does not exist in " + this.name + " LBox");

            } //end if

        } //end if

        // A stored String such as "true" fails this test; only a Boolean passes.
        if (obj.getClass().isInstance(new Boolean(true))) {
            return ((Boolean) obj).booleanValue();
        } //end if

        LLog.lafj.println(
                LLogUtils.toDefaultLogForm(this.getClass().getName(), "getBoolean(Object key)",
                        "[LRuntimeException in LSynchData] Value Type(short) does not match : It's type is not short"));
        throw new LRuntimeException(
                "[LRuntimeException in LSynchData] Value Type(short) does not match : It's type is not short");

    }

    //getString
    public String getString(Object key) {
        Object obj = super.get(key);

        if (obj == null) {
            if (this.nullToInitialize)
                return "";
            else {
                LLog.lafj.println(
                        LLogUtils.toDefaultLogForm(this.getClass().getName(), "getString(Object key)",
                                "[LRuntimeException in LSynchData] Key(" + key + ") does not exist in " + this.name + " LBox"));
                throw new LRuntimeException("[LRuntimeException in LSynchData] Key(" + key + ") does not exist in " + this.name + " LBox");

            } //end if

        } //end if

        // Any non-null value is returned through its toString, so getString never fails on type.
        // For example, 42 stored by setInt reads back as "42".
        return obj.toString();

    }

    //toString() - ok show string 
    public synchronized String toString() {
        // max is the index of the last entry. For an empty map it is -1, so the loop is skipped
        // and the body is just "{}".
        int max = super.size() - 1;
        StringBuffer sb = new StringBuffer();

        // The iterator is advanced exactly size times while the instance lock is held, so the
        // synchronized setters on this instance cannot run during the walk.
        Iterator it = super.entrySet().iterator();

        sb.append("{");
        for (int i = 0; i <= max; i++) {

            Object entry = it.next();
            if (entry == null)
                sb.append("");
            else
                sb.append(entry.toString());
            // A separator follows every entry except the last, giving {e1, e2} for two entries,
            // where each part is that entry's own toString.
            if (i < max)
                sb.append(", ");

        } //end for

        sb.append("}");

        // The body is prefixed with LBox and the collection name, as in LBox[orders]={...}. With
        // no name set it reads LBox[null]=...
        return "LBox[" + getName() + "]=" + sb.toString();

    } //toString()

    //size()
    public synchronized int size() {
        // Takes the same lock as the setters and toString, so it cannot run while they are running
        // on the same instance.
        return super.size();
    }

} //end class
