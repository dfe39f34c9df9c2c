/*
 * Stand-in for a VeriFone payment terminal on the ECR2 protocol (the POS's
 * paymentterminal.verifone.ecr2 driver). The POS's ENQ gets ACK; the sale STX
 * "TRANS\1\amount\cashback\symbol\version" ETX LRC gets ACK. The terminal then offers its answer
 * with ENQ and, after the POS's ACK, sends STX and the 17 fields header\card\aid\type\application\
 * expiry\terminal\response\pin\message\authorization\sequence\line1\line2\line3\symbol\time ETX LRC
 * (response "1" approved, "0" declined), and ends with EOT once the POS acknowledges it.
 * See CardTerminal for the command line.
 */
package sk.tallemex.stub.paymentterminal;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Ecr2Terminal extends CardTerminal {

	private int sequence;

	public Ecr2Terminal(File dir, String portName) throws IOException, InterruptedException {
		super(dir, portName);
	}

	@Override
	protected void serve() throws IOException {
		while (true) {
			int b = read();
			if (b == ENQ) {
				write(ACK);
				continue;
			}
			if (b != STX) {
				continue;
			}
			byte[] block = readBlock(ETX);
			if (block == null) {
				write(NAK);
				continue;
			}
			write(ACK);
			String[] request = new String(block, "US-ASCII").split("\\\\", -1);
			if (!request[0].equals("TRANS")) {
				continue;
			}
			sale(request[2]);
			String symbol = request.length > 4 ? request[4] : "";
			String time = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
			String answer = "TRANS\\" + CARD + "\\A0000000031010\\" + CARD_TYPE + "\\" + CARD_TYPE + "\\" + EXPIRY + "\\" + TERMINAL_ID + "\\"
					+ (approve ? "1" : "0") + "\\0\\" + (approve ? "APPROVED" : "DECLINED") + "\\" + (approve ? nextAuthorization() : "") + "\\"
					+ (++sequence) + "\\\\\\\\" + symbol + "\\" + time;
			write(ENQ);
			while (read() != ACK) {
			}
			do {
				writeBlock(answer);
			} while (read() == NAK);
			write(EOT);
		}
	}

	public static void main(String[] args) throws Exception {
		run(new Ecr2Terminal(Files.createTempDirectory("terminal").toFile(), args[0]), args);
	}
}
