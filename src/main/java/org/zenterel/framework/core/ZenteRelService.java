package org.zenterel.framework.core;

/**
 * A service class, obtained through ServiceFactory.getInstance.
 */
public abstract class ZenteRelService {

	/** A statement builder on the connection of the call in progress. */
	protected DataBase getDatabase() {
		return new DataBase();
	}
}
