package org.zenterel.platform.core;

public class PlatformUtils {

	/** date as yyyy-MM-dd HH:mm:ss, "" when empty. */
	public static String toTimezoneType1(String date) {
		return date.length() > 19 ? date.substring(0, 19) : date;
	}
}
