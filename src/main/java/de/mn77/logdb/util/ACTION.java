package de.mn77.logdb.util;

/**
 * Diese Enumeration enthält alle Listen-Aktionen, die in logdb wählbar sind.
 */
public enum ACTION {

	/**
	 * Each ident character must stay unique among the constants.
	 */
	ADD('+'),
	DEL('-'),
	SET('=');

	public final char ident;

	private ACTION(final char ident) {
		this.ident = ident;
	}
}
