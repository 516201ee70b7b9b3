/*
 * Turns the session's user number into a UserBean by reading the matching zenterel_user row, for
 * the dispatcher.
 */
package org.zenterel.framework.web;

import org.zenterel.framework.core.DData;
import org.zenterel.framework.core.DataBase;
import org.zenterel.framework.core.ServiceFactory;
import org.zenterel.framework.core.hs.UserBean;

public class ZenteRelSecurity {

	/**
	 * The user that the session value "zenterel_session" (a zenterel_user u_no) stands for; throws
	 * when there is none.
	 */
	public static UserBean getZenterelSession(String value) throws Exception {
		// ServiceFactory.call opens and commits its own connection for this read when the thread
		// has none.
		DData data = ServiceFactory.call(() -> {
			DataBase db = new DataBase();
			db.query("select client, u_no, u_id from zenterel_user where u_no=:u_no");
			db.prepare();
			db.set("u_no", value);
			db.execute();
			return db.getDData();
		});
		// No matching row yields an empty DData from getDData; the dispatcher catches this
		// exception and runs the request with no user.
		if (data.isEmpty()) {
			throw new Exception("no zenterel user for session value [" + value + "]");
		}
		UserBean user = new UserBean();
		user.id = data.getString("u_id");
		user.client = data.getString("client");
		user.u_no = data.getString("u_no");
		return user;
	}
}
