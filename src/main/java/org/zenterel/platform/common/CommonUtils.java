package org.zenterel.platform.common;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.RequestObject;
import org.zenterel.framework.core.hs.Txt;

public class CommonUtils {

	/** A page's head: charset, the context path for the script, the platform script and style. */
	public static String getHeader(RequestObject ro) {
		String context = CoreUtils.getContext();
		Txt txt = new Txt();
		txt.an("<meta charset=\"utf-8\" />");
		txt.an("<script type=\"text/javascript\">var jskvar_context=\"" + context + "\";</script>");
		txt.an("<script type=\"text/javascript\" src=\"" + context + "/web/zenterel/platform/jskfn.js\"></script>");
		txt.an("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + context + "/web/zenterel/platform/jskui.css\" />");
		return txt.toString();
	}
}
