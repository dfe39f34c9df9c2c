/*
 * Stand-in for JNative (org.xvolks.jnative), the library that calls functions of Windows DLLs and
 * native libraries. It is not served by any registry and DLLs cannot be called here: only the
 * members the project calls are present, the operating system checks are real, and every native
 * call throws NativeException.
 */
package org.xvolks.jnative.util;

import org.xvolks.jnative.JNative;
import org.xvolks.jnative.exceptions.NativeException;
import org.xvolks.jnative.misc.HKEY;
import org.xvolks.jnative.misc.REGSAM;
import org.xvolks.jnative.misc.registry.REGTYPE;
import org.xvolks.jnative.misc.registry.RegData;

/** Registry functions of Advapi32.dll. */
public class Advapi32 {

	public static HKEY RegOpenKeyEx(HKEY key, String subKey, REGSAM access) throws NativeException, IllegalAccessException {
		throw JNative.unavailable("Advapi32.dll!RegOpenKeyEx");
	}

	public static HKEY RegCreateKeyEx(HKEY key, String subKey, REGSAM access) throws NativeException, IllegalAccessException {
		throw JNative.unavailable("Advapi32.dll!RegCreateKeyEx");
	}

	public static RegData RegQueryValueEx(HKEY key, String valueName, Object type) throws NativeException, IllegalAccessException {
		throw JNative.unavailable("Advapi32.dll!RegQueryValueEx");
	}

	public static boolean RegSetValueEx(HKEY key, String valueName, String value, REGTYPE type) throws NativeException, IllegalAccessException {
		throw JNative.unavailable("Advapi32.dll!RegSetValueEx");
	}

	public static boolean RegDeleteValue(HKEY key, String valueName) throws NativeException, IllegalAccessException {
		throw JNative.unavailable("Advapi32.dll!RegDeleteValue");
	}

	public static void closeKey(HKEY key) throws NativeException, IllegalAccessException {
		throw JNative.unavailable("Advapi32.dll!RegCloseKey");
	}
}
