/*
 * Stand-in for JNative (org.xvolks.jnative), the library that calls functions of Windows DLLs and
 * native libraries. It is not served by any registry and DLLs cannot be called here: only the
 * members the project calls are present, the operating system checks are real, and every native
 * call throws NativeException.
 */
package org.xvolks.jnative.misc.basicStructures;

/** 64-bit Windows value. */
public class INT64 {

	public INT64(long value) {
	}
}
