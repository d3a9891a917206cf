package de.mn77.base.data.util;

/**
 * Stand-in for the maker's base library: string helpers.
 */
public class Lib_String {

	private Lib_String() {}

	public static String replace( final String s, final char search, final String replacement ) {
		return s.replace( String.valueOf( search ), replacement );
	}
}
