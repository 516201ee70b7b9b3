package org.zenterel.framework.core.hs;

public class ApplicationMaster {

	/** This process's id, set when the web app starts. */
	public static String pid = "";
}
