/*
 * Reads, writes and deletes Windows registry values through the JNative Advapi32 bindings,
 * addressed by the root-key and value-type codes defined here. Each method maps its integer code
 * to the matching JNative constant, opens the subkey, acts on it and closes the handle in a
 * finally block. Unknown codes and native errors come back as null or false instead of exceptions.
 */
package sk.tallemex.utils;

import org.xvolks.jnative.exceptions.NativeException;
import org.xvolks.jnative.misc.HKEY;
import org.xvolks.jnative.misc.REGSAM;
import org.xvolks.jnative.misc.registry.REGTYPE;
import org.xvolks.jnative.misc.registry.RegData;
import org.xvolks.jnative.util.Advapi32;

public class Registry {

	// PARAMETER
	public static final int REG_BINARY = 1;
	public static final int REG_DWORD = 2;
	public static final int REG_EXPAND_SZ = 3;
	public static final int REG_MULTI_SZ = 4;
	public static final int REG_NONE = 5;
	/**
	 * Type codes 1 to 6 are local numbers that setValue maps to REGTYPE; they are not handed to
	 * the registry directly.
	 */
	public static final int REG_SZ = 6;

	// KEY
	public static final int HKEY_CLASSES_ROOT = 1;
	public static final int HKEY_CURRENT_CONFIG = 2;
	public static final int HKEY_CURRENT_USER = 3;
	public static final int HKEY_DYN_DATA = 4;
	public static final int HKEY_LOCAL_MACHINE = 5;
	public static final int HKEY_PERFORMANCE_DATA = 6;
	public static final int HKEY_PERFORMANCE_NLSTEXT = 7;
	public static final int HKEY_PERFORMANCE_TEXT = 8;
	/**
	 * Root codes 1 to 9; getValue and setValue switch on them, and removeValue uses code minus one
	 * as an array index, so this order has to stay in step with both.
	 */
	public static final int HKEY_USERS = 9;

