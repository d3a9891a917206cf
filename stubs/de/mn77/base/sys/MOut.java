package de.mn77.base.sys;

/**
 * Stand-in for the maker's base library: output to standard output.
 */
public class MOut {

	private MOut() {}

	/**
	 * All objects on one line.
	 */
	public static void line( final Object... objects ) {
		final StringBuilder sb = new StringBuilder();
		for( final Object o : objects )
			sb.append( o );
		System.out.println( sb );
	}

	/**
	 * Each object on its own line.
	 */
	public static void print( final Object... objects ) {
		for( final Object o : objects )
			System.out.println( o );
	}
}
