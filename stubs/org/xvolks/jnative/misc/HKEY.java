/*
 * Stand-in for JNative (org.xvolks.jnative), the library that calls functions of Windows DLLs and
 * native libraries. It is not served by any registry and DLLs cannot be called here: only the
 * members the project calls are present, the operating system checks are real, and every native
 * call throws NativeException.
 */
package org.xvolks.jnative.misc;

/** Handle of a registry key. */
public class HKEY {
	public static final HKEY HKEY_CLASSES_ROOT = new HKEY();
	public static final HKEY HKEY_CURRENT_CONFIG = new HKEY();
	public static final HKEY HKEY_CURRENT_USER = new HKEY();
	public static final HKEY HKEY_DYN_DATA = new HKEY();
	public static final HKEY HKEY_LOCAL_MACHINE = new HKEY();
	public static final HKEY HKEY_PERFORMANCE_DATA = new HKEY();
	public static final HKEY HKEY_PERFORMANCE_NLSTEXT = new HKEY();
	public static final HKEY HKEY_PERFORMANCE_TEXT = new HKEY();
	public static final HKEY HKEY_USERS = new HKEY();
}
