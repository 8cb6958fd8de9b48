/*
 * Maps a Java class to the handler that binds and reads values of that class. The map is filled
 * once in a static block when the class loads. Lookup is an exact HashMap key match, so a subclass
 * or a primitive class such as int.class gets null rather than the handler of a related class. A
 * caller that wants a general fallback can ask for Object.class, whose handler has no mapper and
 * uses setObject and getObject.
 */
package laf.application.dco.typehandler;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import laf.application.dao.map.BigDecimalMapper;
import laf.application.dao.map.BooleanMapper;
import laf.application.dao.map.ByteMapper;
import laf.application.dao.map.BytesMapper;
import laf.application.dao.map.DateMapper;
import laf.application.dao.map.DoubleMapper;
import laf.application.dao.map.FloatMapper;
import laf.application.dao.map.IntegerMapper;
import laf.application.dao.map.LongMapper;
import laf.application.dao.map.ShortMapper;
import laf.application.dao.map.StringMapper;
import laf.application.dao.map.TimeMapper;
import laf.application.dao.map.TimestampMapper;

/**
 * 클래스별 LTypeHandler. 클래스가 정확히 같아야 찾는다.
 */
public class LTypeHandlerFactory {

    /**
     * Written only in the static initializer and read afterwards, so every lookup for a class
     * returns the same shared handler instance.
     */
    private static final Map handlers = new HashMap();

    static {
        handlers.put(String.class, new LTypeHandler(new StringMapper()));
        handlers.put(Integer.class, new LTypeHandler(new IntegerMapper()));
        handlers.put(Long.class, new LTypeHandler(new LongMapper()));
        handlers.put(Short.class, new LTypeHandler(new ShortMapper()));
        handlers.put(Byte.class, new LTypeHandler(new ByteMapper()));
        handlers.put(Double.class, new LTypeHandler(new DoubleMapper()));
        handlers.put(Float.class, new LTypeHandler(new FloatMapper()));
        handlers.put(Boolean.class, new LTypeHandler(new BooleanMapper()));
        handlers.put(BigDecimal.class, new LTypeHandler(new BigDecimalMapper()));
        // The key is java.sql.Date, so asking with java.util.Date finds no handler and returns
        // null.
        handlers.put(Date.class, new LTypeHandler(new DateMapper()));
        handlers.put(Time.class, new LTypeHandler(new TimeMapper()));
        handlers.put(Timestamp.class, new LTypeHandler(new TimestampMapper()));
        handlers.put(byte[].class, new LTypeHandler(new BytesMapper()));
        // A null mapper makes LTypeHandler fall back to the plain JDBC setObject/getObject calls.
        handlers.put(Object.class, new LTypeHandler(null));
    }

    /**
     * @return 클래스의 핸들러. 없으면 null.
     */
    public static LTypeHandler getTypeHandler(Class type) {
        return (LTypeHandler) handlers.get(type);
    }
}
