package org.zenterel.framework.core;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Sequence keys: the prefix, the time to the millisecond and this process's id. Within a process
 * no two calls share a millisecond (a repeat takes the next one), and the process id keeps the web
 * app and the scheduler apart, so the keys are unique and sort in time order.
 */
public class JKey {

	private static final String PID = String.format("%07d", ProcessHandle.current().pid());
	private static long last = 0;

	public static synchronized String getSequence(String prefix) {
		last = Math.max(System.currentTimeMillis(), last + 1);
		return prefix + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(last)) + PID;
	}
}
