package org.zenterel.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/** The current time in pattern. */
	public static String getTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** date, read in pattern, plus minutes, in the same pattern. */
	public static String getAddMin(String date, String pattern, int minutes) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(new Date(format.parse(date).getTime() + minutes * 60000L));
	}
}
