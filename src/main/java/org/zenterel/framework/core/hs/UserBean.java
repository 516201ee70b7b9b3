package org.zenterel.framework.core.hs;

/**
 * The signed-in user: a zenterel_user row.
 */
public class UserBean {

	public String id = "";
	public String client = "";
	public String u_no = "";
}
