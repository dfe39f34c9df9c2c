/*
 * Stand-in for an AXA PRO payment terminal (the POS's paymentterminal.axa.pro driver). Frames are
 * SOH number length(4 digits) ... ETB and an XOR check byte over SOH through ETB. A sale
 * SOH "0" length "00" "999" FS "B" amount FS symbol ETB XOR is acknowledged with ACK when the card
 * is approved, and the answer SOH "0" length "A" terminal FS "F" authorization FS "q;" card "="
 * expiry ETB XOR follows, until the POS's ACK. A declined card is refused: NAK and the reason
 * byte '5', each time the POS repeats the sale. See CardTerminal for the command line.
 */
package sk.tallemex.stub.paymentterminal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class AxaProTerminal extends CardTerminal {

	public AxaProTerminal(File dir, String portName) throws IOException, InterruptedException {
		super(dir, portName);
	}

	@Override
	protected void serve() throws IOException {
		while (true) {
			if (read() != SOH) {
				continue;
			}
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			frame.write(SOH);
			int b;
			while ((b = read()) != ETB) {
				frame.write(b);
			}
			frame.write(ETB);
			if ((byte) read() != xor(frame.toByteArray())) {
				write(NAK);
				write('1');
				continue;
			}
			// SOH, number, 4 length digits, "00", "999", then the data
			String data = new String(frame.toByteArray(), 11, frame.size() - 12, "US-ASCII");
			String[] fields = data.split(String.valueOf((char) FS));
			String amount = fields.length > 1 && fields[1].startsWith("B") ? fields[1].substring(1) : "";
			sale(amount);
			if (!approve) {
				write(NAK);
				write('5');
				continue;
			}
			write(ACK);
			String answer = "A" + TERMINAL_ID + (char) FS + "F" + nextAuthorization() + (char) FS + "q;" + CARD + "=" + EXPIRY;
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			reply.write(SOH);
			reply.write('0');
			reply.write(String.format("%04d", answer.length()).getBytes("US-ASCII"));
			reply.write(answer.getBytes("US-ASCII"));
			reply.write(ETB);
			reply.write(xor(reply.toByteArray()));
			do {
				out.write(reply.toByteArray());
				out.flush();
			} while (read() == NAK);
		}
	}

	public static void main(String[] args) throws Exception {
		run(new AxaProTerminal(Files.createTempDirectory("terminal").toFile(), args[0]), args);
	}
}
