/*
 * Stand-in for a Uniwell scale on a serial line (the POS's scale.serial.uniwell driver). Like the
 * CAS stand-in it answers ENQ with ACK; DC1 gets the frame STX 'i' grams XOR ETX, and once the
 * host has sent that frame back followed by ETX, the scale confirms it with CR. From the command
 * line: java sk.tallemex.stub.scale.UniwellScale PORT main.Class [args...], weights (kg) on
 * standard input.
 */
package sk.tallemex.stub.scale;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;

public class UniwellScale extends CasScale {

	private static final int STX = 0x02, ETX = 0x03, CR = 0x0D;

	public UniwellScale(File dir, String portName) throws IOException, InterruptedException {
		super(dir, portName);
	}

	@Override
	protected void answerWeight() throws IOException {
		String grams = new BigDecimal(weight).movePointRight(3).setScale(0).toPlainString();
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write('i');
		frame.write(grams.getBytes("US-ASCII"));
		byte xor = 0;
		for (byte c : frame.toByteArray()) {
			xor ^= c;
		}
		out.write(STX);
		out.write(frame.toByteArray());
		out.write(xor);
		out.write(ETX);
		out.flush();
		// the host repeats the frame (STX through ETX) and adds an ETX
		for (int i = 0; i < frame.size() + 4; i++) {
			if (in.read() < 0) {
				return;
			}
		}
		out.write(CR);
		out.flush();
	}

	public static void main(String[] args) throws Exception {
		run(new UniwellScale(Files.createTempDirectory("scale").toFile(), args[0]), args);
	}
}
