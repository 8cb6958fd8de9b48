package lafx.bridge.gauce.util;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import laf.support.collection.LData;
import laf.support.collection.LMultiData;
import laf.support.tools.converter.LNamingFactory;

/**
 * ResultSet을 Gauce 변환용 LMultiData로 바꾼다.
 */
public class LResultSetConverter {

    /**
     * ResultSet의 모든 행을 읽어 LGauceConverter.prepareToParam(header, rows) 형태로 돌려준다.
     * header는 makeHeaderFromResultSet의 "SQL타입|크기|소수점" 값이고, rows의 키는 header와 같은
     * 컬럼 이름이다. Gauce byte 컬럼(LONGVARCHAR, 이진 타입, BLOB, CLOB)의 값은 byte[]로 읽는다.
     * LGauceConverter.convertToGauceDataSet(LMultiData)로 GauceDataSet을 만들 수 있다.
     *
     * @param rs 읽을 ResultSet
     * @return LMultiData
     */
    public static LMultiData toMultiDataForGauce(ResultSet rs) throws SQLException, LGauceException {
        LData header = LGauceConverter.makeHeaderFromResultSet(rs);
        ResultSetMetaData meta = rs.getMetaData();
        int columnCount = meta.getColumnCount();
        LMultiData rows = new LMultiData();

        while (rs.next()) {
            for (int i = 1; i <= columnCount; i++) {
                String key = LNamingFactory.getNaming().getAttributeName(meta.getColumnName(i).toLowerCase());
                rows.add(key, getValue(rs, i, meta.getColumnType(i)));
            }
        }
        return LGauceConverter.prepareToParam(header, rows);
    }

    private static Object getValue(ResultSet rs, int i, int sqlType) throws SQLException {
        switch (sqlType) {
            case Types.LONGVARBINARY:
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.BLOB:
                return rs.getBytes(i);
            case Types.LONGVARCHAR:
            case Types.CLOB:
                String text = rs.getString(i);
                return text == null ? null : text.getBytes();
            default:
                return rs.getObject(i);
        }
    }
}
