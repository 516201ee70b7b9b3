package org.zenterel.platform.core;

import org.zenterel.framework.core.DData;
import org.zenterel.framework.core.DataBase;
import org.zenterel.framework.core.RequestObject;
import org.zenterel.framework.core.ServiceFactory;
import org.zenterel.framework.core.hs.Txt;

public class DataCheck {

	/**
	 * True when a row of table has column equal to ro's value of param; otherwise prints an alert
	 * and returns false. table and column come from the code, never from the request.
	 */
	public static boolean check(RequestObject ro, String table, String column, String param) throws Exception {
		DData data = ServiceFactory.call(() -> {
			DataBase db = new DataBase();
			db.query("select count(*) data_cnt from " + table + " where " + column + "=:value");
			db.prepare();
			db.set("value", ro.getString(param));
			db.execute();
			return db.getDData();
		});
		if (data.getInt("data_cnt") > 0) {
			return true;
		}
		Txt txt = new Txt();
		txt.an("<script type=\"text/javascript\">");
		txt.an("parent.parent.jskfn_alert_red('The data does not exist.');");
		txt.an("</script>");
		ro.print.append(txt);
		return false;
	}
}
