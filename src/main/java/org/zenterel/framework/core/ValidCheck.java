/*
 * Static checks that each answer yes or no on one value, with no shared state between them.
 */
package org.zenterel.framework.core;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Arrays;

public class ValidCheck {

	public static boolean isStringSize(String value, int min, int max) {
		return value.length() >= min && value.length() <= max;
	}

	/** yyyy-MM-dd and a real date. */
	public static boolean isDate(String value) {
		try {
			// The pattern runs first, so only exactly four-two-two digit forms reach
			// LocalDate.parse, and an impossible day such as day 30 of month 02 throws there and
			// becomes false.
			return value.matches("\\d{4}-\\d{2}-\\d{2}") && LocalDate.parse(value) != null;
		} catch (DateTimeParseException e) {
			return false;
		}
	}

	public static boolean isRange(String[] range, String value) {
		return Arrays.asList(range).contains(value);
	}

	/** Digits only. */
	public static boolean isNumber(String value) {
		return value.matches("[0-9]+");
	}

	public static boolean isNumberSize(String value, long min, long max) {
		try {
			// Unlike isNumber, this accepts a leading sign, so "-5" passes when min allows it;
			// blanks or text outside the long range give false.
			long number = Long.parseLong(value);
			return number >= min && number <= max;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
