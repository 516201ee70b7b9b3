package org.zenterel.framework.core;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of rows with a cursor, i: next() moves it on, and getString, getInt and equals
 * read the current row. A list read one page at a time (DataBase.preparePage) keeps the total row
 * count, the page and the page size.
 */
public class DList {

	public int i = -1;
	public int total = -1;
	public int page = 1;
	public int page_size = 0;
	final List<DData> rows = new ArrayList<>();

	public boolean next() {
		return ++i < rows.size();
	}

	public void add(DData data) {
		rows.add(data);
	}

	/** A tab: its label and its code. */
	public void add(String[] tab) {
		DData data = new DData();
		data.set("label", tab[0]);
		data.set("code", tab[1]);
		rows.add(data);
	}

	public int size() {
		return rows.size();
	}

	public boolean isNull() {
		return rows.isEmpty();
	}

	/** The current row. */
	public DData getDData() {
		return rows.get(i);
	}

	public String getString(String key) {
		return rows.get(i).getString(key);
	}

	public int getInt(String key) {
		return rows.get(i).getInt(key);
	}

	public boolean equals(String key, String value) {
		return rows.get(i).equals(key, value);
	}

	/** The current row's number counted down from the total, over all pages. */
	public int getCountDesc() {
		return getTotal() - (page - 1) * page_size - i;
	}

	public int getTotal() {
		return total < 0 ? rows.size() : total;
	}
}
