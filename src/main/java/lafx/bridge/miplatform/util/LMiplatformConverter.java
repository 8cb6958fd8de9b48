/*
 * Builds a column header map from a JDBC result set's metadata, keyed by the attribute name that
 * LNamingFactory's naming gives for each lower-cased column name. Each value packs the SQL type
 * code, display size and scale as "type|size|scale". The two-argument form keeps entries the
 * caller supplies and computes only the missing ones.
 */
package lafx.bridge.miplatform.util;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import laf.support.collection.LData;
import laf.support.tools.converter.LNamingFactory;

public class LMiplatformConverter {


	public static LData makeHeaderFromResultSet(ResultSet rs) throws Exception {

		LData headerData = new LData();
		try {
			
			ResultSetMetaData metaData = rs.getMetaData();
			int numberOfColumns = metaData.getColumnCount();
			
			String type 	 = "";
			String size 	 = "";
			String decimal 	 = "";
			String naming 	 = "";
			
			String columnName = "";
			
			// JDBC columns are numbered from 1, so the loop runs 1..getColumnCount(); a result set
			// with no columns gives an empty header.
			for (int j = 1; j <= numberOfColumns; j++ ) {

				columnName = metaData.getColumnName(j).toLowerCase();
				
				naming   = LNamingFactory.getNaming().getAttributeName(columnName);
				type 	 = Integer.toString(metaData.getColumnType(j));
				size 	 = Integer.toString(metaData.getColumnDisplaySize(j)); 
				decimal  = Integer.toString(metaData.getScale(j));
				
				// A VARCHAR column (type code 12) with display size 20 and scale 0 is stored as
				// "12|20|0".
				headerData.set(naming, type+"|"+size+"|"+decimal);
			} 
			
			return headerData;
			
		} catch( SQLException e ) {
			throw new LMiplatformException(
					"LAF_Mip_009", 
					"makeHeaderFromResultSet(ResultSet) : error occured while extracting data from ResultSet. " + e.getMessage(), 
					e);
		}
	}
	
	public static LData makeHeaderFromResultSet(ResultSet rs, LData headerData) throws Exception {

		LData newHeader = new LData();
		try {
			
			ResultSetMetaData metaData = rs.getMetaData();
			int numberOfColumns = metaData.getColumnCount();
			
			String type 	 = "";
			String size 	 = "";
			String decimal 	 = "";
			String naming 	 = "";
			
			String columnName = "";
			
			for (int j = 1; j <= numberOfColumns; j++ ) {
				columnName = metaData.getColumnName(j).toLowerCase();
				naming   = LNamingFactory.getNaming().getAttributeName(columnName);
				
				// A caller-supplied value wins over the metadata; caller entries whose names are
				// not in this result set are dropped, since only newHeader is returned.
				if(headerData.containsKey(naming)) {
					newHeader.set(naming, headerData.getString(naming));
				} else {
					type 	 = Integer.toString(metaData.getColumnType(j));
					size 	 = Integer.toString(metaData.getColumnDisplaySize(j)); 
					decimal  = Integer.toString(metaData.getScale(j));
					newHeader.set(naming, type+"|"+size+"|"+decimal);
				}
			} 
			return newHeader;
		} catch( SQLException e ) {
			throw new LMiplatformException(
					"LAF_Mip_009", 
					"makeHeaderFromResultSet(ResultSet) : error occured while extracting data from ResultSet. " + e.getMessage(), 
					e);
		}
	}
}
