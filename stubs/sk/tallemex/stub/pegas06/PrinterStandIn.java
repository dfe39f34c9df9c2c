/*
 * Stand-in for a Pegas06 fiscal printer (the device behind sk.solnevik.fm.pegas06.LowLevelFMInterface).
 * It sits on the device end of a pty pair and answers the frames of that class: a command
 * FS <device> <code> field NUL ... EOT <xor> is answered with ACK, a request for data (variables,
 * journals, backups, codes 0x54, 0x79, 0x7B, 0x92..0xA0, 0xEF, 0xFD; 0x93 the last receipt) with ':' <length-1> <data>
 * ETB|ETX <xor> blocks, and blocks the host sends (':' ... ETB|ETX <xor>, graphic headers and block
 * transfers) with ACK. A bad checksum is answered with NAK and an error byte, a cancel with no
 * receipt open with NAK and error 0x34 (not allowed in this state). Receipts, items,
 * payments, texts and reports are kept as printed lines (the tape), every frame as a decoded line.
 * F11 reports device state 0 (idle) or 10 (receipt open), the receipt number, the sale mode of
 * the day opened (0 training, 1 sale) and firmware 219;
 * 121..125 the VAT rates of A..E (20, 10, 0 and two unset ones at first, changed by 0xBE);
 * E81 the number and date (ddMMyyyy) of the last Z report.
 * The program opens the host end through gnu.io (listed in gnu.io.rxtx.SerialPorts) with
 * stub/pty/ptydsr.c preloaded, since a pty has no CTS and DSR. From the command line it makes
 * the pair itself and prints the tape:
 * java sk.tallemex.stub.pegas06.PrinterStandIn [dir [name]]   (host end dir/name-host)
 */
package sk.tallemex.stub.pegas06;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sk.tallemex.stub.pty.PtyPair;

public class PrinterStandIn implements Runnable, AutoCloseable {

	private static final int EOT = 0x04, ACK = 0x06, NAK = 0x15, FS = 0x1C, ETB = 0x17, ETX = 0x03, BLOCK = 0x3A;
	private static final Charset CHARSET = Charset.forName("Cp852");

	private final InputStream in;
	private final OutputStream out;
	private final List<String> tape = new ArrayList<String>();
	private final List<String> frames = new ArrayList<String>();
	private final Map<String, String> variables = new HashMap<String, String>();
	private int closures;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private PrintStream copy;
	private int receiptNumber = 1;
	private int receiptStart;
	private int state;
	private String mode = "0";

	/**
	 * Answers on devicePort, the device end of a pty pair.
	 */
	public PrinterStandIn(String devicePort) throws IOException {
		String[] rates = { "20", "10", "0", " ", " " };
		for (int i = 0; i < rates.length; i++) {
			variables.put("12" + (i + 1), (char) ('A' + i) + ";" + rates[i] + ";0");
		}
		in = new FileInputStream(devicePort);
		out = new FileOutputStream(devicePort);
		Thread thread = new Thread(this, "PrinterStandIn " + devicePort);
		thread.setDaemon(true);
		thread.start();
	}

	/** Printed lines so far, one a line. */
	public synchronized String getTape() {
		return String.join("\n", tape);
	}

	/** Every frame received, as hex code followed by its fields separated by '|'. */
	public synchronized List<String> getFrames() {
		return new ArrayList<String>(frames);
	}

	/** The data of the blocks the host sent (graphic headers, block transfers). */
	public synchronized byte[] getReceivedBlocks() {
		return received.toByteArray();
	}

	/** Sets the answer to a variable request, for example "E11". */
	public synchronized void setVariable(String code, String value) {
		variables.put(code, value);
	}

	@Override
	public void run() {
		try {
			int b;
			while ((b = in.read()) >= 0) {
				if (b == FS) {
					frame();
				} else if (b == BLOCK) {
					hostBlock();
				}
			}
		} catch (IOException e) {
			// the line was closed
		}
	}

