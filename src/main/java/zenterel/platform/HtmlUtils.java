package zenterel.platform;

import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.RequestObject;
import org.zenterel.framework.core.hs.Txt;

public class HtmlUtils {

	/**
	 * One tab per label and code of list (DList.add(String[])); a click calls fn('code'), and the
	 * tab whose code is ro's value of key is marked. Every caller passes flag true.
	 */
	public static String getTabList(RequestObject ro, DList list, String fn, String key, boolean flag) {
		Txt txt = new Txt();
		txt.an("<ul class=\"jskui_tab\">");
		while (list.next()) {
			txt.a("<li" + (ro.equals(key, list.getString("code")) ? " class=\"jskui_tab_on\"" : "") + ">");
			txt.an("<a href=\"#\" onclick=\"" + fn + "('" + list.getString("code") + "'); return false;\">" + list.getString("label") + "</a></li>");
		}
		txt.an("</ul>");
		return txt.toString();
	}

	/** The tabs of a page: fn_tab and j_tab. */
	public static String getTabList(RequestObject ro, DList list, boolean flag) {
		return getTabList(ro, list, "fn_tab", "j_tab", flag);
	}

	/** The arrow of the list's sort column, by jskvar_sort and jskvar_sort_type. */
	public static String sort(RequestObject ro, String column) {
		if (!ro.equals("jskvar_sort", column)) {
			return "";
		}
		return ro.equals("jskvar_sort_type", "desc") ? " &#9660;" : " &#9650;";
	}

	/** Page links, ten at a time, that call fn_page(n); the current page is marked. */
	public static String getPageList(DList list) {
		int pages = list.page_size > 0 ? Math.max(1, (list.getTotal() + list.page_size - 1) / list.page_size) : 1;
		int first = (list.page - 1) / 10 * 10 + 1;
		int last = Math.min(first + 9, pages);
		Txt txt = new Txt();
		if (first > 1) {
			txt.a(toPage(first - 1, "&lt;"));
		}
		for (int page = first; page <= last; page++) {
			txt.a(page == list.page ? "<strong class=\"jskui_page_on\">" + page + "</strong> " : toPage(page, String.valueOf(page)));
		}
		if (last < pages) {
			txt.a(toPage(last + 1, "&gt;"));
		}
		return txt.toString();
	}

	private static String toPage(int page, String label) {
		return "<a href=\"#\" onclick=\"fn_page(" + page + "); return false;\">" + label + "</a> ";
	}
}
