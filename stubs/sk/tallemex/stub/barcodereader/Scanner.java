/*
 * Stand-in for a serial barcode scanner (the POS's barcodereader.serial reader). It sits on the
 * device end of a pty pair whose host end gnu.io knows under the port name the reader's setup
 * stores, and sends each scanned code as a line ended by CR LF. From the command line it runs in
 * front of the program in the same JVM and scans the codes typed on standard input:
 * java sk.tallemex.stub.barcodereader.Scanner PORT main.Class [args...]
 */
package sk.tallemex.stub.barcodereader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import sk.tallemex.stub.pty.PtyPair;

public class Scanner implements AutoCloseable {

	private final PtyPair pty;
	private final OutputStream out;

	public Scanner(File dir, String portName) throws IOException, InterruptedException {
		pty = new PtyPair(dir, portName);
		pty.registerAs(portName);
		out = new FileOutputStream(pty.getDevicePort());
	}

	/** Sends code as one line, as a scanner does when its trigger reads a label. */
	public void scan(String code) throws IOException {
		send(frame(code));
	}

	protected synchronized void send(String data) throws IOException {
		out.write(data.getBytes("US-ASCII"));
		out.flush();
	}

	/** What the device sends for a code read. */
	protected String frame(String code) {
		return code + "\r\n";
	}

	@Override
	public void close() throws IOException {
		out.close();
		pty.close();
	}

	public static void main(String[] args) throws Exception {
		Scanner scanner = new Scanner(Files.createTempDirectory("scanner").toFile(), args[0]);
		PtyPair.runProgram(args, 1, scanner::scan);
	}
}
