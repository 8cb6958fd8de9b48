/*
 * Stores multi-row tabular data as a map from each key (a column) to an ArrayList of values, where
 * a list index is a row number. The add methods append one boxed value to a key's list and create
 * the list on first use. addLData appends a whole row from an LData and pads lists with null so
 * that columns stay aligned, either to the shared rowCount or, for prefixed rows stored under
 * "prefix.key" names, to a per-prefix count held in prefixRowCounts. The typed getters read a slot
 * by key and row index and turn a null slot into "", 0 or false when nullToInitialize is set,
 * while getLData rebuilds a single row.
 */
package laf.support.collection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import laf.core.exception.LException;
import laf.core.exception.LafException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;

/**
 * Multi record를 Handling할 수 있는 Dictionary(Synchronized Data)
 * super class : LDataProtocol
 */

public class LSynchMultiData extends LDataProtocol {

	/**
	 * Counts rows appended by the unprefixed addLData; the add methods and remove leave it
	 * unchanged, and it starts at 0 even when the Map constructor fills entries.
	 */
	private int rowCount = 0;
	/**
	 * Row count for each prefix used by addLData(prefix, ...), holding Integer counts keyed by the
	 * prefix; it stays null until the first prefixed add creates it.
	 */
	HashMap prefixRowCounts = null;
	
	/**
	 * Read only by toString and by the LAF_COL_001 messages, where a null name prints as "null".
	 */
	protected String name = null;

	
	
	/**
	 * When true, null slots read as "", 0 or false instead of throwing LAF_COL_001. The default is
	 * true.
	 */
	private boolean nullToInitialize = true;

