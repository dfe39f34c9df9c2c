/*
 * Stand-in for a serial RFID card reader (the POS's rfidreader.serial reader). Like the barcode
 * scanner stand-in, it sends the code of each card held to it on the device end of a pty pair
 * registered with gnu.io under the setup's port name, framed as STX code CR LF ETX. From the command
 * line it runs in front of the program in the same JVM and presents the card codes typed on
 * standard input: java sk.tallemex.stub.rfidreader.CardReader PORT main.Class [args...]
 */
package sk.tallemex.stub.rfidreader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import sk.tallemex.stub.barcodereader.Scanner;
import sk.tallemex.stub.pty.PtyPair;

public class CardReader extends Scanner {

	public CardReader(File dir, String portName) throws IOException, InterruptedException {
		super(dir, portName);
	}

	/** Sends the code of a card held to the reader. */
	public void present(String card) throws IOException {
		scan(card);
	}

	@Override
	protected String frame(String card) {
		return "\u0002" + card + "\r\n\u0003";
	}

	public static void main(String[] args) throws Exception {
		CardReader reader = new CardReader(Files.createTempDirectory("reader").toFile(), args[0]);
		PtyPair.runProgram(args, 1, reader::present);
	}
}
