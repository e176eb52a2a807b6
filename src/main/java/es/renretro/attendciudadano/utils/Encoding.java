package es.renretro.attendciudadano.utils;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class Encoding {
	
	public static String toUnicode(String ascii) {
	    CharsetEncoder asciiEncoder = 
	        Charset.forName("US-ASCII").newEncoder(); // or "ISO-8859-1" for ISO Latin 1
	    StringBuilder unicode = new StringBuilder();
	    for (char c : ascii.toCharArray()) {
	    	if ( c == '\n')
	    		unicode.append("\\n");
	    	else if (asciiEncoder.canEncode(c)) 
	            unicode.append(c);
	        else {
	        	unicode.append("\\u");
	        	// ORing with 0x10000 forces a fifth hex digit, so substring(1) leaves exactly four
	        	// zero-padded digits: 'é' (0xE9) gives "100e9", which becomes "00E9".
	        	unicode.append(Integer.toHexString(c | 0x10000).substring(1).toUpperCase());
	        }
	    }
	    return unicode.toString();
	}

	public static String fromUnicode( String unicode)
	{
		String cadena = "";
		// Simply add the characters
		for (int i =0; i < unicode.length(); i++) {
			cadena += unicode.charAt(i);
		}
		return cadena;
	}
	

	public static String fromUnicodeAndroid( String unicode)
	{		
		String cadena = "";
		// Collected hex digits of the current escape
		String hex = "";

		char ch = 0;
		for (int i =0; i < unicode.length(); i++) {
			char current = unicode.charAt(i);
			// Character written for an escape that is not a complete unicode sequence
			char escaped = '\\';
			//If we find a scape character then we read next 5 to see if we have change a unicode character
			if ( current == '\\') {
				int j = i + 1;
				hex = "";
				while (true) {
					// Stops after the five characters following the backslash, the 'u' plus four
					// hex digits, or at the end of the text.
					if ( j >= i + 6 || j >= unicode.length()) {
						break;
					}
					ch = unicode.charAt(j);
					// n, r and x escape only right after the backslash
					if ( ch == 'n' && j == i + 1) {
						escaped = '\n';
						i = j;
						break;
					}
					if ( ch == 'r' && j == i + 1) {
						escaped = '\r';
						i = j;
						break;
					}
					if ( ch == 'x' && j == i + 1 && j + 2 < unicode.length()) {
						j++;
						i = j + 1;
						String code = "" + unicode.charAt(j) + unicode.charAt(i);
						if ( code.equals("22") )	 ch = '"';
						if ( code.equals("27") )	 ch = '\'';
						if ( !code.equals("5c") )	 escaped = ch;
						break;
					}
					// The 'u' marker itself is not part of the hex code
					if ( ch != 'u')
						hex += ch;
					j++;
				}
				if ( hex.length() == 4 && hex.matches("[0-9A-Fa-f]{4}") ){
					ch = (char) Integer.parseInt(hex, 16);
					i += 5;
				}
				else
					ch = escaped;
			}
			else
				ch = unicode.charAt(i);
			cadena += ch; 
		}
		
		return cadena;
	}
}
