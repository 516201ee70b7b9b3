package org.zenterel.framework.core;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import jakarta.servlet.http.HttpSession;

/**
 * A request's values (the first of each parameter, changed by set), its original parameters, its
 * session, its URL and what the action prints.
 */
public class RequestObject {

	public final Map<String, String[]> params;
	public final HttpSession session;
	public final StringBuilder print = new StringBuilder();
	private final DData values = new DData();
	private final String url;

	public RequestObject(Map<String, String[]> params, HttpSession session, String url) {
		this.params = params;
		this.session = session;
		this.url = url;
		params.forEach((key, value) -> values.set(key, value.length > 0 ? value[0] : ""));
	}

	public boolean nullString(String key) {
		return getString(key).isEmpty();
	}

	public boolean nullSpace(String key) {
		return getString(key).trim().isEmpty();
	}

	public String getString(String key) {
		return values.getString(key);
	}

	public String getString(String key, String value) {
		return nullString(key) ? value : getString(key);
	}

	public int getInt(String key) {
		return values.getInt(key);
	}

	/** The page number, 1 when missing or not a number. */
	public int getPage(String key) {
		return Math.max(getInt(key), 1);
	}

	public void set(String key, String value) {
		values.set(key, value);
	}

	public void set(String key, int value) {
		values.set(key, String.valueOf(value));
	}

	public void setDefault(String key, String value) {
		if (nullString(key)) {
			set(key, value);
		}
	}

	public boolean equals(String key, String value) {
		return values.equals(key, value);
	}

	public String getSession(String key) {
		Object value = session == null ? null : session.getAttribute(key);
		return value == null ? "" : value.toString();
	}

	public String getUrl() {
		return url;
	}

	/** A fresh token, kept in the session under j_unique. */
	public String setUnique() {
		String unique = CoreUtils.getRandomHexString(32);
		session.setAttribute("j_unique", unique);
		return unique;
	}

	/** value in a URL-safe form that ZenteRelAction.setDecode reads back. */
	public String toEncode(String value) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(value.getBytes(StandardCharsets.UTF_8));
	}
}
