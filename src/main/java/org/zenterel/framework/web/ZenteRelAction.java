package org.zenterel.framework.web;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.zenterel.framework.core.DData;
import org.zenterel.framework.core.RequestObject;
import org.zenterel.framework.core.hs.Txt;

/**
 * An action class: the dispatcher gives it ro and jcontext, calls StartAction and, when that
 * allows it, StartMethod, the @Link method and FinishMethod; then FinishAction.
 */
public abstract class ZenteRelAction {

	public RequestObject ro;
	public String jcontext = "";
	public boolean failure = false;
	private String param_set = "";

	public abstract Boolean StartAction() throws Exception;

	public abstract Boolean StartMethod() throws Exception;

	public abstract void FinishMethod() throws Exception;

	public abstract void FinishAction() throws Exception;

	public void toPrint(Txt txt) {
		ro.print.append(txt.toString());
	}

	/** Marks the request failed; the dispatcher logs it. */
	public void setFailure() {
		failure = true;
	}

	/** The session name under which setParam keeps a list page's search. */
	public void setParamSet(String name) {
		this.param_set = name;
	}

	/**
	 * With j_param=set the keys, j_page and the sort are kept in the session; with j_param=init
	 * they are dropped; with no j_param the kept values are put back into ro.
	 */
	public void setParam(String[] keys) {
		List<String> names = new ArrayList<>(Arrays.asList(keys));
		names.addAll(Arrays.asList("j_page", "jskvar_sort", "jskvar_sort_type"));
		if (ro.equals("j_param", "set")) {
			DData saved = new DData();
			for (String name : names) {
				saved.set(name, ro.getString(name));
			}
			ro.session.setAttribute(param_set, saved);
		} else if (ro.equals("j_param", "init")) {
			ro.session.removeAttribute(param_set);
		} else if (ro.nullString("j_param") && ro.session.getAttribute(param_set) instanceof DData) {
			((DData) ro.session.getAttribute(param_set)).forEach(ro::set);
		}
	}

	/** Replaces ro's value of key with the one decoded from RequestObject.toEncode's form. */
	public void setDecode(String key) {
		try {
			ro.set(key, new String(Base64.getUrlDecoder().decode(ro.getString(key)), StandardCharsets.UTF_8));
		} catch (IllegalArgumentException e) {
			ro.set(key, "");
		}
	}

	/**
	 * Prints a page that runs script, then posts param ("a=1&amp;b=2") and the request's original
	 * parameters to url in the target window.
	 */
	public void toMove(String url, String param, String target, String script) {
		Txt txt = new Txt();
		txt.an("<form name=\"jskmove\" method=\"post\" action=\"" + toHtml(url) + "\" target=\"" + toHtml(target) + "\">");
		for (String pair : param.split("&")) {
			if (pair.contains("=")) {
				txt.an(toInput(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1)));
			}
		}
		ro.params.forEach((key, values) -> Arrays.stream(values).forEach(value -> txt.an(toInput(key, value))));
		txt.an("</form>");
		txt.an("<script type=\"text/javascript\">");
		txt.an(script);
		txt.an("document.jskmove.submit();");
		txt.an("</script>");
		toPrint(txt);
	}

	private static String toInput(String name, String value) {
		return "<input type=\"hidden\" name=\"" + toHtml(name) + "\" value=\"" + toHtml(value) + "\" />";
	}

	private static String toHtml(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
