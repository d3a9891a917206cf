package de.mn77.logdb.util;

import de.mn77.base.data.util.Lib_String;
import de.mn77.base.error.Err;
import de.mn77.lib.crypt.CodecBase64;

/**
 * Konvertiert die Daten aus der Log-Datei in die Java-Objekt-Form,
 * sowie in einen String, der in die Datei gespeichert wird.
 */
public class U_FieldData {

	public static Object dataToField(final String data) {

		// data must not be empty; its first character selects the type, matching the codes written
		// by fieldToData.
		final char type = data.charAt(0);
		if(type == 'n')
			return null;
		// Any character after 'b' other than '+' yields false.
		if(type == 'b')
			return data.charAt(1) == '+';
		if(type == 'i')
			return Integer.parseInt(data.substring(1));
		if(type == 'l')
			return Long.parseLong(data.substring(1));
		if(type == 'c')
			return data.charAt(1);
		if(type == 's')
			return U_FieldData.stringDecode(data.substring(1));
		throw Err.todo(data);
	}

	/**
	 * Beim Typ String wird der Text kodiert und base64-encodiert.
	 * Als erstes Zeichen wird ein Typ-Zeichen vorangestellt:
	 * n = null
	 * b = boolean (gefolgt von + oder -)
	 * i = int
	 * l = long
	 * c = char
	 * s = String
	 */
	public static String fieldToData(final Object field) {

		if(field == null)
			return "n";
		if(field instanceof Boolean)
			return (Boolean)field ? "b+" : "b-";
		if(field instanceof Integer)
			return "i" + field;
		if(field instanceof Long)
			return "l" + field;
		if(field instanceof Character)
			return "c" + field;
		if(field instanceof String)
			return "s" + U_FieldData.stringEncode((String)field);
		throw Err.todo(field.getClass().getSimpleName());
	}

	public static String stringDecode(final String s) {

		final byte[] bs = CodecBase64.decode(s);
		// Positionsabhängige Verschiebung aus stringEncode rückgängig machen
		for(int i = 0; i < bs.length; i++)
			bs[i] = (byte)(bs[i] - (i * 3 + i + 2) % 127);
		return new String(bs);
	}

	public static String stringEncode(final String s) {

		// The shift for byte i is (4i + 2) % 127, e.g. byte 0 +2, byte 31 +126, byte 32 +3. Byte
		// overflow wraps around and stringDecode undoes it.
		final byte[] bs = s.getBytes();
		// Jedes Byte positionsabhängig verschieben, danach als Base64 ohne Zeilenumbrüche
		for(int i = 0; i < bs.length; i++)
			bs[i] = (byte)(bs[i] + (i * 3 + i + 2) % 127);
		String encode = CodecBase64.encodeToString(bs);
		// Line breaks are stripped so the stored text stays on one line.
		encode = Lib_String.replace(encode, '\n', "");
		encode = Lib_String.replace(encode, '\r', "");
		return encode;
	}

	private U_FieldData() {}
}
