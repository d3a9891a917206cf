package de.mn77.logdb.util;

/**
 * Wandelt die Log-Id's in hexadezimale Schreibweise um.
 */
public class U_Id {

	private U_Id() {}

	/**
	 * Liefert die Id hexadezimal, mit führenden Nullen auf mindestens 4 Stellen aufgefüllt.
	 */
	public static String encode(final int id) {

		// For example, 255 gives "00ff", while ids of 0x10000 and more come out longer than four
		// digits.
		final String hex = Integer.toHexString(id);
		if(hex.length() >= 4)
			return hex;
		final StringBuilder sid = new StringBuilder(4);
		for(int i = hex.length(); i < 4; i++)
			sid.append('0');
		sid.append(hex);
		return sid.toString();
	}

	public static int decode(final String sid) {
		return Integer.parseInt(sid, 16);
	}
}
