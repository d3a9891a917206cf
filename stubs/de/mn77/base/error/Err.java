package de.mn77.base.error;

import java.util.Arrays;
import java.util.Objects;

/**
 * Stand-in for the maker's base library: checks that throw Err_Runtime, and helpers that build or
 * report errors.
 */
public class Err {

	private Err() {}

	public static Err_Runtime direct( final String message, final Object... detail ) {
		return new Err_Runtime( message + ": " + Arrays.toString( detail ) );
	}

	/**
	 * Shows the error and ends the program.
	 */
	public static void exit( final Throwable t ) {
		Err.show( t );
		System.exit( 1 );
	}

	public static Err_FileSys fsAccess( final Throwable t ) {
		return Err.fsAccess( t, null );
	}

	public static Err_FileSys fsAccess( final Throwable t, final Object detail ) {
		return new Err_FileSys( "File access failed (" + t.getMessage() + ")", detail, t );
	}

	public static void ifEqual( final Object a, final Object b ) {
		if( Objects.equals( a, b ) ) throw new Err_Runtime( "Value not allowed: " + a );
	}

	public static void ifNot( final Object a, final Object b ) {
		if( !Objects.equals( a, b ) ) throw new Err_Runtime( "Unexpected value: " + a + " != " + b );
	}

	public static void ifOutOfBounds( final int min, final int max, final int value ) {
		if( value < min || value > max ) throw new Err_Runtime( "Value out of bounds: " + value + " not in " + min + ".." + max );
	}

	public static void ifToBig( final double max, final double value ) {
		if( value > max ) throw new Err_Runtime( "Value too big: " + value + " > " + max );
	}

	public static void show( final Throwable t ) {
		t.printStackTrace();
	}

	/**
	 * Always throws: the code path is not implemented. The return type lets callers write
	 * "throw Err.todo(...)".
	 */
	public static Err_Runtime todo( final Object... detail ) {
		throw new Err_Runtime( "Not implemented: " + Arrays.toString( detail ) );
	}
}
