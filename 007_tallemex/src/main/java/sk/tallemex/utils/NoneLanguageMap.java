/*
 * Replaces Slovak and Czech accented letters, plus a few other acute-accented ones, with their
 * plain ASCII base letters, leaving every other character unchanged.
 */
package sk.tallemex.utils;

import java.util.HashMap;
import java.util.Map;

public class NoneLanguageMap {

	/**
	 * One-character keys to base letters, upper- and lower-case forms listed separately; filled
	 * once in the static block and only read afterwards.
	 */
	private static Map<String, String> map = new HashMap<String, String>();

	static {
		map.put("ä","a");
		map.put("á","a");
		map.put("Á","A");
		map.put("Ä","A");
		map.put("č","c");
		map.put("ć","c");
		map.put("Č","C");
		map.put("Ć","C");
		map.put("ď","d");
		map.put("Ď","D");
		map.put("é","e");
		map.put("ě","e");
		map.put("É","E");
		map.put("Ě","E");
		map.put("í","i");
		map.put("Í","I");
		map.put("ĺ","l");
		map.put("ľ","l");
		map.put("Ĺ","L");
		map.put("Ľ","L");
		map.put("ň","n");
		map.put("ń","n");
		map.put("Ň","N");
		map.put("Ń","N");
		map.put("ó","o");
		map.put("ô","o");
		map.put("Ó","O");
		map.put("Ô","O");
		map.put("ŕ","r");
		map.put("ř","r");
		map.put("Ŕ","R");
		map.put("Ř","R");
		map.put("ś","s");
		map.put("š","s");
		map.put("Ś","S");
		map.put("Š","S");
		map.put("ť","t");
		map.put("Ť","T");
		map.put("ú","u");
		map.put("Ú","U");
		map.put("ý","y");
		map.put("Ý","Y");
		map.put("ž","z");
		map.put("ź","z");
		map.put("Ž","Z");
		map.put("Ź","Z");	
	}

	public static String convert(String s) {

		if (s == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < s.length(); i++) {

			// Lookup works one UTF-16 char at a time, so a character outside the map is copied as
			// is; for example "Žltý" becomes "Zlty".
			String c = s.substring(i, i + 1);
			if (map.containsKey(c)) {
				sb.append(map.get(c));
			} else {
				sb.append(c);
			}
		}
		
		return sb.toString();
	}

}
