/*
 * Runs Sleep.main with 2 while capturing standard output, and checks that it prints 2, 1 and 0,
 * one per line.
 */
package sk.tallemex.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class SleepTest {

	@Test
	void countsDownToZero() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			Sleep.main(new String[] { "2" });
		} finally {
			System.setOut(out);
		}
		// Carriage returns are removed so the check holds with either line separator.
		assertEquals("2\n1\n0\n", buffer.toString().replace("\r", ""));
	}
}