	/**
	 * Zisti vo windows registry hodnotu. Ak nenajde, vrati null.
	 * 
	 * @param key
	 * @param parameter
	 * @param subKey
	 * @return nastavenie ako String
	 */
	public static String getValue(int key, String subKey, String parameter) {

		HKEY k = null;

		// Case literals must match the HKEY_ constants above; any code outside 1 to 9 returns
		// null.
		switch (key) {
		case 1:
			k = HKEY.HKEY_CLASSES_ROOT;
			break;
		case 2:
			k = HKEY.HKEY_CURRENT_CONFIG;
			break;
		case 3:
			k = HKEY.HKEY_CURRENT_USER;
			break;
		case 4:
			k = HKEY.HKEY_DYN_DATA;
			break;
		case 5:
			k = HKEY.HKEY_LOCAL_MACHINE;
			break;
		case 6:
			k = HKEY.HKEY_PERFORMANCE_DATA;
			break;
		case 7:
			k = HKEY.HKEY_PERFORMANCE_NLSTEXT;
			break;
		case 8:
			k = HKEY.HKEY_PERFORMANCE_TEXT;
			break;
		case 9:
			k = HKEY.HKEY_USERS;
			break;
		default:
			return null;
		}

		try {

			// Opened with read access only; a null handle means the subkey could not be opened.
			HKEY hKey = Advapi32.RegOpenKeyEx(k, subKey, REGSAM.KEY_READ);

			if (hKey == null) {
				return null;
			}

			try {
				RegData rd = Advapi32.RegQueryValueEx(hKey, parameter, null);

				// A missing value or value without data yields null, the same as a missing subkey.
				if (rd == null || rd.getLpData() == null) {
					return null;
				}

				return rd.getLpData().getAsString();
			} finally {
				// Runs on every way out of the inner try, including the returns, so the handle is
				// always closed once opened.
				Advapi32.closeKey(hKey);
			}

		} catch (NativeException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Reached only after a native or access exception was printed.
		return null;
	}

	/**
	 * Writes value with the given type code, creating the subkey when it cannot be opened; returns
	 * true only when RegSetValueEx reports success, and false for unknown codes, a missing handle
	 * or any exception.
	 */
	public static boolean setValue(int key, String subKey, String parameter, String value, int regType) {

		HKEY k = null;

		switch (key) {
		case 1:
			k = HKEY.HKEY_CLASSES_ROOT;
			break;
		case 2:
			k = HKEY.HKEY_CURRENT_CONFIG;
			break;
		case 3:
			k = HKEY.HKEY_CURRENT_USER;
			break;
		case 4:
			k = HKEY.HKEY_DYN_DATA;
			break;
		case 5:
			k = HKEY.HKEY_LOCAL_MACHINE;
			break;
		case 6:
			k = HKEY.HKEY_PERFORMANCE_DATA;
			break;
		case 7:
			k = HKEY.HKEY_PERFORMANCE_NLSTEXT;
			break;
		case 8:
			k = HKEY.HKEY_PERFORMANCE_TEXT;
			break;
		case 9:
			k = HKEY.HKEY_USERS;
			break;
		default:
			return false;
		}

		REGTYPE rType = null;

		// Each type code maps to one REGTYPE; any other code returns false before the registry is
		// touched.
		switch (regType) {
		case 1:
			rType = REGTYPE.REG_BINARY;
			break;
		case 2:
			rType = REGTYPE.REG_DWORD;
			break;
		case 3:
			rType = REGTYPE.REG_EXPAND_SZ;
			break;
		case 4:
			rType = REGTYPE.REG_MULTI_SZ;
			break;
		case 5:
			rType = REGTYPE.REG_NONE;
			break;
		case 6:
			rType = REGTYPE.REG_SZ;
			break;
		default:
			return false;
		}

		try {

			HKEY hKey = Advapi32.RegOpenKeyEx(k, subKey, REGSAM.KEY_ALL_ACCESS);

			if (hKey == null) {
				// Creating the subkey covers the case where it does not exist yet; both paths ask
				// for full access so the handle allows the write.
				hKey = Advapi32.RegCreateKeyEx(k, subKey, REGSAM.KEY_ALL_ACCESS);
			}

			if (hKey == null) {
				return false;
			}

			try {
				if (Advapi32.RegSetValueEx(hKey, parameter, value, rType)) {
					return true;
				} else {
					return false;
				}
			} finally {
				Advapi32.closeKey(hKey);
			}

		} catch (NativeException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;

	}

	/**
	 * Zmaze hodnotu z windows registry.
	 * 
	 * @param key
	 * @param subKey
	 * @param parameter
	 * @return ci bola hodnota zmazana
	 */
	public static boolean removeValue(int key, String subKey, String parameter) {

		// Array order matches codes 1 to 9, so code k maps to keys[k - 1]; HKEY_LOCAL_MACHINE (5)
		// is keys[4].
		HKEY[] keys = { HKEY.HKEY_CLASSES_ROOT, HKEY.HKEY_CURRENT_CONFIG, HKEY.HKEY_CURRENT_USER, HKEY.HKEY_DYN_DATA,
				HKEY.HKEY_LOCAL_MACHINE, HKEY.HKEY_PERFORMANCE_DATA, HKEY.HKEY_PERFORMANCE_NLSTEXT,
				HKEY.HKEY_PERFORMANCE_TEXT, HKEY.HKEY_USERS };

		// Bounds check before indexing turns an invalid code into false instead of an exception.
		if (key < 1 || key > keys.length) {
			return false;
		}

		try {

			HKEY hKey = Advapi32.RegOpenKeyEx(keys[key - 1], subKey, REGSAM.KEY_ALL_ACCESS);

			if (hKey == null) {
				return false;
			}

			try {
				// The result of RegDeleteValue is returned as is; the finally block still closes
				// the handle afterwards.
				return Advapi32.RegDeleteValue(hKey, parameter);
			} finally {
				Advapi32.closeKey(hKey);
			}

		} catch (NativeException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return false;
	}

}
