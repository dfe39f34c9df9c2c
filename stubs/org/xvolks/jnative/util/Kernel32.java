/*
 * Stand-in for JNative (org.xvolks.jnative), the library that calls functions of Windows DLLs and
 * native libraries. It is not served by any registry and DLLs cannot be called here: only the
 * members the project calls are present, the operating system checks are real, and every native
 * call throws NativeException.
 */
package org.xvolks.jnative.util;

import org.xvolks.jnative.JNative;
import org.xvolks.jnative.exceptions.NativeException;
import org.xvolks.jnative.misc.basicStructures.DWORD;
import org.xvolks.jnative.misc.basicStructures.HANDLE;
import org.xvolks.jnative.misc.basicStructures.INT64;
import org.xvolks.jnative.pointers.Pointer;

/** Functions of Kernel32.dll. */
public class Kernel32 {

	public enum MoveMode {
		FILE_BEGIN
	}

	public static HANDLE CreateFile(String fileName, int desiredAccess, int shareMode, Object securityAttributes,
			int creationDisposition, int flagsAndAttributes, int templateFile) throws NativeException, IllegalAccessException {
		throw JNative.unavailable("Kernel32.dll!CreateFile");
	}

	public static boolean DeviceIoControl(HANDLE device, DWORD ioControlCode, Pointer inBuffer, DWORD inBufferSize,
			Pointer outBuffer, DWORD outBufferSize, Pointer bytesReturned, Pointer overlapped) throws NativeException, IllegalAccessException {
		throw JNative.unavailable("Kernel32.dll!DeviceIoControl");
	}

	public static boolean SetFilePointerEx(HANDLE file, INT64 distanceToMove, INT64 newFilePointer, MoveMode moveMethod)
			throws NativeException, IllegalAccessException {
		throw JNative.unavailable("Kernel32.dll!SetFilePointerEx");
	}

	public static boolean ReadFile(HANDLE file, Pointer buffer, int numberOfBytesToRead, DWORD numberOfBytesRead,
			Object overlapped) throws NativeException, IllegalAccessException {
		throw JNative.unavailable("Kernel32.dll!ReadFile");
	}

	public static boolean CloseHandle(HANDLE handle) throws NativeException, IllegalAccessException {
		throw JNative.unavailable("Kernel32.dll!CloseHandle");
	}
}
