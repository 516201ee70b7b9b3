package org.zenterel.framework.core.hs;

/**
 * Text builder for pages: a() appends, an() appends and ends the line.
 */
public class Txt {

	private final StringBuilder text = new StringBuilder();

	public void a(String value) {
		text.append(value);
	}

	public void an(String value) {
		text.append(value).append('\n');
	}

	@Override
	public String toString() {
		return text.toString();
	}
}
