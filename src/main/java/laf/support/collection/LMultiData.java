/*
 * Stores data as named columns: each key of the inherited map holds an ArrayList, and a row is the
 * group of entries that share one index across columns. The add methods append one value to one
 * column and create its list on first use. addLData appends a whole record as a row and pads short
 * columns with nulls so the row stays aligned; its prefixed variant keeps a separate count for
 * each prefix and stores keys as "prefix.field". The typed getters all read through one private
 * lookup, then convert or reject the stored object, and return defaults when the
 * null-to-initialize flag is set. getLData rebuilds one row as an LData, removeRow deletes a row
 * from every column, and toString draws a fixed-width text table.
 */
package laf.support.collection;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import laf.core.exception.LRuntimeException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;
import laf.support.tools.string.LStringUtil;
import laf.support.tools.string.LUnicodeUtil;

/**
 * Uses the key-value storage, the name field and the null-to-initialize flag of LDataProtocol;
 * every value stored under a key is an ArrayList, and each cast in the class relies on that.
 */
public class LMultiData extends LDataProtocol {

	// number of rows added through addLData(LData)
	private int rowCount = 0;

	// number of rows added per prefix through addLData(String, LData)
	HashMap prefixCounts = null;

	/**
	 * Sets only the inherited name, which appears in the exception and log messages; the parent's
	 * no-argument constructor runs implicitly.
	 */
	public LMultiData(String name) {
		this.name = name;
	}

	public LMultiData(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}
	public LMultiData(int initialCapacity) {
		super(initialCapacity);
	}

	public LMultiData() {
		super();
	}
	public LMultiData(Map map) {
		super(map);
	}

	/**
	 * Same as the two-argument constructor, then sets the flag that makes the getters return
	 * defaults (empty string, false, zero) instead of null or an exception when a slot holds null
	 * or the key is absent.
	 */
	public LMultiData(int initialCapacity, float loadFactor, boolean isNullToInitialize) {
		super(initialCapacity, loadFactor);
		setNullToInitialize(isNullToInitialize);
	}

