/*
 * Hands every caller the one CommonService built at class load.
 */
package org.zenterel.platform.common;

public class CommonServiceFactory {

	private static final CommonService instance = new CommonService();

	public static CommonService getInstance() {
		return instance;
	}
}
