/*
 * Writes each log line as given to standard output.
 */
package org.zenterel.framework.core;

public class JLog {

	public static void info(String log) {
		System.out.println(log);
	}
}
