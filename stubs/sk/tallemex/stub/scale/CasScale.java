/*
 * Stand-in for a CAS scale on a serial line (the POS's scale.serial.cas driver). It sits on the
 * device end of a pty pair registered with gnu.io under the setup's port name, answers ENQ with
 * ACK and DC1 with the weight frame SOH STX 'S' (stable) SP weight "kg" XOR ETX, then EOT. From
 * the command line it runs in front of the program in the same JVM, and each line typed on
 * standard input puts that weight (kg) on it:
 * java sk.tallemex.stub.scale.CasScale PORT main.Class [args...]
 */
package sk.tallemex.stub.scale;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import sk.tallemex.stub.pty.PtyPair;

public class CasScale implements Runnable, AutoCloseable {

	private static final int SOH = 0x01, STX = 0x02, ETX = 0x03, EOT = 0x04, ENQ = 0x05, ACK = 0x06, DC1 = 0x11;

	protected final PtyPair pty;
	protected final InputStream in;
	protected final OutputStream out;
	protected volatile String weight = "0.000";

	public CasScale(File dir, String portName) throws IOException, InterruptedException {
		pty = new PtyPair(dir, portName);
		pty.registerAs(portName);
		in = new FileInputStream(pty.getDevicePort());
		out = new FileOutputStream(pty.getDevicePort());
		Thread thread = new Thread(this, getClass().getSimpleName() + " " + portName);
		thread.setDaemon(true);
		thread.start();
	}

	/** Puts a load of kg (such as "0.750") on the pan. */
	public void setWeight(String kg) {
		weight = kg;
	}

	@Override
	public void run() {
		try {
			int b;
			while ((b = in.read()) >= 0) {
				if (b == ENQ) {
					out.write(ACK);
					out.flush();
				} else if (b == DC1) {
					answerWeight();
				}
			}
		} catch (IOException e) {
			// the line was closed
		}
	}

	protected void answerWeight() throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		text.write('S');
		text.write(' ');
		text.write(weight.getBytes("US-ASCII"));
		text.write("kg".getBytes("US-ASCII"));
		byte xor = 0;
		for (byte c : text.toByteArray()) {
			xor ^= c;
		}
		out.write(SOH);
		out.write(STX);
		out.write(text.toByteArray());
		out.write(xor);
		out.write(ETX);
		out.write(EOT);
		out.flush();
	}

	@Override
	public void close() throws IOException {
		in.close();
		out.close();
		pty.close();
	}

	/** Reads weights from standard input in the background, then runs the program. */
	protected static void run(CasScale scale, String[] args) throws Exception {
		PtyPair.runProgram(args, 1, scale::setWeight);
	}

	public static void main(String[] args) throws Exception {
		run(new CasScale(Files.createTempDirectory("scale").toFile(), args[0]), args);
	}
}
