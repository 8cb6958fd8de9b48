package laf.application.dco.typehandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import laf.application.dao.map.Mapper;
import laf.application.dco.LResultItem;
import laf.support.collection.LData;

/**
 * 한 자바 타입의 값을 PreparedStatement에 바인딩하고 ResultSet에서 읽는다.
 * 일은 laf.application.dao.map의 Mapper가 한다. Mapper가 없으면(Object) setObject/getObject를 쓴다.
 */
public class LTypeHandler {

    private Mapper mapper;

    LTypeHandler(Mapper mapper) {
        this.mapper = mapper;
    }

    public void setParameter(PreparedStatement ps, int index, Object value) throws SQLException {
        if (mapper == null) {
            ps.setObject(index, value);
        } else {
            mapper.setValue(ps, index, value);
        }
    }

    /**
     * 결과 항목의 컬럼 값을 읽어 LData의 property 키에 넣는다.
     */
    public void setBeanProperty(LResultItem item, ResultSet rs, LData data) throws SQLException {
        int index = rs.findColumn(item.getColumnName());
        data.set(item.getPropertyName(), mapper == null ? rs.getObject(index) : mapper.getValue(rs, index));
    }
}
