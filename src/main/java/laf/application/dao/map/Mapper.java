package laf.application.dao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 매핑 클래스에 대한 인터페이스
 *
 */
public interface Mapper {
    /**
     * 실제 Query 수행을 위해 쿼리문에 셋팅
     * LData 에서 값을 추출해서 쿼리문에 셋팅하기 위함
     * @param preparedStatement
     * @param idx
     * @param value
     * @throws SQLException
     */
    public void setValue(PreparedStatement preparedStatement, int idx, Object value)
        throws SQLException;

    /**
     * 실제 쿼리를 수행한 후 DB 에서 얻은 데이터를 LData 에 추가하기 위함
     * @param rst
     * @param idx
     * @return 컬럼 값
     * @throws SQLException
     */
    public Object getValue(ResultSet rst, int idx) throws SQLException;
    
    /**
     * CallableStatement에서InOut파라미터 및 Out 파라미터에 대한 타입을 지정함
     * @param cstmt
     * @param idx
     * @param inoutType
     * @throws SQLException
     */
    public void registerOutParameter(CallableStatement cstmt, int idx, String inoutType) throws SQLException;
    
    /**
     * 실제 쿼리를 수행한 후 DB에서 얻은 데이터를 LData에 추가하기 위함
     * @param cstmt
     * @param idx
     * @throws SQLException
     */
    public Object getValue(CallableStatement cstmt, int idx) throws SQLException;
}
