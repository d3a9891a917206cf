package de.mn77.lib.crypt;

import java.util.Base64;

/**
 * Stand-in for the maker's base library: Base64, handed on to java.util.Base64.
 */
public class CodecBase64 {

	private CodecBase64() {}

	public static byte[] decode( final String s ) {
		return Base64.getDecoder().decode( s );
	}

	public static String encodeToString( final byte[] data ) {
		return Base64.getEncoder().encodeToString( data );
	}
}