	private void frame() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(FS);
		bytes.write(in.read());
		int code = in.read();
		bytes.write(code);
		int b;
		while ((b = in.read()) != EOT) {
			if (b < 0) {
				return;
			}
			bytes.write(b);
		}
		bytes.write(EOT);
		int crc = in.read();
		if ((xor(bytes.toByteArray()) & 0xff) != crc) {
			out.write(new byte[] { NAK, 1 });
			return;
		}
		byte[] data = bytes.toByteArray();
		List<String> fields = new ArrayList<String>();
		int start = 3;
		for (int i = 3; i < data.length - 1; i++) {
			if (data[i] == 0) {
				fields.add(new String(data, start, i - start, CHARSET));
				start = i + 1;
			}
		}
		String answer;
		synchronized (this) {
			frames.add(String.format("%02X", code) + " " + String.join("|", fields));
			if (code == '+' && state != 10) {
				// no receipt to cancel: not allowed in this state
				out.write(new byte[] { NAK, 0x34 });
				return;
			}
			answer = answer(code, fields);
			if (answer == null) {
				print(code, fields);
			}
		}
		if (answer == null) {
			out.write(ACK);
		} else {
			sendBlocks(answer.getBytes(CHARSET));
		}
	}

	/** The reply text of a data request, null for a command. */
	private String answer(int code, List<String> fields) {
		if (code == 0x92) {
			String name = fields.isEmpty() ? "" : fields.get(0).trim();
			String value = variables.get(name);
			if (value == null && name.equals("F11")) {
				value = "0;0;0;0;" + receiptNumber + ";" + state + ";" + mode + ";219";
			} else if (value == null) {
				value = "0;0;0;0;0;0;0;0;0;0";
			}
			return value + "\r\n";
		}
		if (code == 0x93) {
			return String.join("\n", tape.subList(receiptStart, tape.size())) + "\r\n";
		}
		if (code == 0x54 || code == 0x79 || code == 0x7B || (code >= 0x94 && code <= 0xA0) || code == 0xEF || code == 0xFD) {
			return getTape() + "\r\n";
		}
		return null;
	}

	private void print(int code, List<String> f) {
		String line;
		switch (code) {
		case 0x29:
			mode = field(f, 0);
			line = "DAY OPEN";
			break;
		case 0x20:
			state = 10;
			receiptStart = tape.size();
			line = "RECEIPT " + field(f, 0);
			break;
		case 0x24:
			line = field(f, 1) + " " + field(f, 4) + " x " + field(f, 5) + " " + field(f, 2) + " " + field(f, 3);
			break;
		case 0x25:
			line = "VOID " + field(f, 1) + " " + field(f, 2);
			break;
		case '(':
			line = "RETURN " + field(f, 1) + " " + field(f, 2);
			break;
		case '-':
			line = "NEGATIVE " + field(f, 1) + " " + field(f, 2);
			break;
		case '&':
		case ',':
		case '5':
			line = "DISCOUNT " + field(f, 1) + " " + field(f, 3);
			break;
		case '\'':
			line = "SUBTOTAL";
			break;
		case 0x30:
		case 0x36:
			line = "PAYMENT " + field(f, 1) + " " + field(f, 2) + " " + field(f, 3);
			break;
		case 0x22:
			state = 0;
			receiptNumber++;
			line = "END RECEIPT " + field(f, 0);
			break;
		case '+':
			state = 0;
			receiptNumber++;
			line = "CANCELLED " + field(f, 1);
			break;
		case '1':
		case '2':
			line = field(f, 1);
			break;
		case 0x50:
			line = field(f, 0) + " REPORT " + field(f, 1);
			if (field(f, 0).equals("Z")) {
				closures++;
				variables.put("E81", "0;" + closures + ";0;0;" + new java.text.SimpleDateFormat("ddMMyyyy").format(new java.util.Date()));
			}
			break;
		case 0x51:
		case 0x52:
		case 0x57:
		case 'X':
		case 'Y':
		case 'Z':
		case '[':
			line = "JOURNAL " + String.join(" ", f);
			break;
		case 0xBE:
			variables.put("12" + (field(f, 1).charAt(0) - 'A' + 1), field(f, 1) + ";" + field(f, 2) + ";0");
			return;
		case 0xED:
			line = "QR " + field(f, 0);
			break;
		case '.':
			line = "DEPOSIT " + String.join(" ", f);
			break;
		default:
			return;
		}
		tape.add(line);
		if (copy != null) {
			copy.println(line);
			copy.flush();
		}
	}

	private static String field(List<String> fields, int i) {
		return i < fields.size() ? fields.get(i) : "";
	}

	private void sendBlocks(byte[] data) throws IOException {
		int start = 0;
		do {
			int end = Math.min(data.length, start + 256);
			ByteArrayOutputStream block = new ByteArrayOutputStream();
			block.write(BLOCK);
			block.write(end - start - 1);
			block.write(data, start, end - start);
			block.write(end == data.length ? ETX : ETB);
			block.write(xor(block.toByteArray()));
			int reply;
			do {
				out.write(block.toByteArray());
				reply = in.read();
			} while (reply == NAK);
			if (reply != ACK) {
				return;
			}
			start = end;
		} while (start < data.length);
	}

	private void hostBlock() throws IOException {
		int length = in.read();
		byte[] data = new byte[length + 1];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) in.read();
		}
		int end = in.read();
		int crc = in.read();
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		block.write(BLOCK);
		block.write(length);
		block.write(data, 0, data.length);
		block.write(end);
		if ((xor(block.toByteArray()) & 0xff) != crc) {
			out.write(new byte[] { NAK, 1 });
			return;
		}
		synchronized (this) {
			received.write(data, 0, data.length);
		}
		out.write(ACK);
	}

	private static byte xor(byte[] data) {
		byte x = 0;
		for (byte b : data) {
			x ^= b;
		}
		return x;
	}

	@Override
	public void close() throws IOException {
		in.close();
		out.close();
	}

	public static void main(String[] args) throws Exception {
		PtyPair pty = new PtyPair(new File(args.length > 0 ? args[0] : "/tmp"), args.length > 1 ? args[1] : "pegas06");
		Runtime.getRuntime().addShutdownHook(new Thread(pty::close));
		PrinterStandIn printer = new PrinterStandIn(pty.getDevicePort());
		printer.copy = System.out;
		System.out.println("Pegas06 stand-in on " + pty.getHostPort());
		Thread.currentThread().join();
	}
}
