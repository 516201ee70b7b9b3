package org.zenterel.platform.common;

import java.util.Map;

import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.DataBase;
import org.zenterel.framework.core.JKey;
import org.zenterel.framework.core.hs.UserBean;
import org.zenterel.framework.web.ZenteRelUser;
import org.zenterel.utils.DateUtils;

/**
 * Change records, written on the caller's DataBase so that they land with the change itself.
 */
public class CommonService {

	/** Records one change by the signed-in user and returns its number. */
	public String setChange(DataBase db, String ch_type, String ch_target) throws Exception {
		String ch_no = JKey.getSequence("CHG");
		UserBean user = ZenteRelUser.getUser();

		db.query("insert into zenterel_change(ch_no, ch_type, ch_target, client, u_no, ch_date) ");
		db.query("values(:ch_no, :ch_type, :ch_target, :client, :u_no, :ch_date)");
		db.prepare();
		db.set("ch_no", ch_no);
		db.set("ch_type", ch_type);
		db.set("ch_target", ch_target);
		db.set("client", user.client);
		db.set("u_no", user.u_no);
		db.set("ch_date", DateUtils.getTime("yyyy-MM-dd HH:mm:ss"));
		db.execute();

		return ch_no;
	}

	/** Records each value of each row of table under ch_no. */
	public void setChangeData(DataBase db, String ch_no, String ch_table, DList list) throws Exception {
		while (list.next()) {
			for (Map.Entry<String, String> value : list.getDData().entrySet()) {
				db.query("insert into zenterel_change_data(ch_no, ch_table, ch_row, ch_column, ch_value) ");
				db.query("values(:ch_no, :ch_table, :ch_row, :ch_column, :ch_value)");
				db.prepare();
				db.set("ch_no", ch_no);
				db.set("ch_table", ch_table);
				db.set("ch_row", list.i + 1);
				db.set("ch_column", value.getKey());
				db.set("ch_value", value.getValue());
				db.execute();
			}
		}
	}
}
