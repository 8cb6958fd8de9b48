package laf.support.collection;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import laf.core.exception.LRuntimeException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;

/**
 * <b>LData</b>
 * <p>
 * LAF에 특화된 기능을 추가하여 사용할 수 있도록 한 key-value Data Collection이다.
 * <p>
 * 사용된 LData의 Collection 모습은 다음과 같다.
 * <pre>
 * {
 * key1 = value, key2 = value, key3 = value, key4 = value
 * }
 * </pre>
 */
public class LData extends LDataProtocol {

	/**
	 * This is the only constructor that sets name. It is the label inside every LRuntimeException
	 * and log message this class builds.
	 */
	public LData(String name) {
		this.name = name;
	}
	
	public LData(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	public LData(int initialCapacity) {
		super(initialCapacity);
	}
	
	public LData() {
		super();
	}
	
	public LData(Map m) {
		super(m);
	}
	
	public LData(int initialCapacity, float loadFactor, boolean accessOrder) {
		super(initialCapacity, loadFactor, accessOrder);
	}
	
	/**
	 * setString 함수와 동일한 기능의 함수
	 * @param key
	 * @param value
	 */
	public void set(Object key, Object value) {
		// This stores any object unchanged and replaces an existing value for the key. The
		// previous value from put is dropped, so callers cannot learn it.
		super.put(key, value);
	}
	
	/**
	 * String 타입 key-value 객체 하나를 저장
	 * @param key
	 * @param value
	 */
	public void setString(Object key, String value) {
		super.put(key, value);
	}
	/**
	 * int 타입 key-value 객체 하나를 저장
	 * @param key
	 * @param value
	 */
	public void setInt(Object key, int value) {
		// The set* and put* methods of one type do the same thing. Primitives are boxed so the
		// typed getters can read them back through Number or Boolean.
		super.put(key, new Integer(value));
	}
	/**
	 * double 타입 key-value 객체 하나를 저장
	 * @param key
	 * @param value
	 */
	public void setDouble(Object key, double value) {
		super.put(key, new Double(value));
	}
	/**
	 * float 타입 key-value 객체 하나를 저장
	 * @param key
	 * @param value
	 */
	public void setFloat(Object key, float value) {
		super.put(key, new Float(value));
	}
	/**
	 * long 타입 key-value 객체 하나를 저장
	 * @param key
	 * @param value
	 */
	public void setLong(Object key, long value) {
		super.put(key, new Long(value));
	}
	/**
	 * short 타입 key-value 객체 하나를 저장
	 * @param key
	 * @param value
	 */
	public void setShort(Object key, short value) {
		super.put(key, new Short(value));
	}
	/**
	 * boolean 타입 key-value 객체 하나를 저장
	 * @param key
	 * @param value
	 */
	public void setBoolean(Object key, boolean value) {
		super.put(key, new Boolean(value));
	}
	/**
	 * BigDecimal 타입 key-value 객체 하나를 저장
	 * @param key
	 * @param value
	 */
	public void setBigDecimal(Object key, BigDecimal value) {
		super.put(key, value);
	}
	/**
	 * String 타입 key-value 객체 하나를 저장
	 * @param key
	 * @param value
	 */
	public void putString(Object key, String value) {
		super.put(key, value);
	}
	/**
	 * int 타입 key-value 객체 하나를 저장
	 * @param key
	 * @param value
	 */
	public void putInt(Object key, int value) {
		super.put(key, new Integer(value));
	}
	/**
	 * double 타입 key-value 객체 하나를 저장
	 * @param key
	 * @param value
	 */
	public void putDouble(Object key, double value) {
		super.put(key, new Double(value));
	}
	/**
	 * float 타입 key-value 객체 하나를 저장
	 * @param key
	 * @param value
	 */
	public void putFloat(Object key, float value) {
		super.put(key, new Float(value));
	}
	/**
	 * long 타입 key-value 객체 하나를 저장
	 * @param key
	 * @param value
	 */
	public void putLong(Object key, long value) {
		super.put(key, new Long(value));
	}
	/**
	 * short 타입 key-value 객체 하나를 저장
	 * @param key
	 * @param value
	 */
	public void putShort(Object key, short value) {
		super.put(key, new Short(value));
	}
	/**
	 * boolean 타입 key-value 객체 하나를 저장
	 * @param key
	 * @param value
	 */
	public void putBoolean(Object key, boolean value) {
		super.put(key, new Boolean(value));
	}
	/**
	 * BigDecimal 타입 key-value 객체 하나를 저장
	 * @param key
	 * @param value
	 */
	public void putBigDecimal(Object key, BigDecimal value) {
		super.put(key, value);
	}
	/**
	 * value를 이끌어 낸다.
	 * @param key
	 * @return <code>key</code>에 해당하는 <code>value</code>
	 */
	public Object get(Object key) {
		Object o = super.get(key);
		// A missing key and a key stored with a null value look the same here. With
		// isNullToInitialize() on, both give "" whatever type the caller expects, so a cast to a
		// number type fails.
		if( o == null && isNullToInitialize() ) {
			return "";
		}
		return o;
	}
	
	/**
	 * String 타입 value를 이끌어 낸다.
	 * @param key
	 * @return <code>key</code>에 해당하는 <code>value</code>
	 */
	public String getString(Object key) {
		// Any stored value is turned to text with toString(), so getString never fails on type;
		// use containsKey to tell a missing key from a null value.
		Object o = super.get(key);
		if( o == null ) {
			if( isNullToInitialize() ) {
				return "";
			} else {
				return null;
			}
		}
		return o.toString();
	}
	
	/**
	 * boolean 타입 value를 이끌어 낸다.
	 * @param key
	 * @return <code>key</code>에 해당하는 <code>value</code>
	 */
	public boolean getBoolean(Object key) {
		Object o = super.get(key);
		if( o == null ) {
			if( isNullToInitialize() ) {
				return false;
			} else {
				StringBuffer sb = new StringBuffer();
				sb.append("[LRuntimeException in LData(");
				sb.append(this.name);
				sb.append(")] The key(");
				sb.append(key);
				sb.append(") does not exist or the value is null.");
				LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "getBoolean(Object key)", sb.toString()));
				throw new LRuntimeException(sb.toString());
			}
		} else {
			// Only Boolean and String values are accepted; a Number such as Integer 1 is rejected
			// rather than read as true.
			if( o instanceof Boolean) {
				return ((Boolean)o).booleanValue();
			} else {
				if( o instanceof String ) {
					try{
						// Any String other than "true", in any letter case, gives false, so "yes",
						// "1" or "" all read as false.
						return Boolean.valueOf(o.toString()).booleanValue();
					} catch (Exception e) {
						StringBuffer sb = new StringBuffer();
						sb.append("[LRuntimeException in LData(");
						sb.append(this.name);
						sb.append(")] The String value(");
						sb.append((String)o);
						sb.append(") of the key(");
						sb.append(key);
						String prefix = sb.toString();
						LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "getBoolean(Object key)", prefix + ") cannot be pasred as boolean."));
						throw new LRuntimeException(prefix + ") cannot be parsed as boolean.");
					}
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append("[LRuntimeException in LData(");
					sb.append(this.name);
					sb.append(")] The value's type(");
					sb.append(o.getClass().getName());
					sb.append(") of the key(");
					sb.append(key);
					sb.append(")");
					sb.append(" cannot be cast to boolean.");
					LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "getBoolean(Object key)", sb.toString()));
					throw new LRuntimeException(sb.toString());
				}
			}
		}
	}
	
	/**
	 * int 타입 value를 이끌어 낸다.
	 * @param key
	 * @return <code>key</code>에 해당하는 <code>value</code>
	 */
	public int getInt(Object key) {
		Object o = super.get(key);
		if( o == null ) {
			if( isNullToInitialize() ) {
				return 0;
			} else {
				// Every failure is written to LLog.lafj first and then thrown with the same text,
				// so a caught exception has still been logged.
				StringBuffer sb = new StringBuffer();
				sb.append("[LRuntimeException in LData(");
				sb.append(this.name);
				sb.append(")] The key(");
				sb.append(key);
				sb.append(") does not exist or the value is null.");
				LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "getInt(Object key)", sb.toString()));
				throw new LRuntimeException(sb.toString());
			}
		} else {
			if( o instanceof Number) {
				// Numbers are narrowed, not checked. A Double 2.9 gives 2, and a Long 3000000000
				// keeps its low 32 bits and gives -1294967296.
				return ((Number)o).intValue();
			} else {
				if( o instanceof String ) {
					try{ 
						// Only plain integer text parses here. "2.9", " 5" or "1e3" throw, even
						// though the same values stored as numbers would convert.
						return Integer.parseInt(o.toString());
					} catch(Exception e) {
						StringBuffer sb = new StringBuffer();
						sb.append("[LRuntimeException in LData(");
						sb.append(this.name);
						sb.append(")] The String value(");
						sb.append((String)o);
						sb.append(") of the key(");
						sb.append(key);
						sb.append(") cannot be parsed as int.");
						LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "getInt(Object key)", sb.toString()));
						throw new LRuntimeException(sb.toString());
					}
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append("[LRuntimeException in LData(");
					sb.append(this.name);
					sb.append(")] The value's type(");
					sb.append(o.getClass().getName());
					sb.append(") of the key(");
					sb.append(key);
					sb.append(")");
					sb.append(" cannot be cast to int.");
					LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "getInt(Object key)", sb.toString()));
					throw new LRuntimeException(sb.toString());
				}
			}
		}
	}

	/**
	 * double 타입 value를 이끌어 낸다.
	 * @param key
	 * @return <code>key</code>에 해당하는 <code>value</code>
	 */
	public double getDouble(Object key) {
		Object o = super.get(key);
		if( o == null ) {
			if( isNullToInitialize() ) {
				return 0;
			} else {
				StringBuffer sb = new StringBuffer();
				sb.append("[LRuntimeException in LData(");
				sb.append(this.name);
				sb.append(")] The key(");
				sb.append(key);
				sb.append(") does not exist or the value is null.");
				LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "getDouble(Object key)", sb.toString()));
				throw new LRuntimeException(sb.toString());
			}
		} else {
			if( o instanceof Number) {
				return ((Number)o).doubleValue();
			} else {
				if( o instanceof String ) {
					try{
						// parseDouble also takes forms such as "1e3", "NaN" or "Infinity" and
						// ignores surrounding whitespace.
						return Double.parseDouble(o.toString());
					} catch( Exception e ) {
						StringBuffer sb = new StringBuffer();
						sb.append("[LRuntimeException in LData(");
						sb.append(this.name);
						sb.append(")] The String value(");
						sb.append((String)o);
						sb.append(") of the key(");
						sb.append(key);
						sb.append(") cannot be parsed as double.");
						LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "getDouble(Object key)", sb.toString()));
						throw new LRuntimeException(sb.toString());
					}
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append("[LRuntimeException in LData(");
					sb.append(this.name);
					sb.append(")] The value's type(");
					sb.append(o.getClass().getName());
					sb.append(") of the key(");
					sb.append(key);
					sb.append(")");
					sb.append(" cannot be cast to double.");
					LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "getDouble(Object key)", sb.toString()));
					throw new LRuntimeException(sb.toString());
				}
			}
		}
	}

	/**
	 * float 타입 value를 이끌어 낸다.
	 * @param key
	 * @return <code>key</code>에 해당하는 <code>value</code>
	 */
	public float getFloat(Object key) {
		Object o = super.get(key);
		if( o == null ) {
			if( isNullToInitialize() ) {
				return 0;
			} else {
				StringBuffer sb = new StringBuffer();
				sb.append("[LRuntimeException in LData(");
				sb.append(this.name);
				sb.append(")] The key(");
				sb.append(key);
				sb.append(") does not exist or the value is null.");
				LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "getFloat(Object key)", sb.toString()));
				throw new LRuntimeException(sb.toString());
			}
		} else {
			if( o instanceof Number) {
				return ((Number)o).floatValue();
			} else {
				if( o instanceof String ) {
					try{
						// The same text forms as for double are accepted, and values beyond float
						// range become Infinity rather than an error.
						return Float.parseFloat(o.toString());
					} catch( Exception e ) {
						StringBuffer sb = new StringBuffer();
						sb.append("[LRuntimeException in LData(");
						sb.append(this.name);
						sb.append(")] The String value(");
						sb.append((String)o);
						sb.append(") of the key(");
						sb.append(key);
						sb.append(") cannot be parsed as float.");
						LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "getFloat(Object key)", sb.toString()));
						throw new LRuntimeException(sb.toString());
					}
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append("[LRuntimeException in LData(");
					sb.append(this.name);
					sb.append(")] The value's type(");
					sb.append(o.getClass().getName());
					sb.append(") of the key(");
					sb.append(key);
					sb.append(")");
					sb.append(" cannot be cast to float.");
					LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "getFloat(Object key)", sb.toString()));
					throw new LRuntimeException(sb.toString());
				}
			}
		}
	}

	/**
	 * long 타입 value를 이끌어 낸다.
	 * @param key
	 * @return <code>key</code>에 해당하는 <code>value</code>
	 */
	public long getLong(Object key) {
		Object o = super.get(key);
		if( o == null ) {
			if( isNullToInitialize() ) {
				return 0;
			} else {
				StringBuffer sb = new StringBuffer();
				sb.append("[LRuntimeException in LData(");
				sb.append(this.name);
				sb.append(")] The key(");
				sb.append(key);
				sb.append(") does not exist or the value is null.");
				LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "getLong(Object key)", sb.toString()));
				throw new LRuntimeException(sb.toString());
			}
		} else {
			if( o instanceof Number) {
				// Double or Float values are cut toward zero, e.g. 9.99 gives 9.
				return ((Number)o).longValue();
			} else {
				if( o instanceof String ) {
					try{
						return Long.parseLong(o.toString());
					} catch(Exception e) {
						StringBuffer sb = new StringBuffer();
						sb.append("[LRuntimeException in LData(");
						sb.append(this.name);
						sb.append(")] The String value(");
						sb.append((String)o);
						sb.append(") of the key(");
						sb.append(key);
						sb.append(") cannot be parsed as long.");
						LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "getLong(Object key)", sb.toString()));
						throw new LRuntimeException(sb.toString());
					}
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append("[LRuntimeException in LData(");
					sb.append(this.name);
					sb.append(")] The value's type(");
					sb.append(o.getClass().getName());
					sb.append(") of the key(");
					sb.append(key);
					sb.append(")");
					sb.append(" cannot be cast to long.");
					LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "getLong(Object key)", sb.toString()));
					throw new LRuntimeException(sb.toString());
				}
			}
		}
	}

	/**
	 * short 타입 value를 이끌어 낸다.
	 * @param key
	 * @return <code>key</code>에 해당하는 <code>value</code>
	 */
	public short getShort(Object key) {
		Object o = super.get(key);
		if( o == null ) {
			if( isNullToInitialize() ) {
				return 0;
			} else {
				StringBuffer sb = new StringBuffer();
				sb.append("[LRuntimeException in LData(");
				sb.append(this.name);
				sb.append(")] The key(");
				sb.append(key);
				sb.append(") does not exist or the value is null.");
				LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "getShort(Object key)", sb.toString()));
				throw new LRuntimeException(sb.toString());
			}
		} else {
			if( o instanceof Number) {
				// Narrowing keeps only the low 16 bits, so an Integer 70000 comes back as 4464
				// (70000 - 65536), and a Double 2.9 comes back as 2, with no exception.
				return ((Number)o).shortValue();
			} else {
				if( o instanceof String ) {
					try{
						// A String is range-checked, unlike a Number: "70000" fails to parse and
						// ends in an LRuntimeException, while the Integer 70000 above is silently
						// wrapped.
						return Short.parseShort(o.toString());
					} catch(Exception e) {
						StringBuffer sb = new StringBuffer();
						sb.append("[LRuntimeException in LData(");
						sb.append(this.name);
						sb.append(")] The String value(");
						sb.append((String)o);
						sb.append(") of the key(");
						sb.append(key);
						sb.append(") cannot be parsed as short.");
						LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "getShort(Object key)", sb.toString()));
						throw new LRuntimeException(sb.toString());
					}
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append("[LRuntimeException in LData(");
					sb.append(this.name);
					sb.append(")] The value's type(");
					sb.append(o.getClass().getName());
					sb.append(") of the key(");
					sb.append(key);
					sb.append(")");
					sb.append(" cannot be cast to short.");
					LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "getShort(Object key)", sb.toString()));
					throw new LRuntimeException(sb.toString());
				}
			}
		}
	}
	
	/**
	 * BigDecimal 타입 value를 이끌어 낸다.
	 * @param key
	 * @return <code>key</code>에 해당하는 <code>value</code>
	 */
	public BigDecimal getBigDecimal(Object key) {
		Object o = super.get(key);
		if( o == null ) {
			if( isNullToInitialize() ) {
				// This is the only getter that returns a new object for the default, so callers
				// may change or compare it without touching the map.
				return new BigDecimal(0.0);
			} else {
				StringBuffer sb = new StringBuffer();
				sb.append("[LRuntimeException in LData(");
				sb.append(this.name);
				sb.append(")] The key(");
				sb.append(key);
				sb.append(") does not exist or the value is null.");
				LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "getBigDecimal(Object key)", sb.toString()));
				throw new LRuntimeException(sb.toString());
			}
		} else {
			// Only an actual BigDecimal is returned. Integer, Double or numeric String values all
			// throw, unlike the other numeric getters.
			if( o instanceof BigDecimal ) {
				return (BigDecimal)o;
			} else {
				StringBuffer sb = new StringBuffer();
				sb.append("[LRuntimeException in LData(");
				sb.append(this.name);
				sb.append(")] The value's type(");
				sb.append(o.getClass().getName());
				sb.append(") of the key(");
				sb.append(key);
				sb.append(")");
				sb.append(" cannot be cast to BigDecimal.");
				LLog.lafj.println(LLogUtils.toDefaultLogForm(getClass().getName(), "getBigDecimal(Object key)", sb.toString()));
				throw new LRuntimeException(sb.toString());
			}
		}
	}

	/**
	 * 해당 Key가 있는경우 true를 그렇지 않은 경우 false 반환
	 * @param key
	 * @return 해당 Key가 있는경우 true를 그렇지 않은 경우 false 반환
	 */
	public boolean containsKey( Object key ) {
		// This is the only way to tell a missing key from one holding null, since the getters
		// treat both alike.
		return super.containsKey(key);
	}

	/**
	 * 해당 Value가 있는경우 true 그렇지 않는경우 false 반환
	 * @param value
	 * @return 해당 Value가 있는경우 true 그렇지 않는경우 false 반환
	 */
	public boolean containsValue( Object value ) {
		return super.containsValue(value);
	}
	
	public String toString() {
		// The loop walks a copy of the keys, since getString reorders a map built in access order.
		final int max = super.size() - 1;
		StringBuffer sb = new StringBuffer();
		String keyText = null;
		Object key = null;
		Iterator it = new ArrayList(super.keySet()).iterator();
		sb.append("\t-----------------[LData Result]------------------");
		sb.append("\n\t\t   KEY\t\t|\t  VALUE");
		sb.append("\n\t-------------------------------------------------");

		for( int i = 0; i <= max; i++ ) {
			key = it.next();
			// A null key adds no row at all, so the table can show fewer rows than size().
			if( key == null ) { 
				sb.append("");
			}else{
				keyText = key.toString();
				// The tab padding follows the key's text length to line up the value column. For
				// example, a 6-character key such as "amount" gets two tabs, and a key of 22
				// characters or more gets none.
				if(keyText.length() < 6) {
					// Values are read through getString, so a null value prints as "" or "null"
					// depending on isNullToInitialize().
					sb.append(new StringBuffer("\n\t  ").append( key ).append("\t\t\t|    ").append( getString(key) ).toString());
				} else if(keyText.length() < 14) {
					sb.append(new StringBuffer("\n\t  ").append( key ).append("\t\t|    ").append( getString(key) ).toString());
				} else if(keyText.length() < 22) {
					sb.append(new StringBuffer("\n\t  ").append( key ).append("\t|    ").append( getString(key) ).toString());
				} else {
					sb.append(new StringBuffer("\n\t  ").append( key ).append("|    ").append( getString(key) ).toString());
				}
			}
		}
		sb.append("\n\t-------------------------------------------------");
		
		return sb.toString();
	}

}
