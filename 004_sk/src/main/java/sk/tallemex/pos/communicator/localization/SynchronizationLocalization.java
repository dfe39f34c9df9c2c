/*
 * Looks up texts in one shared static resource bundle, which must be assigned before use; when a
 * lookup fails for any reason, including an unset bundle or a missing key, the key itself is
 * returned.
 */
package sk.tallemex.pos.communicator.localization;

import java.util.Locale;
import java.util.ResourceBundle;

public class SynchronizationLocalization {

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

	public static String getString(String key, String[] variables,
			String[] values) {
		try {
			String text = messages.getString(key);
			// Only as many pairs as the shorter array holds are replaced: with variables
			// {"%a","%b"} and values {"7"}, only %a becomes 7.
			int length = variables.length;
			if (values.length < length)
				length = values.length;
			for (int index = 0; index < length; index++)
				text = text.replace(variables[index], values[index]);
			return text;
		} catch (Exception e) {
			return key;
		}
	}

	public static Locale getLocale() {
		if (messages == null)
			return new Locale("sk");
		return messages.getLocale();
	}

}
