/*
 * Base of the payment terminal stand-ins (the POS's paymentterminal drivers verifone,
 * verifone.ecr2 and axa.pro). A terminal sits on the device end of a pty pair registered with
 * gnu.io under the setup's port name, reads the sale the POS sends, and approves or declines it as
 * the card put in says. It keeps the amounts it was asked for. From the command line a terminal
 * runs in front of the program in the same JVM; typing "decline" or "approve" on standard input
 * sets how the next cards go: java sk.tallemex.stub.paymentterminal.<Terminal> PORT main.Class
 */
package sk.tallemex.stub.paymentterminal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import sk.tallemex.stub.pty.PtyPair;

public abstract class CardTerminal implements Runnable, AutoCloseable {

	protected static final int SOH = 0x01, STX = 0x02, ETX = 0x03, EOT = 0x04, ENQ = 0x05, ACK = 0x06, NAK = 0x15, ETB = 0x17, FS = 0x1C;

	/** The card the stand-in reads: number, expiry YYMM, type. */
	protected static final String CARD = "4111000000001111", EXPIRY = "2812", CARD_TYPE = "VISA", TERMINAL_ID = "80000001";

	private final PtyPair pty;
	protected final InputStream in;
	protected final OutputStream out;
	protected volatile boolean approve = true;
	private final List<String> amounts = new ArrayList<String>();
	private int authorization = 100000;

	protected CardTerminal(File dir, String portName) throws IOException, InterruptedException {
		pty = new PtyPair(dir, portName);
		pty.registerAs(portName);
		in = new FileInputStream(pty.getDevicePort());
		out = new FileOutputStream(pty.getDevicePort());
		Thread thread = new Thread(this, getClass().getSimpleName() + " " + portName);
		thread.setDaemon(true);
		thread.start();
	}

	/** Whether the next cards are approved (true) or declined by the bank (false). */
	public void setApprove(boolean approve) {
		this.approve = approve;
	}

	/** The amounts of the sales asked for so far, as the POS sent them. */
	public synchronized List<String> getAmounts() {
		return new ArrayList<String>(amounts);
	}

	/** Takes a sale: the customer puts the card in, which takes a moment. */
	protected void sale(String amount) {
		synchronized (this) {
			amounts.add(amount);
		}
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	protected synchronized String nextAuthorization() {
		return Integer.toString(++authorization);
	}

	@Override
	public void run() {
		try {
			serve();
		} catch (IOException e) {
			// the line was closed
		}
	}

	/** Answers the POS until the line closes. */
	protected abstract void serve() throws IOException;

	protected int read() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new IOException("line closed");
		}
		return b;
	}

	/** Reads up to and without end, and the XOR check byte after it; null when it does not match (xor of the bytes and end). */
	protected byte[] readBlock(int end) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int b;
		byte xor = 0;
		while ((b = read()) != end) {
			data.write(b);
			xor ^= b;
		}
		xor ^= end;
		return (byte) read() == xor ? data.toByteArray() : null;
	}

	protected static byte xor(byte[] bytes) {
		byte x = 0;
		for (byte b : bytes) {
			x ^= b;
		}
		return x;
	}

	/** Writes STX data ETX LRC, the LRC being the XOR of data and ETX. */
	protected void writeBlock(String data) throws IOException {
		byte[] bytes = data.getBytes("US-ASCII");
		byte lrc = ETX;
		for (byte b : bytes) {
			lrc ^= b;
		}
		out.write(STX);
		out.write(bytes);
		out.write(ETX);
		out.write(lrc);
		out.flush();
	}

	protected void write(int b) throws IOException {
		out.write(b);
		out.flush();
	}

	@Override
	public void close() throws IOException {
		in.close();
		out.close();
		pty.close();
	}

	protected static void run(final CardTerminal terminal, String[] args) throws Exception {
		PtyPair.runProgram(args, 1, line -> terminal.setApprove(!line.equalsIgnoreCase("decline")));
	}
}
