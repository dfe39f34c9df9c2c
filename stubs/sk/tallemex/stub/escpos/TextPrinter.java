/*
 * Stand-in for a serial ESC/POS text printer (the printer the sw.* software FM drivers print on).
 * It sits on the device end of a serial line, keeps the printed text as a tape, answers the
 * real-time status request DLE EOT n with a status byte ("online, cover closed, paper present"),
 * and takes drawer pulses (ESC p m t1 t2) and cuts (ESC i, ESC m), which end the line.
 * From the command line it runs in front of the program in the same JVM, on the port name the
 * sw setup dialog stores (COMn for its port n), and prints the tape as it goes:
 * java sk.tallemex.stub.escpos.TextPrinter PORT main.Class [args...]
 */
package sk.tallemex.stub.escpos;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

import sk.tallemex.stub.pty.PtyPair;

public class TextPrinter implements Runnable, AutoCloseable {

	private static final int DLE = 0x10, EOT = 0x04, ESC = 0x1B;

	/** Status byte for every DLE EOT request: fixed bits 1 and 4 set, no error bits. */
	private static final int STATUS_OK = 0x12;

	private final InputStream in;
	private final OutputStream out;
	private final Charset charset;
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();
	private final StringBuilder tape = new StringBuilder();
	private final Thread thread;
	private PrintStream copy;

	public TextPrinter(String port, String charsetName) throws IOException {
		in = new FileInputStream(port);
		out = new FileOutputStream(port);
		charset = Charset.forName(charsetName);
		thread = new Thread(this, "TextPrinter " + port);
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		try {
			int b;
			while ((b = in.read()) >= 0) {
				if (b == DLE) {
					if (in.read() == EOT) {
						in.read();
						out.write(STATUS_OK);
						out.flush();
					}
				} else if (b == ESC) {
					int command = in.read();
					if (command == 'p') {
						in.read();
						in.read();
						in.read();
					} else if (command == 'i' || command == 'm') {
						synchronized (this) {
							endLine();
						}
					}
				} else if (b == '\n') {
					synchronized (this) {
						endLine();
					}
				} else if (b >= 0x20) {
					line.write(b);
				}
			}
		} catch (IOException e) {
			// the line was closed
		}
	}

	private void endLine() {
		String text = new String(line.toByteArray(), charset);
		tape.append(text).append('\n');
		line.reset();
		if (copy != null) {
			copy.println(text);
		}
	}

	/** The text printed so far, one line a line. */
	public synchronized String getTape() {
		return tape.toString();
	}

	@Override
	public void close() throws IOException {
		in.close();
		out.close();
	}

	public static void main(String[] args) throws Exception {
		PtyPair pty = new PtyPair(Files.createTempDirectory("printer").toFile(), args[0]);
		pty.registerAs(args[0]);
		Runtime.getRuntime().addShutdownHook(new Thread(pty::close));
		TextPrinter printer = new TextPrinter(pty.getDevicePort(), "Cp852");
		printer.copy = System.out;
		PtyPair.runProgram(args, 1, null);
	}
}
