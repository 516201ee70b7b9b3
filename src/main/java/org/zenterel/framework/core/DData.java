package org.zenterel.framework.core;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One row of named values. A missing key reads as "". It is safe to share between threads
 * (ZenteRelSchedule.sch_data is filled and emptied by the runner threads).
 */
public class DData extends ConcurrentHashMap<String, String> {

	public String getString(String key) {
		return getOrDefault(key, "");
	}

	public int getInt(String key) {
		try {
			return Integer.parseInt(getString(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void set(String key, String value) {
		put(key, value == null ? "" : value);
	}

	public boolean equals(String key, String value) {
		return getString(key).equals(value);
	}

	public boolean nullString(String key) {
		return getString(key).isEmpty();
	}

	public void print() {
		forEach((key, value) -> System.out.println("   " + key + " : " + value));
	}
}