	public LSynchMultiData(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	public LSynchMultiData(int initialCapacity) {
		super(initialCapacity);
	}

	public LSynchMultiData() {
		super();
	}

	public LSynchMultiData(Map t) {
		super(t);
	}

	/**
	 * Same as the two-argument constructor but sets nullToInitialize from initialize; the other
	 * constructors keep it true.
	 */
	public LSynchMultiData(int initialCapacity, float loadFactor, boolean initialize) {
		super(initialCapacity, loadFactor);
		setNullToInitialize(initialize);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isNullToInitialize() {
		return nullToInitialize;
	}

	public void setNullToInitialize(boolean nullToInitialize) {
		this.nullToInitialize = nullToInitialize;
	}

	/**
	 * Appends value as the next entry of key's list, creating the list on the first add; a null
	 * value is stored as is and later reads as an empty slot. rowCount is not touched, so lists
	 * filled this way can be longer or shorter than those filled through addLData.
	 */
	public synchronized void add(Object key, Object value) {

		if (!super.containsKey(key)) { // key가 없는경우 새로만들고 key를 넣어준다.
			ArrayList arrayList = new ArrayList();
			arrayList.add(value);
			super.put(key, arrayList);
		} else { // key가 있는경우 해당 Object에 add해준다.
			ArrayList arrayList = (ArrayList) super.get(key);
			arrayList.add(value);
		}
	}

	public synchronized void addString(Object key, String str) {

		if (!super.containsKey(key)) { // key가 없는경우 새로만들고 key를 넣어준다.
			ArrayList arrayList = new ArrayList();
			arrayList.add(str);
			super.put(key, arrayList);
		} else { // key가 있는경우 해당 Object에 add해준다.
			ArrayList arrayList = (ArrayList) super.get(key);
			arrayList.add(str);
		}
	}

	/**
	 * Boxes i so getInt can unbox it later; the double, float, long, short and boolean adders
	 * follow the same pattern, each matching one typed getter.
	 */
	public synchronized void addInt(Object key, int i) {

		Integer tempInt = new Integer(i);

		if (!super.containsKey(key)) { // key가 없는경우 새로만들고 key를 넣어준다.
			ArrayList arrayList = new ArrayList();
			arrayList.add(tempInt);
			super.put(key, arrayList);
		} else { // key가 있는경우 해당 Object에 add해준다.
			ArrayList arrayList = (ArrayList) super.get(key);
			arrayList.add(tempInt);
		}
	}

	public synchronized void addDouble(Object key, double d) {

		Double tempDouble = new Double(d);

		if (!super.containsKey(key)) { // key가 없는경우 새로만들고 key를 넣어준다.
			ArrayList arrayList = new ArrayList();
			arrayList.add(tempDouble);
			super.put(key, arrayList);
		} else { // key가 있는경우 해당 Object에 add해준다.
			ArrayList arrayList = (ArrayList) super.get(key);
			arrayList.add(tempDouble);
		}
	}

	public synchronized void addFloat(Object key, float f) {

		Float tempFloat = new Float(f);

		if (!super.containsKey(key)) { // key가 없는경우 새로만들고 key를 넣어준다.
			ArrayList arrayList = new ArrayList();
			arrayList.add(tempFloat);
			super.put(key, arrayList);
		} else { // key가 있는경우 해당 Object에 add해준다.
			ArrayList arrayList = (ArrayList) super.get(key);
			arrayList.add(tempFloat);
		}
	}

	public synchronized void addLong(Object key, long l) {

		Long tempLong = new Long(l);

		if (!super.containsKey(key)) { // key가 없는경우 새로만들고 key를 넣어준다.
			ArrayList arrayList = new ArrayList();
			arrayList.add(tempLong);
			super.put(key, arrayList);
		} else { // key가 있는경우 해당 Object에 add해준다.
			ArrayList arrayList = (ArrayList) super.get(key);
			arrayList.add(tempLong);
		}
	}

	public synchronized void addShort(Object key, short s) {

		Short tempShort = new Short(s);

		if (!super.containsKey(key)) { // key가 없는경우 새로만들고 key를 넣어준다.
			ArrayList arrayList = new ArrayList();
			arrayList.add(tempShort);
			super.put(key, arrayList);
		} else { // key가 있는경우 해당 Object에 add해준다.
			ArrayList arrayList = (ArrayList) super.get(key);
			arrayList.add(tempShort);
		}
	}

	public synchronized void addBoolean(Object key, boolean b) {
		Boolean tempBoolean=new Boolean(b);

		 if(!super.containsKey(key)) {
		     ArrayList arrayList = new ArrayList();
		     arrayList.add(tempBoolean);
		     super.put(key, arrayList);
		 } else {
		     ArrayList arrayList = (ArrayList)super.get(key);
		     arrayList.add(tempBoolean);
		 }
	}

	// 각 key의 ArrayList를 현재 row 수만큼 null로 채운 뒤 값을 추가한다.
	public synchronized void addLData(LData lData) {

		// The add calls below re-enter this object's monitor, which Java allows because the caller
		// already holds it.
		Iterator i = lData.keySet().iterator();

		while (i.hasNext()) {
			Object key = i.next();

			// previous Data가있는경우
			if (containsKey(key)) {
				int keySize = ((ArrayList) get(key)).size();
				// Example: rowCount is 3 and key "a" holds 1 value, so two nulls bring it to 3 and
				// the new value lands at index 3, the row this call creates.
				if (keySize != rowCount) {
					for (int k = keySize; k < rowCount; k++) {
						add(key, null);
					}
				}
				add(key, lData.get(key));
			}

			// 없는경우
			else {
				// A key first seen now gets rowCount nulls so its value still sits at the new
				// row's index; with rowCount 2 the list becomes [null, null, value].
				for (int k = 0; k < rowCount; k++) {
					add(key, null);
				}
				add(key, lData.get(key));
			}

		}
		// Counts once per call, even for an empty LData. A key absent from this row is padded
		// with null up to the new count.
		rowCount++;
		// Because every string starts with the empty prefix, this pads every key in the map up to
		// rowCount, "prefix.key" entries included.
		padRows("", rowCount);
	}

	// keyPrefix로 시작하는 key의 ArrayList를 count개까지 null로 채운다.
	private void padRows(String keyPrefix, int count) {
		// Keys are matched through String.valueOf, so non-String keys are compared by their text
		// form; lists already at or beyond count are left as they are.
		Iterator i = keySet().iterator();
		while (i.hasNext()) {
			Object key = i.next();
			if (String.valueOf(key).startsWith(keyPrefix)) {
				ArrayList arrayList = (ArrayList) get(key);
				while (arrayList.size() < count) {
					arrayList.add(null);
				}
			}
		}
	}

	// key를 "prefix.key" 형태로 저장하고 prefix별로 row 수를 관리한다.
	public synchronized void addLData(String prefix, LData lData) {

		// Starts at 0 for a prefix not yet seen, so that prefix's first row is stored at index 0.
		int currentRowCount = 0;
		if (prefixRowCounts == null) {
			prefixRowCounts = new HashMap(5);
		} else {
			if (prefixRowCounts.containsKey(prefix)) {
				currentRowCount = ((Integer) prefixRowCounts.get(prefix)).intValue();
			}
		}

		Iterator i = lData.keySet().iterator();

		while (i.hasNext()) {
			Object key = i.next();
			// String.valueOf turns a null prefix into "null", so such rows go under "null.key";
			// for example, prefix "emp" and key "name" give "emp.name".
			Object pKey = new StringBuffer(String.valueOf(prefix)).append(".").append(key).toString();

			if (containsKey(pKey)) // 이전 row가 있는경우
			{
				int keySize = ((ArrayList) get(pKey)).size();
				// Example: the prefix count is 2 and "emp.name" holds 1 value, so one null is
				// added and the new value lands at index 2.
				if (keySize != currentRowCount) {
					for (int k = keySize; k < currentRowCount; k++) {
						add(pKey, null);
					}
				}

				// add the value ...
				add(pKey, lData.get(key));
			}

			// 이전 row가 없는경우
			else {
				for (int k = 0; k < currentRowCount; k++) {
					add(pKey, null);
				}
				add(pKey, lData.get(key));
			}

		}

		// Stored only after every key of the row has been appended, so the padding above uses the
		// count from before this row. Keys of the prefix absent from this row are then padded.
		prefixRowCounts.put(prefix, new Integer(currentRowCount + 1));
		// The trailing dot keeps prefix "emp" from padding keys such as "employee.x".
		padRows(String.valueOf(prefix) + ".", currentRowCount + 1);
	}

	// get(Object key, int blockIndex) 공통으로 사용가능하도록...
	public Object get(Object key, int blockIndex) {
		// An index outside the list makes ArrayList.get throw IndexOutOfBoundsException. A null
		// slot gives "" under nullToInitialize and null otherwise, so unlike the typed getters
		// this one never throws LAF_COL_001.
		Object obj = ((ArrayList) super.get(key)).get(blockIndex);
		if (obj == null) {
			if (nullToInitialize)
				return "";
			else
				return null;
		} else
			return obj;
	}

	public int getInt(Object key, int blockIndex) throws LException {

		Object obj = ((ArrayList) super.get(key)).get(blockIndex);

		// A null slot, whether from addLData padding or from adding null, counts as a missing
		// value; with nullToInitialize off it is logged and thrown as LAF_COL_001 even though the
		// key's list exists.
		if (obj == null) {
			if (nullToInitialize)
				return 0;
			else {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "getInt(Object key, int index)", "LAF_COL_001", new StringBuffer("Key(").append(key).append(") does not exist in ").append(name).append(" LBox").toString()));
				throw new LafException("LAF_COL_001", new StringBuffer("Key(").append(key).append(") does not exist in ").append(name).append(" LBox").toString());
			}
		} else {
			// Asks whether a fresh Integer is an instance of the stored value's class, so a stored
			// Integer passes and is unboxed; a String such as "5" fails with LAF_COL_002 and is
			// not parsed.
			if (obj.getClass().isInstance(new Integer(0)))
				return ((Integer) obj).intValue();
			else {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "getInt(Object key, int index)", "LAF_COL_002", "Value Type(int) does not match : It's type is not int"));
				throw new LafException("LAF_COL_002", "Value Type(int) does not match : It's type is not int");
			}
		}
	}

	public double getDouble(Object key, int blockIndex) throws LException {
		// Works like getInt: a stored Double is unboxed, while an Integer or Float value fails the
		// check and throws LAF_COL_003, so values meant for this getter should go in through
		// addDouble.
		Object obj = ((ArrayList) super.get(key)).get(blockIndex);

		if (obj == null) {
			if (nullToInitialize)
				return 0;
			else {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "getDouble(Object key, int index)", "LAF_COL_001", new StringBuffer("Key(").append(key).append(") does not exist in ").append(name).append(" LBox").toString()));
				throw new LafException("LAF_COL_001", new StringBuffer("Key(").append(key).append(") does not exist in ").append(name).append(" LBox").toString());
			}
		} else {
			if (obj.getClass().isInstance(new Double(0.0)))
				return ((Double) obj).doubleValue();
			else {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "getDouble(Object key, int index)", "LAF_COL_003", "Value Type(double) does not match : It's type is not double"));
				throw new LafException("LAF_COL_003", "Value Type(double) does not match : It's type is not double");
			}
		}
	}

	public float getFloat(Object key, int blockIndex) throws LException {
		// A stored Float passes; a Double, such as one added with addDouble, throws LAF_COL_004
		// rather than being narrowed.
		Object obj = ((ArrayList) super.get(key)).get(blockIndex);

		if (obj == null) {
			if (nullToInitialize)
				return 0;
			else {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "getFloat(Object key, int index)", "LAF_COL_001", new StringBuffer("Key(").append(key).append(") does not exist in ").append(name).append(" LBox").toString()));
				throw new LafException("LAF_COL_001", new StringBuffer("Key(").append(key).append(") does not exist in ").append(name).append(" LBox").toString());
			}
		} else {
			if (obj.getClass().isInstance(new Float(0.0)))
				return ((Float) obj).floatValue();
			else {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "getFloat(Object key, int index)", "LAF_COL_004", new StringBuffer("Key(").append(key).append(") does not exist in ").append(name).append(" LBox").toString()));
				throw new LafException("LAF_COL_004", "Value Type(float) does not match : It's type is not float");
			}
		}

	}

	public long getLong(Object key, int blockIndex) throws LException {
		Object obj = ((ArrayList) super.get(key)).get(blockIndex);

		if (obj == null) {
			if (nullToInitialize)
				return 0;
			else {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "getLong(Object key, int index)", "LAF_COL_001", new StringBuffer("Key(").append(key).append(") does not exist in ").append(name).append(" LBox").toString()));
				throw new LafException("LAF_COL_001", new StringBuffer("Key(").append(key).append(") does not exist in ").append(name).append(" LBox").toString());
			}
		} else {
			// An Integer such as one from addInt fails this check and throws LAF_COL_005; only
			// values stored as Long are returned.
			if (obj.getClass().isInstance(new Long(0)))
				return ((Long) obj).longValue();
			else {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "getLong(Object key, int index)", "LAF_COL_005", "Value Type(long) does not match : It's type is not long"));
				throw new LafException("LAF_COL_005", "Value Type(long) does not match : It's type is not long");
			}
		}
	}

	public short getShort(Object key, int blockIndex) throws LException {
		Object obj = ((ArrayList) super.get(key)).get(blockIndex);

		if (obj == null) {
			if (nullToInitialize)
				return 0;
			else {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "getShort(Object key, int index)", "LAF_COL_001", new StringBuffer("Key(").append(key).append(") does not exist in ").append(name).append(" LBox").toString()));
				throw new LafException("LAF_COL_001", new StringBuffer("Key(").append(key).append(") does not exist in ").append(name).append(" LBox").toString());
			}
		} else {
			if (obj.getClass().isInstance(new Short((short) 0)))
				return ((Short) obj).shortValue();
			else {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "getShort(Object key, int index)", "LAF_COL_006", "Value Type(short) does not match : It's type is not short"));
				throw new LafException("LAF_COL_006", "Value Type(short) does not match : It's type is not short");
			}
		}
	}

	public boolean getBoolean(Object key, int blockIndex) throws LException {
	Object obj = ((ArrayList) super.get(key)).get(blockIndex);

	if (obj == null) {
		if (nullToInitialize)
			return false;
		else {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "getBoolean(Object key, int index)", "LAF_COL_001", new StringBuffer("Key(").append(key).append(") does not exist in ").append(name).append(" LBox").toString()));
			throw new LafException("LAF_COL_001", new StringBuffer("Key(").append(key).append(") does not exist in ").append(name).append(" LBox").toString());
		}
	} else {
		// A stored Boolean is unboxed; a String such as "true" does not pass and throws.
		if (obj.getClass().isInstance(new Boolean(true)))
			return ((Boolean) obj).booleanValue();
		else {
			LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "getBoolean(Object key, int index)", "LAF_COL_006", "Value Type(short) does not match : It's type is not short"));
			throw new LafException("LAF_COL_006", "Value Type(short) does not match : It's type is not short");
		}
	}
	}

	public String getString(Object key, int blockIndex) throws LException {
		Object obj = ((ArrayList) super.get(key)).get(blockIndex);

		// Any non-null value is accepted and returned through its toString, so a number added with
		// addInt reads back in decimal form, for example 42 as "42".
		if (obj == null) {
			if (nullToInitialize)
				return "";
			else {
				LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "getString(Object key, int index)", "LAF_COL_001", new StringBuffer("Key(").append(key).append(") does not exist in ").append(name).append(" LBox").toString()));
				throw new LafException("LAF_COL_001", new StringBuffer("Key(").append(key).append(") does not exist in ").append(name).append(" LBox").toString());
			}
		} else
			return obj.toString();

	}

	/**
	 * Only this key's list shrinks: later values shift down one index, so this key no longer lines
	 * up row by row with the others, and rowCount stays the same. Returns the removed value, or
	 * null when the key is absent.
	 */
	public synchronized Object remove(Object key, int blockIndex) {
		if (super.containsKey(key)) {
			ArrayList arrayList = ((ArrayList) super.get(key));
			return arrayList.remove(blockIndex);
		} else {
			return null;
		}
	}

	/**
	 * 해당 Key의 ArrayList의 Size를 반환한다.
	 *
	 * @param key Search key
	 * @return 해당 Key의 ArrayList의 Size
	 */
	public synchronized int keySize(Object key) {
		// Counts the entries of one key's list, null padding included, so for a key filled only
		// through addLData(LData) it equals rowCount.
		if (super.containsKey(key))
			return ((ArrayList) super.get(key)).size();
		else
			return 0;
	}

	public synchronized int keySize() {

		Iterator i = super.keySet().iterator();
		// After addLData padding, all unprefixed lists share one length, so the first key gives
		// the row count. Lists filled through add alone can differ, and then the result depends on
		// which key the iterator yields first.
		if (i.hasNext()) {
			return ((ArrayList) super.get(i.next().toString())).size();
		} else
			return 0;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public synchronized String toString() {
		// max is the index of the last entry; for an empty map it is -1, the loop does not run and
		// the body prints as "{}". Each entry prints through its own toString.
		int max = super.size() - 1;
		StringBuffer b = new StringBuffer();
		Iterator i = super.entrySet().iterator();
		// Display Value
		b.append("{");
		for (int j = 0; j <= max; j++) {
			Object obj = i.next();
			if(obj==null)
			{
				b.append("");				
			}
			else
			{
				b.append(obj.toString());	
			}
			
			if (j < max)
				b.append(", ");
		}
		b.append("}");

		// A null name prints as "null" through StringBuffer.append.
		return new StringBuffer("LBox[").append(getName()).append("]=").append(b.toString()).toString();
	}
	/**
	 * return only one row data
	 * @param index
	 * @return
	 */
	public synchronized LData getLData(int index) {
		// Reads slot index from every key's list, so index must be below every list's size or
		// ArrayList.get throws; null slots are passed to put as null, because nullToInitialize is
		// not consulted here.
		LData lData = new LData("");
		Iterator i = super.keySet().iterator();

		while (i.hasNext()) {
			String key = i.next().toString();
			lData.put(key, ((ArrayList) super.get(key)).get(index));
		}

		return lData;
	}
	public synchronized LData getLData(String prefix,int index)
	{
		// Unlike getLData(int), only keys under "prefix." are copied and the prefix is stripped,
		// so the result uses the same key names as the LData passed to addLData(prefix, ...).
		LData lData = new LData(prefix);
		Iterator i = super.keySet().iterator();
		String pPrefix = new StringBuffer(String.valueOf(prefix)).append(".").toString();
		
		while(i.hasNext())
		{
			String key = i.next().toString();
			// Strips "prefix.". Example: "emp.name" becomes "name". Keys not starting with
			// "prefix." are skipped.
			String shKey = key.startsWith(pPrefix) ? key.substring(pPrefix.length()) : key;
				
			if(key.startsWith(pPrefix))
				lData.put(shKey,((ArrayList) super.get(key)).get(index));
		}
		
		return lData;
	}
	/**
	 * Counts keys (columns), not rows; keySize gives the number of rows.
	 */
	public synchronized int size() {
		return super.size();
	}
}