	/**
	 * Replaces one existing entry and never appends. The key must exist and index must be below
	 * the column length; otherwise the failure is logged and an LRuntimeException thrown. The
	 * message reports size-1 as the last valid index, so for a column of 3 entries, index 3 fails
	 * with "exceeds size(2)". A negative index passes this check, and ArrayList.set then throws
	 * IndexOutOfBoundsException.
	 */
	public void modify(Object key, int index, Object replaceValue) {
		if(super.containsKey(key) == false) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"modify(Object key, int index, Object replaceValue)","[LRuntimeException in LMultiData] Key(" + key + ") does not exist in LMultiData(" + name + ") "));
			throw new LRuntimeException("[LRuntimeException in LMultiData] Key(" + key + ") does not exist in LMultiData(" + name + ") ");
		}
		ArrayList arrayList = (ArrayList)get(key);

		int size = arrayList.size();
		if(size <= index) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"modify(Object key, int index, Object replaceValue)","[LRuntimeException in LMultiData] Index(" + index + ") of Key(" + key + ")" + " exceeds size(" + (size-1) + ") of LMultiData"));
			throw new LRuntimeException("[LRuntimeException in LMultiData] Index(" + index + ") of Key(" + key + ")" + " exceeds size(" + (size-1) + ") of LMultiData");
		}
		arrayList.set(index, replaceValue);
	}

	/**
	 * Same checks as modify; the int is boxed into an Integer, which getInt later reads back
	 * through Number.intValue.
	 */
	public void modifyInt(Object key, int index, int replaceValue) {
		if(super.containsKey(key) == false) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"modifyInt(Object key, int index, int replaceValue)","[LRuntimeException in LMultiData] Key(" + key + ") does not exist in LMultiData(" + name + ") "));
			throw new LRuntimeException("[LRuntimeException in LMultiData] Key(" + key + ") does not exist in LMultiData(" + name + ") ");
		}

		ArrayList arrayList = (ArrayList)get(key);

		int size = arrayList.size();
		if(size <= index) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"modifyInt(Object key, int index, int replaceValue)","[LRuntimeException in LMultiData] Index(" + index + ") of Key(" + key + ")" + " exceeds size(" + (size-1) + ") of LMultiData"));
			throw new LRuntimeException("[LRuntimeException in LMultiData] Index(" + index + ") of Key(" + key + ")" + " exceeds size(" + (size-1) + ") of LMultiData");
		}

		arrayList.set(index, new Integer(replaceValue));
	}

	public void modifyString(Object key, int index, String replaceValue) {
		if(super.containsKey(key) == false) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"modifyString(Object key, int index, String replaceValue)","[LRuntimeException in LMultiData] Key(" + key + ") does not exist in LMultiData(" + name + ") "));
			throw new LRuntimeException("[LRuntimeException in LMultiData] Key(" + key + ") does not exist in LMultiData(" + name + ") ");
		}

		ArrayList arrayList = (ArrayList)get(key);

		int size = arrayList.size();
		if(size <= index) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"modifyString(Object key, int index, String replaceValue)","[LRuntimeException in LMultiData] Index(" + index + ") of Key(" + key + ")" + " exceeds size(" + (size-1) + ") of LMultiData"));
			throw new LRuntimeException("[LRuntimeException in LMultiData] Index(" + index + ") of Key(" + key + ")" + " exceeds size(" + (size-1) + ") of LMultiData");
		}
		arrayList.set(index, replaceValue);
	}

	/**
	 * Boxes into a Double; getInt on this slot would then truncate, so 2.7 reads back as 2.
	 */
	public void modifyDouble(Object key, int index, double replaceValue) {
		if(super.containsKey(key) == false) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"modifyDouble(Object key, int index, double replaceValue)","[LRuntimeException in LMultiData] Key(" + key + ") does not exist in LMultiData(" + name + ") "));
			throw new LRuntimeException("[LRuntimeException in LMultiData] Key(" + key + ") does not exist in LMultiData(" + name + ") ");
		}

		ArrayList arrayList = (ArrayList)get(key);

		int size = arrayList.size();
		if(size <= index) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"modifyDouble(Object key, int index, double replaceValue)","[LRuntimeException in LMultiData] Index(" + index + ") of Key(" + key + ")" + " exceeds size(" + (size-1) + ") of LMultiData"));
			throw new LRuntimeException("[LRuntimeException in LMultiData] Index(" + index + ") of Key(" + key + ")" + " exceeds size(" + (size-1) + ") of LMultiData");
		}
		arrayList.set(index, new Double(replaceValue));
	}

	/**
	 * Same checks as modify, storing a Float that the numeric getters read back through Number.
	 */
	public void modifyFloat(Object key, int index, float replaceValue) {
		if(super.containsKey(key) == false) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"modifyFloat(Object key, int index, float replaceValue)","[LRuntimeException in LMultiData] Key(" + key + ") does not exist in LMultiData(" + name + ") "));
			throw new LRuntimeException("[LRuntimeException in LMultiData] Key(" + key + ") does not exist in LMultiData(" + name + ") ");
		}

		ArrayList arrayList = (ArrayList)get(key);

		int size = arrayList.size();
		if(size <= index) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"modifyFloat(Object key, int index, float replaceValue)","[LRuntimeException in LMultiData] Index(" + index + ") of Key(" + key + ")" + " exceeds size(" + (size-1) + ") of LMultiData"));
			throw new LRuntimeException("[LRuntimeException in LMultiData] Index(" + index + ") of Key(" + key + ")" + " exceeds size(" + (size-1) + ") of LMultiData");
		}

		arrayList.set(index, new Float(replaceValue));
	}

	/**
	 * Same checks as modify, storing a Long; getInt on it narrows to the low 32 bits.
	 */
	public void modifyLong(Object key, int index, long replaceValue) {
		if(super.containsKey(key) == false) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"modifyLong(Object key, int index, long replaceValue)","[LRuntimeException in LMultiData] Key(" + key + ") does not exist in LMultiData(" + name + ") "));
			throw new LRuntimeException("[LRuntimeException in LMultiData] Key(" + key + ") does not exist in LMultiData(" + name + ") ");
		}

		ArrayList arrayList = (ArrayList)get(key);

		int size = arrayList.size();
		if(size <= index) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"modifyLong(Object key, int index, long replaceValue)","[LRuntimeException in LMultiData] Index(" + index + ") of Key(" + key + ")" + " exceeds size(" + (size-1) + ") of LMultiData"));
			throw new LRuntimeException("[LRuntimeException in LMultiData] Index(" + index + ") of Key(" + key + ")" + " exceeds size(" + (size-1) + ") of LMultiData");
		}

		arrayList.set(index, new Long(replaceValue));
	}

	/**
	 * Same checks as modify, storing a Short.
	 */
	public void modifyShort(Object key, int index, short replaceValue) {
		if(super.containsKey(key) == false) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"modifyShort(Object key, int index, short replaceValue)","[LRuntimeException in LMultiData] Key(" + key + ") does not exist in LMultiData(" + name + ") "));
			throw new LRuntimeException("[LRuntimeException in LMultiData] Key(" + key + ") does not exist in LMultiData(" + name + ") ");
		}

		ArrayList arrayList = (ArrayList)get(key);

		int size = arrayList.size();
		if(size <= index) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"modifyShort(Object key, int index, short replaceValue)","[LRuntimeException in LMultiData] Index(" + index + ") of Key(" + key + ")" + " exceeds size(" + (size-1) + ") of LMultiData"));
			throw new LRuntimeException("[LRuntimeException in LMultiData] Index(" + index + ") of Key(" + key + ")" + " exceeds size(" + (size-1) + ") of LMultiData");
		}

		arrayList.set(index, new Short(replaceValue));
	}

	/**
	 * Boxes into a Boolean, the only stored type besides String that getBoolean accepts.
	 */
	public void modifyBoolean(Object key, int index, boolean replaceValue) {
		if(super.containsKey(key) == false) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"modifyBoolean(Object key, int index, boolean replaceValue)","[LRuntimeException in LMultiData] Key(" + key + ") does not exist in LMultiData(" + name + ") "));
			throw new LRuntimeException("[LRuntimeException in LMultiData] Key(" + key + ") does not exist in LMultiData(" + name + ") ");
		}

		ArrayList arrayList = (ArrayList)get(key);

		int size = arrayList.size();
		if(size <= index) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"modifyBoolean(Object key, int index, boolean replaceValue)","[LRuntimeException in LMultiData] Index(" + index + ") of Key(" + key + ")" + " exceeds size(" + (size-1) + ") of LMultiData "));
			throw new LRuntimeException("[LRuntimeException in LMultiData] Index(" + index + ") of Key(" + key + ")" + " exceeds size(" + (size-1) + ") of LMultiData");
		}

		arrayList.set(index, new Boolean(replaceValue));
	}

	/**
	 * Stores the reference as given; a null replaceValue is allowed and later reads as null or as
	 * the flag's default.
	 */
	public void modifyBigDecimal(Object key, int index, BigDecimal replaceValue) {
		if(super.containsKey(key) == false) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"modifyBigDecimal(Object key, int index, BigDecimal replaceValue)","[LRuntimeException in LMultiData] Key(" + key + ") does not exist in LMultiData(" + name + ") "));
			throw new LRuntimeException("[LRuntimeException in LMultiData] Key(" + key + ") does not exist in LMultiData(" + name + ") ");
		}

		ArrayList arrayList = (ArrayList)get(key);

		int size = arrayList.size();
		if(size <= index) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"modifyBigDecimal(Object key, int index, BigDecimal replaceValue)","[LRuntimeException in LMultiData] Index(" + index + ") of Key(" + key + ")" + " exceeds size(" + (size-1) + ") of LMultiData"));
			throw new LRuntimeException("[LRuntimeException in LMultiData] Index(" + index + ") of Key(" + key + ")" + " exceeds size(" + (size-1) + ") of LMultiData");
		}

		arrayList.set(index, replaceValue);
	}

	/**
	 * Appends to the end of the key's column and creates a one-entry list for a new key. rowCount
	 * is not touched, so calling this between addLData calls makes the column run ahead of the
	 * other columns.
	 */
	public void add(Object key, Object value) {
		if(super.containsKey(key) == false) {
			ArrayList arrayList = new ArrayList();
			arrayList.add(value);
			super.put(key, arrayList);
		}else {
			ArrayList arrayList = (ArrayList)super.get(key);
			arrayList.add(value);
		}
	}

	/**
	 * Same as add for a String; the text is stored as is, so getInt can parse it later, for
	 * example "42" reads back as 42.
	 */
	public void addString(Object key, String value) {
		if(super.containsKey(key) == false) {
			ArrayList arrayList = new ArrayList();
			arrayList.add(value);
			super.put(key, arrayList);
		}else {
			ArrayList arrayList = (ArrayList)super.get(key);
			arrayList.add(value);
		}
	}

	/**
	 * Boxes the value into an Integer, then appends exactly as add does.
	 */
	public void addInt(Object key, int value) {
		Integer intData = new Integer(value);
		if(super.containsKey(key) == false) {
			ArrayList arrayList = new ArrayList();
			arrayList.add(intData);
			super.put(key, arrayList);
		}else {
			ArrayList arrayList = (ArrayList)super.get(key);
			arrayList.add(intData);
		}
	}

	public void addDouble(Object key, double value) {
		Double doubleData = new Double(value);
		if(super.containsKey(key) == false) {
			ArrayList arrayList = new ArrayList();
			arrayList.add(doubleData);
			super.put(key, arrayList);
		}else {
			ArrayList arrayList = (ArrayList)super.get(key);
			arrayList.add(doubleData);
		}
	}

	public void addFloat(Object key, float value) {
		Float floatData = new Float(value);
		if(super.containsKey(key) == false) {
			ArrayList arrayList = new ArrayList();
			arrayList.add(floatData);
			super.put(key, arrayList);
		}else {
			ArrayList arrayList = (ArrayList)super.get(key);
			arrayList.add(floatData);
		}
	}

	public void addLong(Object key, long value) {
		Long longData = new Long(value);
		if(super.containsKey(key) == false) {
			ArrayList arrayList = new ArrayList();
			arrayList.add(longData);
			super.put(key, arrayList);
		}else {
			ArrayList arrayList = (ArrayList)super.get(key);
			arrayList.add(longData);
		}
	}

	public void addShort(Object key, short value) {
		Short shortData = new Short(value);
		if(super.containsKey(key) == false) {
			ArrayList arrayList = new ArrayList();
			arrayList.add(shortData);
			super.put(key, arrayList);
		}else {
			ArrayList arrayList = (ArrayList)super.get(key);
			arrayList.add(shortData);
		}
	}

	public void addBoolean(Object key, boolean value) {
		Boolean booleanData = new Boolean(value);
		if(super.containsKey(key) == false) {
			ArrayList arrayList = new ArrayList();
			arrayList.add(booleanData);
			super.put(key, arrayList);
		}else {
			ArrayList arrayList = (ArrayList)super.get(key);
			arrayList.add(booleanData);
		}
	}

	public void addBigDecimal(Object key, BigDecimal value) {
		if(super.containsKey(key) == false) {
			ArrayList arrayList = new ArrayList();
			arrayList.add(value);
			super.put(key, arrayList);
		}else {
			ArrayList arrayList = (ArrayList)super.get(key);
			arrayList.add(value);
		}
	}

	/**
	 * Shared lookup for every getter. It returns null both for a missing key and for a stored
	 * null, so callers cannot tell those cases apart. An out-of-range index, negative included,
	 * becomes a logged LRuntimeException.
	 */
	private Object getValue(Object key, int index) {
		ArrayList arrayList = (ArrayList)super.get(key);
		if(arrayList == null) {
			return null;
		}
		try {
			return arrayList.get(index);
		}catch(IndexOutOfBoundsException ioobe) {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"getObject(Object key, int index)","[LRuntimeException in LMultiData(" + name + ")] The index(" + index  + ") of the key(" + key + ") is out of bounds."));
			throw new LRuntimeException("[LRuntimeException in LMultiData(" + name + ")] The index(" + index  + ") of the key(" + key + ") is out of bounds.");
		}
	}

	/**
	 * With the flag on, a missing key and a null slot both come back as the empty string rather
	 * than null; any other stored object is returned unconverted.
	 */
	public Object get(Object key, int index) {
		Object returnObject = getValue(key, index);
		if(returnObject == null && isNullToInitialize()) {
			return "";
		}
		return returnObject;
	}

	/**
	 * Resolves the keyIndex-th key of the key set first, so a keyIndex at or beyond the key count
	 * throws from getKeyWithIndex before any row lookup.
	 */
	public Object get(int keyIndex, int index) {
		return get(getKeyWithIndex(keyIndex), index);
	}

	/**
	 * Converts any stored object through toString, so an Integer 5 reads back as "5"; null stays
	 * null unless the flag turns it into the empty string.
	 */
	public String getString(Object key, int index) {
		Object returnObject = getValue(key, index);
		if(returnObject == null) {
			if(isNullToInitialize()) {
				return "";
			}else {
				return null;
			}
		}
		return returnObject.toString();
	}

	public String getString(int keyIndex, int index) {
		return getString(getKeyWithIndex(keyIndex), index);
	}

	/**
	 * A null slot or missing key gives false under the flag and an exception without it; a stored
	 * Boolean is unwrapped, a String is parsed, and every other type is rejected.
	 */
	public boolean getBoolean(Object key, int index) {
		Object returnObject = getValue(key, index);
		if(returnObject == null) {
			if(isNullToInitialize()) {
				return false;
			}else {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"getBoolean(Object key, int index)","[LRuntimeException in LMultiData(" + name + ")] The key(" + key + ") does not exist or the value is null."));
				throw new LRuntimeException("[LRuntimeException in LMultiData(" + name + ")] The key(" + key + ") does not exist or the value is null.");
			}
		}

		if(returnObject instanceof Boolean) {
			return ((Boolean)returnObject).booleanValue();
		}else if(returnObject instanceof String) {
			try {
				// Boolean.valueOf does not reject text: any String other than "true" in any letter
				// case, such as "yes" or "1", yields false.
				return Boolean.valueOf(returnObject.toString()).booleanValue();
			}catch(Exception e) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"getBoolean(Object key, int index)","[LRuntimeException in LMultiData(" + name + ")] The String value(" + returnObject.toString() + ") of the key(" + key + ") cannot be parsed as boolean."));
				throw new LRuntimeException("[LRuntimeException in LMultiData(" + name + ")] The String value(" + returnObject.toString() + ") of the key(" + key + ") cannot be parsed as boolean.");
			}
		}else {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"getBoolean(Object key, int index)","[LRuntimeException in LMultiData(" + name + ")] The value's type(" + returnObject.getClass().getName() + ") of the key(" + key + ") cannot be cast to boolean."));
			throw new LRuntimeException("[LRuntimeException in LMultiData(" + name + ")] The value's type(" + returnObject.getClass().getName() + ") of the key(" + key + ") cannot be cast to boolean.");
		}
	}

	public boolean getBoolean(int keyIndex, int index) {
		return getBoolean(getKeyWithIndex(keyIndex), index);
	}

	/**
	 * Accepts any Number and narrows it through intValue, so a Double 3.9 reads back as 3 and a
	 * Long above the int range wraps; a String must parse as a whole int.
	 */
	public int getInt(Object key, int index) {
		Object returnObject = getValue(key, index);
		if(returnObject == null) {
			if(isNullToInitialize()) {
				return 0;
			}else {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"getInt(Object key, int index)","[LRuntimeException in LMultiData(" + name + ")] The key(" + key + ") does not exist or the value is null."));
				throw new LRuntimeException("[LRuntimeException in LMultiData(" + name + ")] The key(" + key + ") does not exist or the value is null.");
			}
		}

		if(returnObject instanceof Number) {
			return ((Number)returnObject).intValue();
		}else if(returnObject instanceof String) {
			try {
				// Integer.parseInt accepts no surrounding spaces and no decimal point, so " 7" and
				// "7.0" both end in the LRuntimeException below.
				return Integer.parseInt(returnObject.toString());
			}catch(Exception e) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"getInt(Object key, int index)","[LRuntimeException in LMultiData(" + name + ")] The String value(" + returnObject.toString() + ") of the key(" + key + ") cannot be parsed as int."));
				throw new LRuntimeException("[LRuntimeException in LMultiData(" + name + ")] The String value(" + returnObject.toString() + ") of the key(" + key + ") cannot be parsed as int.");
			}
		}else {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"getInt(Object key, int index)","[LRuntimeException in LMultiData(" + name + ")] The value's type(" + returnObject.getClass().getName() + ") of the key(" + key + ") cannot be cast to int."));
			throw new LRuntimeException("[LRuntimeException in LMultiData(" + name + ")] The value's type(" + returnObject.getClass().getName() + ") of the key(" + key + ") cannot be cast to int.");
		}
	}

	public int getInt(int keyIndex, int index) {
		return getInt(getKeyWithIndex(keyIndex), index);
	}

	/**
	 * Same pattern as getInt, using doubleValue and Double.parseDouble, with 0.0 as the flag's
	 * default.
	 */
	public double getDouble(Object key, int index) {
		Object returnObject = getValue(key, index);
		if(returnObject == null) {
			if(isNullToInitialize()) {
				return 0.0d;
			}else {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"getDouble(Object key, int index)","[LRuntimeException in LMultiData(" + name + ")] The key(" + key + ") does not exist or the value is null."));
				throw new LRuntimeException("[LRuntimeException in LMultiData(" + name + ")] The key(" + key + ") does not exist or the value is null.");
			}
		}

		if(returnObject instanceof Number) {
			return ((Number)returnObject).doubleValue();
		}else if(returnObject instanceof String) {
			try {
				return Double.parseDouble(returnObject.toString());
			}catch(Exception e) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"getDouble(Object key, int index)","[LRuntimeException in LMultiData(" + name + ")] The String value(" + returnObject.toString() + ") of the key(" + key + ") cannot be parsed as double."));
				throw new LRuntimeException("[LRuntimeException in LMultiData(" + name + ")] The String value(" + returnObject.toString() + ") of the key(" + key + ") cannot be parsed as double.");
			}
		}else {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"getDouble(Object key, int index)","[LRuntimeException in LMultiData(" + name + ")] The value's type(" + returnObject.getClass().getName() + ") of the key(" + key + ") cannot be cast to double."));
			throw new LRuntimeException("[LRuntimeException in LMultiData(" + name + ")] The value's type(" + returnObject.getClass().getName() + ") of the key(" + key + ") cannot be cast to double.");
		}
	}

	public double getDouble(int keyIndex, int index) {
		return getDouble(getKeyWithIndex(keyIndex), index);
	}

	/**
	 * Same pattern as getDouble at float precision, so a stored Double is rounded to the nearest
	 * float.
	 */
	public float getFloat(Object key, int index) {
		Object returnObject = getValue(key, index);
		if(returnObject == null) {
			if(isNullToInitialize()) {
				return 0.0f;
			}else {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"getFloat(Object key, int index)","[LRuntimeException in LMultiData(" + name + ")] The key(" + key + ") does not exist or the value is null."));
				throw new LRuntimeException("[LRuntimeException in LMultiData(" + name + ")] The key(" + key + ") does not exist or the value is null.");
			}
		}

		if(returnObject instanceof Number) {
			return ((Number)returnObject).floatValue();
		}else if(returnObject instanceof String) {
			try {
				return Float.parseFloat(returnObject.toString());
			}catch(Exception e) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"getFloat(Object key, int index)","[LRuntimeException in LMultiData(" + name + ")] The String value(" + returnObject.toString() + ") of the key(" + key + ") cannot be parsed as float."));
				throw new LRuntimeException("[LRuntimeException in LMultiData(" + name + ")] The String value(" + returnObject.toString() + ") of the key(" + key + ") cannot be parsed as float.");
			}
		}else {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"getFloat(Object key, int index)","[LRuntimeException in LMultiData(" + name + ")] The value's type(" + returnObject.getClass().getName() + ") of the key(" + key + ") cannot be cast to float."));
			throw new LRuntimeException("[LRuntimeException in LMultiData(" + name + ")] The value's type(" + returnObject.getClass().getName() + ") of the key(" + key + ") cannot be cast to float.");
		}
	}

	public float getFloat(int keyIndex, int index) {
		return getFloat(getKeyWithIndex(keyIndex), index);
	}

	/**
	 * Long.parseLong rejects a decimal string such as "1.5", even though a stored Double 1.5 reads
	 * back as 1 through longValue.
	 */
	public long getLong(Object key, int index) {
		Object returnObject = getValue(key, index);
		if(returnObject == null) {
			if(isNullToInitialize()) {
				return 0l;
			}else {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"getLong(Object key, int index)","[LRuntimeException in LMultiData(" + name + ")] The key(" + key + ") does not exist or the value is null."));
				throw new LRuntimeException("[LRuntimeException in LMultiData(" + name + ")] The key(" + key + ") does not exist or the value is null.");
			}
		}

		if(returnObject instanceof Number) {
			return ((Number)returnObject).longValue();
		}else if(returnObject instanceof String) {
			try {
				return Long.parseLong(returnObject.toString());
			}catch(Exception e) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"getLong(Object key, int index)","[LRuntimeException in LMultiData(" + name + ")] The String value(" + returnObject.toString() + ") of the key(" + key + ") cannot be parsed as long."));
				throw new LRuntimeException("[LRuntimeException in LMultiData(" + name + ")] The String value(" + returnObject.toString() + ") of the key(" + key + ") cannot be parsed as long.");
			}
		}else {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"getLong(Object key, int index)","[LRuntimeException in LMultiData(" + name + ")] The value's type(" + returnObject.getClass().getName() + ") of the key(" + key + ") cannot be cast to long."));
			throw new LRuntimeException("[LRuntimeException in LMultiData(" + name + ")] The value's type(" + returnObject.getClass().getName() + ") of the key(" + key + ") cannot be cast to long.");
		}
	}

	public long getLong(int keyIndex, int index) {
		return getLong(getKeyWithIndex(keyIndex), index);
	}

	public short getShort(Object key, int index) {
		Object returnObject = getValue(key, index);
		if(returnObject == null) {
			if(isNullToInitialize()) {
				return 0;
			}else {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"getShort(Object key, int index)","[LRuntimeException in LMultiData(" + name + ")] The key(" + key + ") does not exist or the value is null."));
				throw new LRuntimeException("[LRuntimeException in LMultiData(" + name + ")] The key(" + key + ") does not exist or the value is null.");
			}
		}

		// shortValue keeps only the low 16 bits, so an Integer 70000 reads back as 4464 (70000 -
		// 65536).
		if(returnObject instanceof Number) {
			return ((Number)returnObject).shortValue();
		}else if(returnObject instanceof String) {
			try {
				return Short.parseShort(returnObject.toString());
			}catch(Exception e) {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"getShort(Object key, int index)","[LRuntimeException in LMultiData(" + name + ")] The String value(" + returnObject.toString() + ") of the key(" + key + ") cannot be parsed as short."));
				throw new LRuntimeException("[LRuntimeException in LMultiData(" + name + ")] The String value(" + returnObject.toString() + ") of the key(" + key + ") cannot be parsed as short.");
			}
		}else {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"getShort(Object key, int index)","[LRuntimeException in LMultiData(" + name + ")] The value's type(" + returnObject.getClass().getName() + ") of the key(" + key + ") cannot be cast to short."));
			throw new LRuntimeException("[LRuntimeException in LMultiData(" + name + ")] The value's type(" + returnObject.getClass().getName() + ") of the key(" + key + ") cannot be cast to short.");
		}
	}

	public short getShort(int keyIndex, int index) {
		return getShort(getKeyWithIndex(keyIndex), index);
	}

	/**
	 * Unlike the numeric getters, this does no conversion: only a stored BigDecimal is returned,
	 * and an Integer or a numeric String in the slot throws.
	 */
	public BigDecimal getBigDecimal(Object key, int index) {
		Object returnObject = getValue(key, index);
		if(returnObject == null) {
			if(isNullToInitialize()) {
				// new BigDecimal(0.0d) is exactly zero and is built afresh on every call.
				return new BigDecimal(0.0d);
			}else {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"getBigDecimal(Object key, int index)","[LRuntimeException in LMultiData(" + name + ")] The key(" + key + ") does not exist or the value is null."));
				throw new LRuntimeException("[LRuntimeException in LMultiData(" + name + ")] The key(" + key + ") does not exist or the value is null.");
			}
		}

		if(returnObject instanceof BigDecimal) {
			return (BigDecimal)returnObject;
		}else {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"getBigDecimal(Object key, int index)","[LRuntimeException in LMultiData(" + name + ")] The value's type(" + returnObject.getClass().getName() + ") of the key(" + key + ") cannot be cast to BigDecimal."));
			throw new LRuntimeException("[LRuntimeException in LMultiData(" + name + ")] The value's type(" + returnObject.getClass().getName() + ") of the key(" + key + ") cannot be cast to BigDecimal.");
		}
	}

	public BigDecimal getBigDecimal(int keyIndex, int index) {
		return getBigDecimal(getKeyWithIndex(keyIndex), index);
	}

	/**
	 * Replays the other object row by row through addLData. Each row from getLData carries every
	 * key of the other object, with null for columns shorter than that row, so this object's
	 * rowCount grows by exactly the other's getMaxDataCount.
	 */
	public void addLMultiData(LMultiData multiData) {
		int maxDataCount = multiData.getMaxDataCount();
		for(int index = 0; index < maxDataCount; index++) {
			addLData(multiData.getLData(index));
		}
	}

	/**
	 * Appends one record as a new row and keeps the row aligned. A column shorter than rowCount is
	 * first padded with nulls so the value lands at index rowCount, and a new column gets rowCount
	 * leading nulls. After the count is raised, any column the record lacks is padded to the new
	 * count. Example with rowCount 2, a=[1,2] and b=[x,y], adding {a:3, c:z}: a becomes [1,2,3], c
	 * becomes [null,null,z], rowCount becomes 3 and b becomes [x,y,null].
	 */
	public void addLData(LData lData) {
		Iterator iterator = lData.keySet().iterator();
		while(iterator.hasNext()) {
			Object key = iterator.next();
			if(containsKey(key)) {
				ArrayList arrayList = (ArrayList)get(key);
				int size = arrayList.size();
				// Pads only when the column is short; a column already longer than rowCount, for
				// example after add, is not trimmed, and the new value goes after its extra
				// entries.
				if(size != rowCount) {
					for(int index = size; index < rowCount; index++) {
						add(key, null);
					}
				}
				add(key, lData.get(key));
			}else {
				for(int index = 0; index < rowCount; index++) {
					add(key, null);
				}
				add(key, lData.get(key));
			}
		}

		// Raised before the second pass so that pass pads the other columns up to the row just
		// added, not the previous one.
		rowCount++;
		iterator = keySet().iterator();
		while(iterator.hasNext()) {
			Object key = iterator.next();
			if(lData.containsKey(key) == false) {
				ArrayList arrayList = (ArrayList)get(key);
				int size = arrayList.size();
				// Re-reads the size after each append, so the loop ends as soon as the column
				// reaches rowCount.
				while(size < rowCount) {
					add(key, null);
					size = arrayList.size();
				}
			}
		}
	}

	/**
	 * Works like addLData(LData) but within a prefix: each field is stored under "prefix.field",
	 * and the row count comes from prefixCounts for that prefix, independent of rowCount. Calling
	 * it twice with prefix "p" and record {x:1} stores p.x=[1,1] and leaves the count for "p" at
	 * 2.
	 */
	public void addLData(String parametersKey, LData lData) {
		int internalCount = 0;
		// The first call only creates the map; an unknown prefix on later calls also starts from
		// zero.
		if(prefixCounts == null) {
			prefixCounts = new HashMap(5);
		}else {
			if(prefixCounts.containsKey(parametersKey)) {
				internalCount = ((Integer)prefixCounts.get(parametersKey)).intValue();
			}else {
				internalCount = 0;
			}
		}

		Iterator iterator = lData.keySet().iterator();
		while(iterator.hasNext()) {
			Object dataKey = iterator.next();
			// The data key is joined with a dot, so prefix "a" with field "b.c" produces the same
			// column as prefix "a.b" with field "c".
			String combinationKey = parametersKey + "." + dataKey;
			if(containsKey(combinationKey)) {
				ArrayList arrayList = (ArrayList)get(combinationKey);
				int size = arrayList.size();
				if(size != internalCount) {
					for(int index = size; index < internalCount; index++) {
						add(combinationKey, null);
					}
				}
				add(combinationKey, lData.get(dataKey));
			}else {
				for(int index = 0; index < internalCount; index++) {
					add(combinationKey, null);
				}
				add(combinationKey, lData.get(dataKey));
			}
		}

		// Stored before the padding pass below, which reads the new count back from this map.
		prefixCounts.put(parametersKey, new Integer(internalCount + 1));

		iterator = keySet().iterator();
		while(iterator.hasNext()) {
			// Every key of the object is cast to String here, so a non-String key anywhere in the
			// map raises ClassCastException.
			String combinationKey = (String)iterator.next();
			if(combinationKey.startsWith(parametersKey + ".")) {
				// Pads a column under the prefix that lData does not hold under its full prefixed
				// name up to the new count; a column already at that length, such as one just
				// appended to, gains nothing.
				if(lData.containsKey(combinationKey) == false) {
					ArrayList arrayList = (ArrayList)get(combinationKey);
					int size = arrayList.size();
					int localCount = ((Integer)prefixCounts.get(parametersKey)).intValue();
					for(int index = size; index < localCount; index++) {
						add(combinationKey, null);
					}
				}
			}
		}
	}

	/**
	 * Builds one row as an LData that holds every key of this object, with null where the column
	 * has no entry at that index; an index past every column gives a record of nulls, not an
	 * exception.
	 */
	public LData getLData(int index) {
		LData returnData = new LData("");
		Iterator iterator = super.keySet().iterator();
		while(iterator.hasNext()) {
			Object key = iterator.next();
			String keyName = key.toString();
			Object value = null;

			ArrayList arrayList = (ArrayList)super.get(keyName);
			if(arrayList == null) {
				value = null;
			}else {
				// Compares against this column's own length, so short columns give null instead of
				// throwing; a negative index still reaches ArrayList.get and throws.
				if(index <= arrayList.size()-1) {
					value = arrayList.get(index);
				}else {
					value = null;
				}
			}
			returnData.set(keyName, value);
		}

		return returnData;
	}

	/**
	 * Only keys starting with "prefix." are taken, and each is renamed to the text after it. With
	 * prefix "a.b", the key "a.b.c" becomes "c".
	 */
	public LData getLData(String parametersKey, int index) {
		// The returned record is named after the prefix.
		LData lData = new LData(parametersKey);
		String compareKey = parametersKey + ".";

		Iterator iterator = super.keySet().iterator();
		while(iterator.hasNext()) {
			Object key = iterator.next();
			String keyName = key.toString();
			String arrangeKeyName = keyName.startsWith(compareKey) ? keyName.substring(compareKey.length()) : keyName;
			if(keyName.startsWith(compareKey)) {
				Object value = null;
				ArrayList arrayList = (ArrayList)super.get(keyName);
				if(arrayList == null) {
					value = null;
				}else {
					if(index <= arrayList.size()-1) {
						value = arrayList.get(index);
					}else {
						value = null;
					}
				}
				lData.set(arrangeKeyName, value);
			}
		}

		return lData;
	}

	/**
	 * Clears a slot rather than removing it: the entry becomes null, the column keeps its length,
	 * later rows keep their indexes, and the previous value is returned. A missing key gives null,
	 * and an index outside the column throws IndexOutOfBoundsException from ArrayList.set.
	 */
	public Object remove(Object key, int index) {
		if(super.containsKey(key)) {
			ArrayList arrayList = (ArrayList)super.get(key);
			return arrayList.set(index, null);
		}
		return null;
	}

	/**
	 * Removes the row from every column long enough to have it, shifting later rows up by one.
	 * Shorter columns are left as they are, so columns can end up with different lengths. The row
	 * counts of addLData drop by one where they held the row.
	 */
	public void removeRow(int index) {
		Iterator iterator = super.keySet().iterator();
		while(iterator.hasNext()) {
			Object key = iterator.next();
			ArrayList arrayList = (ArrayList)super.get(key.toString());
			int size = arrayList.size();
			if(index <= size-1) {
				arrayList.remove(index);
			}
		}
		if(index < rowCount) rowCount--;
		if(prefixCounts != null) {
			iterator = prefixCounts.entrySet().iterator();
			while(iterator.hasNext()) {
				Map.Entry entry = (Map.Entry)iterator.next();
				int count = ((Integer)entry.getValue()).intValue();
				// Map.Entry.setValue writes the new count straight into prefixCounts during
				// iteration, which an entry set iterator permits because the map's structure does
				// not change.
				if(index < count) entry.setValue(new Integer(count - 1));
			}
		}
	}

	/**
	 * Walks the key set iterator keyIndex+1 times, so each call takes time linear in the key
	 * count, and the result follows the iteration order of the inherited key set. Only the upper
	 * bound is checked: a negative keyIndex runs the loop zero times and returns null.
	 */
	public Object getKeyWithIndex(int keyIndex) {
		Object keyValue = null;
		Set keySet = keySet();
		if(keyIndex >= keySet.size()) {
			throw new LRuntimeException("[LRuntimeException in LMultiData(" + name + ")] keyIndex(" + keyIndex + ") must be smaller than key size(" + keySet.size() + ")");
		}

		Iterator iterator = keySet.iterator();
		for(int loop = 0; loop <= keyIndex; loop++) {
			keyValue = iterator.next();
		}
		return keyValue;
	}

	/**
	 * Counts columns, not rows.
	 */
	public int getKeyCount() {
		return super.keySet().size();
	}

	/**
	 * Length of one column, including null padding and cleared slots; 0 for an unknown key.
	 */
	public int getDataCount(Object key) {
		if(super.containsKey(key)) {
			return ((ArrayList)super.get(key)).size();
		}else {
			return 0;
		}
	}

	/**
	 * Returns the length of whichever column the key iterator yields first, or 0 with no keys; it
	 * matches the other columns only while they are aligned, and getMaxDataCount gives the
	 * longest.
	 */
	public int getDataCount() {
		Iterator iterator = super.keySet().iterator();
		if(iterator.hasNext()) {
			return ((ArrayList)super.get(iterator.next())).size();
		}else {
			return 0;
		}
	}

	/**
	 * Gives the same result as getDataCount(Object).
	 */
	public int keySize(Object key) {
		if(super.containsKey(key)) {
			return ((ArrayList)super.get(key)).size();
		}
		else {
			return 0;
		}
	}

	/**
	 * Gives the same result as getDataCount().
	 */
	public int keySize() {
		Iterator iterator = super.keySet().iterator();
		if(iterator.hasNext()) {
			return ((ArrayList)super.get(iterator.next())).size();
		}else {
			return 0;
		}
	}


	/**
	 * Returns the longest column length, or 0 with no keys; with three columns of lengths 2, 5 and
	 * 4 the result is 5. Each getKeyWithIndex call walks the key set from its start, so the loop
	 * takes time quadratic in the key count.
	 */
	public int getMaxDataCount() {
		int maxValue = 0;
		Object key = null;
		int size = getKeyCount();
		for(int loop = 0; loop < size; loop++) {
			key = getKeyWithIndex(loop);
			int count = getDataCount(key);
			if(maxValue <= count) {
				maxValue = count;
			}
		}

		return maxValue;
	}

	/**
	 * Delegates to the inherited lookup; true even for a key whose column holds only nulls.
	 */
	public boolean containsKey(Object key) {
		return super.containsKey(key);
	}

	/**
	 * Searches every column with ArrayList.contains, which compares by equals. Because addLData
	 * pads with nulls and remove clears slots to null, containsValue(null) is true as soon as any
	 * column holds such an entry.
	 */
	public boolean containsValue(Object value) {
		Object key = null;
		int size = getKeyCount();
		for(int loop = 0; loop < size; loop++) {
			key = getKeyWithIndex(loop);
			if(((ArrayList)super.get(key)).contains(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks the key first, so an unknown key gives false instead of calling contains on a missing
	 * column.
	 */
	public boolean containsValue(Object key, Object value) {
		if(containsKey(key) == false) return false;
		return ((ArrayList)super.get(key)).contains(value);
	}

	/**
	 * Throws through getKeyWithIndex for a keyIndex at or past the key count.
	 */
	public boolean containsValue(int keyIndex, Object value) {
		return containsValue(getKeyWithIndex(keyIndex), value);
	}

	/**
	 * Renders a fixed-width text table: a header with the key names, then one block per row with
	 * the row index in the first cell. Each cell is 20 wide plus a " | " separator, so each column
	 * takes 23 characters. Text longer than a cell continues on extra lines of the same block. At
	 * most the first 10 rows are drawn, followed by the total from getMaxDataCount.
	 */
	public String toString() {
		StringBuffer returnBuffer = new StringBuffer();
		Set keySet = keySet();
		int keyCount = keySet.size();
		String [] keyArray = new String [keyCount];
		// toArray into a String array requires every key to be a String; any other key type raises
		// ArrayStoreException.
		keySet.toArray(keyArray);

		returnBuffer.append(" [LMultiData Result]-------------");
		returnBuffer.append(LStringUtil.makeRepeatString("-",  ((keyCount-1) * 23)-1));
		returnBuffer.append("|");
		returnBuffer.append("\n |{index}| ");
		boolean hasMoreLine = true;

		// key names longer than 20 characters wrap onto further header lines
		int depth = 0;
		// Each pass prints characters depth*20 up to (depth+1)*20 of every key, so a key of
		// exactly 20 characters fits on the first line. For a 45-character key, pass 0 prints
		// 0-20, pass 1 prints 20-40, and pass 2 prints 40-45 and pads 15 spaces. A 7-character key
		// prints at pass 0 and is filled with 20 spaces in passes 1 and 2.
		while(hasMoreLine) {
			hasMoreLine = false;
			for(int loop = 0; loop < keyCount; loop++){
				boolean isStartSpace = false;
				int endIndex = 0;
				int keyNameLength = keyArray[loop].length();
				if(keyNameLength > (depth+1)*20) {
					endIndex = (depth+1)*20;
					hasMoreLine = true;
				}else if(depth != 0 && keyNameLength <= depth*20){
					endIndex = 0;
				}else {
					endIndex = keyNameLength;
				}

				if(endIndex != 0) {
					returnBuffer.append(keyArray[loop].substring(depth*20, endIndex));
				}
				// An endIndex that is a multiple of 20 has already filled the cell, so it gets no
				// padding; 0 means nothing was printed and pads a full 20.
				if(endIndex == 0 || endIndex % 20 != 0) {
					returnBuffer.append(LStringUtil.makeRepeatString(" ", 20 - endIndex % 20));
				}
				returnBuffer.append(" | ");
			}

			if(hasMoreLine == false) break;
			returnBuffer.append("\n |       | ");
			depth++;
		}

		returnBuffer.append("\n |-------------------------------");
		returnBuffer.append(LStringUtil.makeRepeatString("-",  ((keyCount-1) * 23)-1));
		returnBuffer.append("|");

		// Column lengths are read once up front, so a cell beyond its column shows "[empty]"
		// instead of going through getString, which would throw for an out-of-range index.
		int [] keyDataCount = new int [keyCount];
		int maxDataCount = getMaxDataCount();
		for(int ownerLoop = 0; ownerLoop < keyCount; ownerLoop++) {
			keyDataCount[ownerLoop] = getDataCount(keyArray[ownerLoop]);
		}

		for(int valueLoop = 0; valueLoop < maxDataCount; valueLoop++) {
			returnBuffer.append("\n |  ");
			String index = new StringBuffer().append(valueLoop).toString();
			returnBuffer.append(index);
			returnBuffer.append(LStringUtil.makeRepeatString(" ", 5-index.length()));
			returnBuffer.append("| ");

			hasMoreLine = true;
			depth = 0;
			while(hasMoreLine) {
				hasMoreLine = false;
				for(int keyLoop = 0; keyLoop < keyCount; keyLoop++) {
					String value = "";
					if(valueLoop < keyDataCount[keyLoop]) {
						value = getString(keyArray[keyLoop], valueLoop);
					}else {
						value = "[empty]";
					}
					// getString returns null only when the flag is off; with the flag on, a null
					// slot prints as an empty cell instead of "null".
					if(value == null) value = "null";

					// Cell text is measured in bytes of the platform default charset and shifted
					// by counts taken from the array LUnicodeUtil returns for a 20-wide split.
					int [] unicodeDepthIndex = LUnicodeUtil.getUnicodeLineArray(value, 20);
					int valueByteLength = value.getBytes().length;
					int startIndex = 0;
					int unicodeStringCount = 0;
					int unicodeStringCountLast = 0;
					String segment = "";
					int endIndex = 0;

					// unicodeStringCount counts the array entries at or below the next line
					// number, and unicodeStringCountLast those at or below the current one; both
					// adjust the byte offsets computed below.
					for(int countLoop = 0; countLoop < unicodeDepthIndex.length; countLoop++) {
						if(unicodeDepthIndex[countLoop] <= depth+1) {
							unicodeStringCount++;
						}
					}

					for(int countLoop = 0; countLoop < unicodeDepthIndex.length; countLoop++) {
						if(unicodeDepthIndex[countLoop] <= depth) {
							unicodeStringCountLast++;
						}
					}

					// cut the byte range shown on this line, shifted by the unicode characters counted so far
					if(valueByteLength + unicodeStringCount > (depth+1)*20) {
						endIndex = (depth+1)*20-unicodeStringCount;
						hasMoreLine = true;
						if(depth == 0) {
							segment = new String(value.getBytes(), depth*20, endIndex-(depth*20));
							returnBuffer.append(segment);
						}else {
							endIndex = endIndex+unicodeStringCountLast;
							segment = new String(value.getBytes(), depth*20-unicodeStringCountLast, endIndex-(depth*20));
							returnBuffer.append(segment);
						}

					}else if(depth != 0 && valueByteLength + unicodeStringCount <= (depth)*20){
						// Nothing is left for this line, so endIndex 0 makes the padding step fill
						// the whole 20-wide cell.
						endIndex = 0;
					}else {
						endIndex = valueByteLength;
						if(depth == 0) {
							segment = new String(value.getBytes(), depth*20, endIndex-(depth*20));
							returnBuffer.append(segment);
						}else {
							endIndex = endIndex+unicodeStringCount;
							segment = new String(value.getBytes(), depth*20-unicodeStringCount, endIndex-(depth*20));
							returnBuffer.append(segment);
						}
					}
					// A cut that ends exactly on a 20-unit boundary already fills the cell, so
					// only the per-segment count from LUnicodeUtil is added as spaces. Otherwise
					// the remainder up to 20 is added as well, and added twice when the segment
					// ends on a character that LUnicodeUtil.isUnicode accepts.
					if(endIndex != 0 && endIndex % 20 == 0) {
						returnBuffer.append(LStringUtil.makeRepeatString(" ", LUnicodeUtil.countUnicode(segment)));
					}else {
						returnBuffer.append(LStringUtil.makeRepeatString(" ", LUnicodeUtil.countUnicode(segment)));
						if(segment.length() != 0 && LUnicodeUtil.isUnicode(segment.charAt(segment.length()-1))){
							returnBuffer.append(LStringUtil.makeRepeatString(" ", 20 - endIndex % 20));
						}

						returnBuffer.append(LStringUtil.makeRepeatString(" ", 20 - endIndex % 20));
					}
					returnBuffer.append(" | ");
				}

				if(hasMoreLine == false) break;
				returnBuffer.append("\n |       | ");
				depth++;
			}
			returnBuffer.append("\n |-------------------------------");
			returnBuffer.append(LStringUtil.makeRepeatString("-",  ((keyCount-1) * 23)-1));
			returnBuffer.append("|");

			// Breaks after the row with index 9 unless it is the last one, so at most 10 rows are
			// drawn; the total below still counts all rows.
			if(valueLoop >= 9 && valueLoop != maxDataCount-1) {
				returnBuffer.append("\n (LMultiData has more rows. Use LCollectionUtility.toDebugString() method to see all row!!)");
				break;
			}
		}

		returnBuffer.append("\n [Total Row Size] = ");
		returnBuffer.append(new StringBuffer().append(maxDataCount).toString());

		return returnBuffer.toString();
	}

}
