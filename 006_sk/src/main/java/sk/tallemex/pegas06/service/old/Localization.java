package sk.tallemex.pegas06.service.old;

import java.util.ResourceBundle;

/**
 * Texts of the fiscal module programs, from the bundle set by the program at start
 * (BowaPegas06).
 */
public class Localization {

	private static ResourceBundle messages;

	/**
	 * Any lookup failure, including a bundle not yet set, returns the key itself instead of
	 * throwing.
	 */
	public static String getString(String key) {
		try {
			return messages.getString(key);
		} catch (Exception e) {
			return key;
		}
	}

	public static void setBundle(ResourceBundle bundle) {
		messages = bundle;
	}

}
