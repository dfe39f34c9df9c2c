/*
 * Looks up text in one static resource bundle that setBundle installs. If a lookup throws, for a
 * missing key or while no bundle is set, getString returns the key itself and existString returns
 * false. getLocale falls back to Slovak when no bundle is set.
 */
package localization;

import java.util.Locale;
import java.util.ResourceBundle;

public class Localization {

	public static ResourceBundle messages;

	public static String getString(String key) {
		try {
			return messages.getString(key);
		} catch (Exception e) {
			return key;
		}
	}

	public static boolean existString(String key) {
		try {
			messages.getString(key);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String getString(String key, String[] variables, String[] values) {
		try {
			String text = messages.getString(key);
			int length = variables.length;
			if (values.length < length) {
				length = values.length;
			}
			// Placeholders are replaced pairwise up to the shorter array: variables {"%a","%b"}
			// with values {"x"} replace only %a.
			for (int i = 0; i < length; i++) {
				text = text.replace(variables[i], values[i]);
			}
			return text;
		} catch (Exception e) {
			return key;
		}
	}

	public static java.util.Locale getLocale() {
		if (messages == null) {
			return new java.util.Locale("sk");
		} else {
			return messages.getLocale();
		}
	}

	public static void setBundle(ResourceBundle bundle) {
		messages = bundle;
	}

}
