package org.zenterel.framework.web;

import org.zenterel.framework.core.hs.UserBean;

/**
 * The signed-in user of the request in progress on this thread, set by the dispatcher.
 */
public class ZenteRelUser {

	private static final ThreadLocal<UserBean> user = new ThreadLocal<>();

	public static UserBean getUser() {
		return user.get();
	}

	public static void setUser(UserBean p_user) {
		user.set(p_user);
	}
}
