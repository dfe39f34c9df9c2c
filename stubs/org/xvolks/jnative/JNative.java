/*
 * Stand-in for JNative (org.xvolks.jnative), the library that calls functions of Windows DLLs and
 * native libraries. It is not served by any registry and DLLs cannot be called here: only the
 * members the project calls are present, the operating system checks are real, and every native
 * call throws NativeException, unless a stand-in of the library stands in package
 * sk.tallemex.stub.nativelib under the library's file name without extension (CashDrawer.so ->
 * CashDrawer), with the function as a static method taking the int parameters.
 */
package org.xvolks.jnative;

import org.xvolks.jnative.exceptions.NativeException;

/** One function of a native library. */
public class JNative {

	private final String library;
	private final String function;
	private final java.util.TreeMap<Integer, Integer> intParameters = new java.util.TreeMap<Integer, Integer>();
	private int retVal;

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
		intParameters.put(pos, value);
	}

	public void invoke() throws NativeException, IllegalAccessException {
		String name = new java.io.File(library).getName().replaceFirst("\\.[^.]*$", "");
		Class<?>[] types = new Class<?>[intParameters.size()];
		java.util.Arrays.fill(types, int.class);
		try {
			java.lang.reflect.Method m = Class.forName("sk.tallemex.stub.nativelib." + name).getMethod(function, types);
			retVal = (Integer) m.invoke(null, intParameters.values().toArray());
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			throw unavailable(library + "!" + function);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new NativeException(library + "!" + function + ": " + e.getCause());
		}
	}

	public String getRetVal() throws IllegalAccessException {
		return null;
	}

	public int getRetValAsInt() throws IllegalAccessException {
		return retVal;
	}

	public void dispose() throws NativeException, IllegalAccessException {
	}
}
