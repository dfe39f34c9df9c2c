/*
 * Writes serial traffic to a log file that is opened only when the first byte arrives, named from
 * the current date and the current millisecond time. Each byte is printed at once as two hex
 * digits. A matching text rendering of the same bytes builds up in data. When the direction
 * changes between read and written, the buffered text is printed under the hex dump, followed by a
 * timestamped header naming the new direction. The lastReaded flag is shared by both callbacks and
 * tracks which direction the current block holds.
 */
package sk.solnevik.fm.communication.serial;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileSerialCommunicationMirror implements
		SerialCommunicationMirror {

	private PrintStream ps = null;

	/**
	 * True while the current block holds bytes from the device; it starts true, so a first written
	 * byte opens a block with a header while a first read byte does not.
	 */
	private boolean lastReaded = true;

	/**
	 * Text form of the current block, three characters per byte so it lines up under the hex
	 * cells.
	 */
	private StringBuilder data = new StringBuilder();

	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"dd.MM.yyyy HH:mm:ss.SSS");

	@Override
	public void byteRead(byte b) {
		if (ps == null) {
			createStream();
			if (ps == null) {
				return;
			}
		}
		// first read byte afterWrite
		if (!lastReaded) {
			ps.println();
			ps.print(data.toString());
			data.setLength(0);
			ps.println();
			ps.println();
			String t = sdf.format(new Date(System.currentTimeMillis()));
			ps.print(String.format("%1$-25s %2$-10s", "Data from device", "["
					+ t + "]"));
			ps.println();
			lastReaded = true;
		}
		// Prefixing "0" and keeping the last two characters pads 0x5 to "05"; a negative byte such
		// as -1 widens to "ffffffff" and still yields "ff".
		String s = "0" + Integer.toHexString(b);
		ps.print(s.substring(s.length() - 2));
		ps.print(" ");
		// CR and LF would break the line, so they are written as three blanks to keep the columns
		// aligned.
		if (b == 13 || b == 10) {
			data.append("   ");
		} else {
			data.append(" ");
			data.append((char) b);
			data.append(" ");
		}
		ps.flush();
		return;
	}

	@Override
	public void byteWritten(byte b) {
		if (ps == null) {
			createStream();
			if (ps == null) {
				return;
			}
		}
		// first write byte afterRead
		if (lastReaded) {
			ps.println();
			ps.print(data.toString());
			data.setLength(0);
			ps.println();
			ps.println();
			String t = sdf.format(new Date(System.currentTimeMillis()));
			ps.print(String.format("%1$-25s %2$-10s", "Data to device", "["
					+ t + "]"));
			ps.println();
			lastReaded = false;
		}

		String s = "0" + Integer.toHexString(b);
		ps.print(s.substring(s.length() - 2));
		ps.print(" ");
		// Same three-character rendering as in byteRead, so both directions align the same way.
		if (b == 13 || b == 10) {
			data.append("   ");
		} else {
			data.append(" ");
			data.append((char) b);
			data.append(" ");
		}
		ps.flush();
	}

	private void createStream() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String fileName = "serial_"
				+ sdf.format(new Date(System.currentTimeMillis())) + "_"
				+ System.currentTimeMillis() + ".log";

		// If opening fails, ps stays null, the current byte is dropped, and the next byte tries
		// again.
		try {
			ps = new PrintStream(fileName);
		} catch (Exception e) {
		}
	}
}
