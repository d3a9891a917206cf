package de.mn77.base.error;

/**
 * Stand-in for the maker's base library: a checked file system error, naming the object (file,
 * path) it is about.
 */
public class Err_FileSys extends Exception {

	private static final long serialVersionUID = 1L;


	public Err_FileSys( final String message, final Object detail ) {
		super( message + ": " + detail );
	}

	public Err_FileSys( final String message, final Object detail, final Throwable cause ) {
		super( message + ": " + detail, cause );
	}
}
