/*
 * Resolves message keys through a shared resource bundle and returns the key itself whenever
 * lookup fails, including while messages is still null.
 */
package localization;

import java.util.Locale;
import java.util.ResourceBundle;

public class SynchronizationLocalization {

  public static String getString(String key) {
    String ret = "";
    try {
      ret = messages.getString(key);
    } catch (Exception e) {
      ret = key;
    }
    return ret;
  }

  public static boolean existString(String key) {
    try {
      messages.getString(key);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Replaces placeholders pairwise up to the shorter array, so variables {"%n"} with values
   * {"5","x"} performs one replacement.
   */
  public static String getString(String key, String[] variables, String[] values) {
    String ret = "";
    try {
      ret = messages.getString(key);
      int varLength = variables.length;
      if (values.length < varLength) {
        varLength = values.length;
      }
      for (int i = 0; i < varLength; i++) {
        ret = ret.replace(variables[i], values[i]);
      }
    } catch (Exception e) {
      ret = key;
    }
    return ret;
  }

  /**
   * Without a bundle, this falls back to Slovak.
   */
  public static Locale getLocale() {
    if (messages == null) {
      return new Locale("sk");
    } else {
      return messages.getLocale();
    }
  }

  /**
   * Must be assigned before any lookup can succeed.
   */
  public static ResourceBundle messages;
}
