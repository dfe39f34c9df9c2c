package sk.tallemex.utils;

/**
 * Pomocne funkcie pre XML
 */
public class XML {

	/**
	 * Text for an XML attribute or element: the markup characters are replaced by their entities,
	 * null gives an empty text.
	 */
	public static String normalize(String text) {
		if (text == null)
			return "";
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
