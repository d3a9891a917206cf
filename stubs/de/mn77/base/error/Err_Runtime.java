package de.mn77.base.error;

/**
 * Stand-in for the maker's base library: an unchecked error with a message.
 */
public class Err_Runtime extends RuntimeException {

	private static final long serialVersionUID = 1L;


	public Err_Runtime( final String message ) {
		super( message );
	}
}
