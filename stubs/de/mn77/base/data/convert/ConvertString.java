package de.mn77.base.data.convert;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's base library: splits text.
 */
public class ConvertString {

	private ConvertString() {}

	/**
	 * Splits at line breaks. A final line break gives no empty last line.
	 */
	public static List<String> toLines( final String s ) {
		return s.lines().toList();
	}

	public static List<String> toList( final char delimiter, final String s ) {
		return Arrays.asList( ConvertString.toStringArray( delimiter, s ) );
	}

	/**
	 * Every field is kept, empty ones too.
	 */
	public static String[] toStringArray( final char delimiter, final String s ) {
		return s.split( Pattern.quote( String.valueOf( delimiter ) ), -1 );
	}
}
