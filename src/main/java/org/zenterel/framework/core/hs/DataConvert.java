/*
 * Copies the current result-set row into a DData of strings, which DataBase.run calls once per row
 * to fill its DList.
 */
package org.zenterel.framework.core.hs;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.zenterel.framework.core.DData;

public class DataConvert {

	/**
	 * The current row as DData: keys lower-cased, dates as yyyy-MM-dd HH:mm:ss, null as "".
	 */
	public static DData toConvert(ResultSet rs) throws SQLException {
		DData data = new DData();
		ResultSetMetaData meta = rs.getMetaData();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			String value;
			int type = meta.getColumnType(i);
			// Date and time columns are formatted with one fixed pattern, so their text does not
			// depend on each driver's getString form.
			if (type == Types.DATE || type == Types.TIMESTAMP || type == Types.TIMESTAMP_WITH_TIMEZONE) {
				Timestamp time = rs.getTimestamp(i);
				value = time == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
			} else {
				value = rs.getString(i);
			}
			// DData.set stores a null column as "", and columns whose lower-cased labels repeat
			// keep only the last.
			data.set(meta.getColumnLabel(i).toLowerCase(Locale.ROOT), value);
		}
		return data;
	}
}
