/*
 * Stand-in for a VeriFone payment terminal on its first ECR protocol (the POS's
 * paymentterminal.verifone driver). A sale comes as STX "S" amount-in-cents [FS "s" symbol]
 * FS version ETX LRC and is acknowledged with ACK; the answer STX conclusion FS fields ETX LRC
 * follows, '0' with terminal id (D), authorization (A), card type (B) and card=expiry (C) when
 * approved, '1' with the host's reason (T) when declined, and waits for the POS's ACK.
 * See CardTerminal for the command line.
 */
package sk.tallemex.stub.paymentterminal;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class VerifoneTerminal extends CardTerminal {

	public VerifoneTerminal(File dir, String portName) throws IOException, InterruptedException {
		super(dir, portName);
	}

	@Override
	protected void serve() throws IOException {
		while (true) {
			if (read() != STX) {
				continue;
			}
			byte[] block = readBlock(ETX);
			if (block == null) {
				write(NAK);
				continue;
			}
			write(ACK);
			String request = new String(block, "US-ASCII");
			if (!request.startsWith("S")) {
				continue;
			}
			sale(request.substring(1).split(String.valueOf((char) FS))[0]);
			String answer = approve
					? "0" + (char) FS + "D" + TERMINAL_ID + (char) FS + "A" + nextAuthorization() + (char) FS + "B" + CARD_TYPE + (char) FS + "C" + CARD + "=" + EXPIRY
					: "1" + (char) FS + "TDECLINED";
			do {
				writeBlock(answer);
			} while (read() == NAK);
		}
	}

	public static void main(String[] args) throws Exception {
		run(new VerifoneTerminal(Files.createTempDirectory("terminal").toFile(), args[0]), args);
	}
}
