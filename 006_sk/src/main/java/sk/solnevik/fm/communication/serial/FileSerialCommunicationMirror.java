/*
 * Records serial traffic to a log file that is created on first use. Each byte is printed as two
 * hex digits, while its character goes into a buffered line. That line is printed only when the
 * direction switches between read and write. A header with a millisecond timestamp opens each run
 * of same-direction bytes, and a text marker ends the run.
 */
package sk.solnevik.fm.communication.serial;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileSerialCommunicationMirror implements
		SerialCommunicationMirror {

	private static byte OPERATION_NONE = 0;

	private static byte OPERATION_READ = 1;

	private static byte OPERATION_WRITE = -1;

	private PrintStream ps = null;

	/**
	 * The direction of the previous byte. A change prints the pending character line and a new
	 * header, and writeText resets it so the next byte always starts a header.
	 */
	private byte lastOperation = OPERATION_NONE;

	private StringBuilder data = new StringBuilder();

	private String sufix = "";
	
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
	"dd.MM.yyyy HH:mm:ss.SSS");

	public FileSerialCommunicationMirror() {
		this("");
	}

	public FileSerialCommunicationMirror(String sufix) {
		super();
		this.sufix = sufix;
	}

	public void byteRead(byte b) {
		if (ps == null) {
			createStream();
		}

		if (lastOperation != OPERATION_READ) {
			ps.println();
			ps.print(data.toString());
			data.setLength(0);
			ps.println();
			ps.println();
			String t = sdf.format(new Date(System.currentTimeMillis()));
			ps.print(String.format("%1$-25s %2$-10s", "Data from device", "["
					+ t + "]"));
			ps.println();
			lastOperation = OPERATION_READ;
		}

		// Integer.toHexString sign-extends negative bytes, so only the last two characters are
		// kept: 10 gives "0a", 0x1f gives "01f" then "1f", and -1 gives "0ffffffff" then "ff".
		String hex = "0"+Integer.toHexString(b);

		ps.print(hex.substring(hex.length() - 2));
		ps.print(" ");
		
		// Each byte takes three columns in both lines (hex pair plus space, or space-char-space).
		// CR and LF become blanks so the character line stays aligned under its hex line.
		if (b != 13 && b != 10) {
			data.append(" ");
			data.append((char) b);
			data.append(" ");
		} else {
			data.append("   ");
		}

		ps.flush();
	}

	public void byteWritten(byte b) {
		if (ps == null) {
			createStream();
		}

		if (lastOperation != OPERATION_WRITE) {
			ps.println();
			ps.print(data.toString());
			data.setLength(0);
			ps.println();
			ps.println();
			String t = sdf.format(new Date(System.currentTimeMillis()));
			ps.print(String.format("%1$-25s %2$-10s", "Data to device", "["
					+ t + "]"));
			ps.println();
			lastOperation = OPERATION_WRITE;
		}

		String hex = "0"+Integer.toHexString(b);

		ps.print(hex.substring(hex.length() - 2));
		ps.print(" ");
		
		if (b != 13 && b != 10) {
			data.append(" ");
			data.append((char) b);
			data.append(" ");
		} else {
			data.append("   ");
		}

		ps.flush();
	}

	public void writeText(String text) {
		if (ps == null) {
			createStream();
		}

		ps.println();
		ps.println();
		String t = sdf.format(new Date(System.currentTimeMillis()));
		ps.print(String
				.format("%1$-25s %2$-10s", text, "[" + t + "]"));
		// Bytes collected before the marker are dropped here without being printed.
		data.setLength(0);
		ps.println();
		ps.println();

		lastOperation = OPERATION_NONE;
	}

	/**
	 * The millisecond clock in the name gives each stream its own file, and a nonempty suffix is
	 * appended after an underscore. If the file cannot be opened, output is discarded.
	 */
	private void createStream() {

		// This local formatter, which shadows the shared timestamp formatter, gives only the day
		// part of the file name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String sufix = "";
		if (!this.sufix.equals("")) {
			sufix = "_" + this.sufix;
		}
		String fileName = "serial_"
				+ sdf.format(new Date(System.currentTimeMillis())) + "_"
				+ System.currentTimeMillis() + sufix + ".log";

		try {
			ps = new PrintStream(fileName);
		} catch (Exception e) {
			// discard output
			ps = new PrintStream(new OutputStream() {
				public void write(int b) {
				}
			});
		}

	}

}
