package org.zenterel.framework.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Locale;

public class CoreUtils {

	private static final SecureRandom RANDOM = new SecureRandom();

	/** The DBMS from the settings, upper case: ORACLE, MSSQL, MARIADB, CUBRID or POSTGRESQL. */
	public static String getDBMS() {
		return JConfigEx.getInstance("zenterel").getString("zenterel", "dbms").toUpperCase(Locale.ROOT);
	}

	/** The web app's context path, "" at the root. */
	public static String getContext() {
		return JConfigEx.getInstance("zenterel").getString("zenterel", "context");
	}

	public static String getRandomHexString(int length) {
		StringBuilder hex = new StringBuilder();
		while (hex.length() < length) {
			hex.append(Integer.toHexString(RANDOM.nextInt(16)));
		}
		return hex.toString();
	}

	/** At most max_bytes of value's UTF-8, no character split. */
	public static String toByteUtf8String(String value, int max_bytes) {
		if (value == null) {
			return "";
		}
		int bytes = 0;
		int end = 0;
		while (end < value.length()) {
			int next = value.offsetByCodePoints(end, 1);
			bytes += value.substring(end, next).getBytes(StandardCharsets.UTF_8).length;
			if (bytes > max_bytes) {
				break;
			}
			end = next;
		}
		return value.substring(0, end);
	}

	/**
	 * Posts params (already form-encoded) to url and returns the response body. A failed call or
	 * an answer other than 2xx throws.
	 */
	public static String toUrlService(String url, String params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(params.getBytes(StandardCharsets.UTF_8));
			}
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				throw new Exception("HTTP " + code + " " + url);
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				in.transferTo(body);
				return body.toString(StandardCharsets.UTF_8);
			}
		} finally {
			conn.disconnect();
		}
	}
}
