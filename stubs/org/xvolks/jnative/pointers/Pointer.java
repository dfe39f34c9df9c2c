/*
 * Stand-in for JNative (org.xvolks.jnative), the library that calls functions of Windows DLLs and
 * native libraries. It is not served by any registry and DLLs cannot be called here: only the
 * members the project calls are present, the operating system checks are real, and every native
 * call throws NativeException.
 */
package org.xvolks.jnative.pointers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.xvolks.jnative.pointers.memory.MemoryBlock;

/** Pointer to a memory block; values in it are little-endian, as on Windows. */
public class Pointer {

	private MemoryBlock block;

	public Pointer(MemoryBlock block) {
		this.block = block;
	}

	public byte[] getMemory() {
		return block == null ? null : block.getMemory();
	}

	public int getSize() {
		return block == null ? 0 : block.getMemory().length;
	}

	public int getAsInt(int offset) {
		return ByteBuffer.wrap(getMemory()).order(ByteOrder.LITTLE_ENDIAN).getInt(offset);
	}

	public long getAsLong(int offset) {
		return ByteBuffer.wrap(getMemory()).order(ByteOrder.LITTLE_ENDIAN).getLong(offset);
	}

	public String getAsString() {
		byte[] m = getMemory();
		int end = 0;
		while (end < m.length && m[end] != 0)
			end++;
		return new String(m, 0, end);
	}
}
