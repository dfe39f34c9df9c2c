/*
 * Stand-in for a serial customer display of 2 rows by 20 columns (the POS's display.serial Dsp430
 * and Vfd220). It sits on the device end of a pty pair registered with gnu.io under the setup's
 * port name. Characters fill the screen from the top left, row after row, and wrap to the top;
 * FF (the Vfd220's clear) and the command EOT SOH "C1X" ETB (the Dsp430's clear) blank the screen
 * and home the cursor. From the command line it runs in front of the program in the same JVM and
 * prints the screen whenever it changes:
 * java sk.tallemex.stub.display.CustomerDisplay PORT main.Class [args...]
 */
package sk.tallemex.stub.display;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import sk.tallemex.stub.pty.PtyPair;

public class CustomerDisplay implements Runnable, AutoCloseable {

	private static final int ROWS = 2, COLS = 20;
	private static final int SOH = 0x01, EOT = 0x04, FF = 0x0C, ETB = 0x17;

	private final PtyPair pty;
	private final InputStream in;
	private final char[] screen = new char[ROWS * COLS];
	private int cursor;
	private boolean echo;

	public CustomerDisplay(File dir, String portName) throws IOException, InterruptedException {
		pty = new PtyPair(dir, portName);
		pty.registerAs(portName);
		in = new FileInputStream(pty.getDevicePort());
		clear();
		Thread thread = new Thread(this, "CustomerDisplay " + portName);
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		try {
			int b;
			while ((b = in.read()) >= 0) {
				if (b == FF) {
					clear();
				} else if (b == EOT && in.read() == SOH) {
					ByteArrayOutputStream command = new ByteArrayOutputStream();
					while ((b = in.read()) >= 0 && b != ETB) {
						command.write(b);
					}
					if (command.toString("US-ASCII").equals("C1X")) {
						clear();
					}
				} else if (b >= 0x20) {
					put((char) b);
				}
			}
		} catch (IOException e) {
			// the line was closed
		}
	}

	private synchronized void clear() {
		Arrays.fill(screen, ' ');
		cursor = 0;
		changed();
	}

	private synchronized void put(char c) {
		screen[cursor] = c;
		cursor = (cursor + 1) % screen.length;
		changed();
	}

	private void changed() {
		notifyAll();
		if (echo) {
			System.out.println("[" + getRow(0) + "]\n[" + getRow(1) + "]");
		}
	}

	/** The text of row (0 or 1) as it stands. */
	public synchronized String getRow(int row) {
		return new String(screen, row * COLS, COLS);
	}

	/** Waits up to millis for the screen to show text, and returns whether it does. */
	public synchronized boolean waitFor(String text, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!(getRow(0) + getRow(1)).contains(text) && System.currentTimeMillis() < end) {
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
		return (getRow(0) + getRow(1)).contains(text);
	}

	@Override
	public void close() throws IOException {
		in.close();
		pty.close();
	}

	public static void main(String[] args) throws Exception {
		CustomerDisplay display = new CustomerDisplay(Files.createTempDirectory("display").toFile(), args[0]);
		display.echo = true;
		PtyPair.runProgram(args, 1, null);
	}
}
