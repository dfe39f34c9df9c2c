/*
 * Stand-in for JNative (org.xvolks.jnative), the library that calls functions of Windows DLLs and
 * native libraries. It is not served by any registry and DLLs cannot be called here: only the
 * members the project calls are present, the operating system checks are real, and every native
 * call throws NativeException.
 */
package org.xvolks.jnative;

import org.xvolks.jnative.exceptions.NativeException;

/** One function of a native library. */
public class JNative {

	private final String library;
	private final String function;

	public JNative(String library, String function) throws NativeException {
		this.library = library;
		this.function = function;
	}

	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}

	public static boolean isLinux() {
		return System.getProperty("os.name").toLowerCase().startsWith("linux");
	}

	/** Thrown by every call that would need the native library. */
	public static NativeException unavailable(String what) {
		return new NativeException(what + ": native calls are not available (JNative stand-in)");
	}

	public void setRetVal(Type type) throws IllegalAccessException {
	}

	public void setParameter(int pos, Type type, String value) throws NativeException, IllegalAccessException {
	}

	public void setParameter(int pos, String value) throws NativeException, IllegalAccessException {
	}

	public void setParameter(int pos, int value) throws NativeException, IllegalAccessException {
	}

	public void invoke() throws NativeException, IllegalAccessException {
		throw unavailable(library + "!" + function);
	}

	public String getRetVal() throws IllegalAccessException {
		return null;
	}

	public int getRetValAsInt() throws IllegalAccessException {
		return 0;
	}

	public void dispose() throws NativeException, IllegalAccessException {
	}
}
