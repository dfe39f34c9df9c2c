/*
 * Stand-in for a Pegas06 fiscal printer, firmware 219, fiscalized (the device behind
 * sk.solnevik.fm.pegas06.LowLevelFMInterface). It sits on the device end of a pty pair and answers
 * the frames of that class: a command FS <device> <code> field NUL ... EOT <xor> is answered with
 * ACK, a request for data (variables 0x92, the last document 0x93, journals 0x54 and 0x97..0xA0,
 * backups and logs 0x79, 0x7B, 0xEF, 0xFD) with ':' <length-1> <data> ETB|ETX <xor> blocks, and
 * blocks the host sends (':' ... ETB|ETX <xor>, graphic headers and block transfers) with ACK.
 * A refused command is answered with NAK and an error byte: a bad checksum 0x01, a wrong service
 * password 0x31, a receipt opened in an open one, an item, discount, subtotal, payment, close or
 * cancel with no receipt open, a close of a receipt paid less than its total or an item or
 * discount with a VAT letter that has no rate 0x34 (not allowed). Everything printed is kept as the tape and as documents (U fiscal
 * receipt, N cancelled, V deposit, X other, Z report) with their number, day and date, which the
 * journal requests select by type ('A' all) and by day, date, number or serial number.
 * The variables are answered from what it was sent: VAT rates (set by 0xBE) and per-letter totals
 * (rate;gross;VAT;net) of the receipt (121..125), since the last daily Z (131..135) and since the
 * last monthly Z (141..145), voids, returns and discounts (19x, 1Ax, 1Bx), payments and drawer
 * deposits per payment (E7x, 1Cx), grand totals (011), the state F11 (receipt number, state
 * 0 day closed, 1 day open, 10 receipt open, 11 with items; 1 fiscal sale, 0 training), closures
 * E11 and E81, documents E21 and E61, identity E31, headers F31..F36, parameters 151, the date
 * and time of this machine's clock moved by 0xBF (E51), the subtotal 211. The pegas08 driver's
 * closure read with no variable code is answered with its cancelled and negative receipt counts.
 * The service password is Pegas006 until 0xB7 changes it.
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
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sk.tallemex.stub.pty.PtyPair;

public class PrinterStandIn implements Runnable, AutoCloseable {

	private static final int EOT = 0x04, ACK = 0x06, NAK = 0x15, FS = 0x1C, ETB = 0x17, ETX = 0x03, BLOCK = 0x3A;
	private static final int WRONG_PASSWORD = 0x31, NOT_ALLOWED = 0x34;
	private static final Charset CHARSET = Charset.forName("Cp852");
	/** Commands whose first field is the service password. */
	private static final List<Integer> WITH_PASSWORD = Arrays.asList(0xB0, 0xB6, 0xB7, 0xB9, 0xBA, 0xBC, 0xBD, 0xBE,
			0xD3, 0xD9, 0xF0, 0xF1, 0xF4, 0xF6, 0xF9);
	/** Commands taken only in an open receipt: items, discounts, subtotal, payments, close and cancel. */
	private static final List<Integer> IN_RECEIPT = Arrays.asList(0x24, 0x25, (int) '(', (int) '-', (int) '&', (int) '4',
			(int) ',', (int) '5', (int) '\'', 0x30, 0x36, 0x22, (int) '+');
	/** The scopes of the counters: the receipt, since the last daily Z, since the last monthly Z. */
	private static final int RECEIPT = 0, DAY = 1, MONTH = 2;

	private final InputStream in;
	private final OutputStream out;
	private final List<String> tape = new ArrayList<String>();
	private final List<String> frames = new ArrayList<String>();
	private final Map<String, String> variables = new HashMap<String, String>();
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private PrintStream copy;

	private String password = "Pegas006";
	private final String[] rates = { "20", "10", "0", " ", " " };
	private final String[] headers = new String[7];
	private final String[] parameters = { "0", "0", "1", "0", "0", "0", "0" };
	private String euroRate = "30.1260";
	/** The identity it was fiscalized with. */
	private String ico = "11111111", dic = "2011111111", dkp = "10000000000000001";
	private final String serialNumber = "P06" + String.format("%07d", ProcessHandle.current().pid() % 10000000);
	private final String[] paymentNames = new String[17];
	private final String[] minCoins = new String[17];
	private final String[] overpay = new String[17];
	private long clockOffset;

	private final Totals[] totals = { new Totals(), new Totals(), new Totals() };
	private final long[] grandTotal = new long[4];
	private int closures, monthlyClosures;
	private String lastClosureDate = "", lastSn = "";
	private int receiptNumber = 1;
	private int state;
	private boolean dayOpen, training;
	private long paid;

	private final List<Document> documents = new ArrayList<Document>();
	private Document receipt;

	/** Counters of one scope; money in cents. */
	private static class Totals {
		final long[] gross = new long[5];
		/** 1Bx: void amount and count, return, negative item, rounding. */
		final long[] negative = new long[9];
		/** 19x and 1Ax: surcharge and discount amounts and counts on items, then on the subtotal. */
		final long[] relative = new long[9], absolute = new long[9];
		/** 1Cx: deposit amount and count, withdrawal amount and count; E7x: paid amount and count. */
		final long[][] drawer = new long[17][5], payments = new long[17][2];
		int cancelled, negativeReceipts;
	}

	/** A printed document of the journal. */
	private static class Document {
		char type;
		int number, day;
		String date, sn;
		final List<String> lines = new ArrayList<String>();
	}

	/**
	 * Answers on devicePort, the device end of a pty pair.
	 */
	public PrinterStandIn(String devicePort) throws IOException {
		Arrays.fill(headers, "");
		Arrays.fill(paymentNames, "");
		Arrays.fill(minCoins, "0.01");
		Arrays.fill(overpay, "0");
		paymentNames[1] = "Hotovost";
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

	/** Sets the answer to a variable request, for example "E11", in place of the printer's state. */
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
		String answer = null;
		synchronized (this) {
			frames.add(String.format("%02X", code) + " " + String.join("|", fields));
			int error = refusal(code, fields);
			try {
				answer = error != 0 ? null : answer(code, fields);
				if (error == 0 && answer == null) {
					command(code, fields);
				}
			} catch (RuntimeException e) {
				// a field out of range (a letter, row or payment the printer does not have)
				error = NOT_ALLOWED;
			}
			if (error != 0) {
				out.write(new byte[] { NAK, (byte) error });
				return;
			}
		}
		if (answer == null) {
			out.write(ACK);
		} else {
			sendBlocks(answer.getBytes(CHARSET));
		}
	}

	/** The error byte a command is refused with, 0 if it is taken. */
	private int refusal(int code, List<String> f) {
		if (WITH_PASSWORD.contains(code) && !field(f, 0).equals(password)) {
			return WRONG_PASSWORD;
		}
		if ((IN_RECEIPT.contains(code) && state < 10) || (code == 0x20 && state >= 10)
				|| (code == 0x22 && paid < sum(totals[RECEIPT].gross))) {
			return NOT_ALLOWED;
		}
		if (code == 0x24 || code == 0x25 || code == '(' || code == '-') {
			return letter(field(f, 3)) < 0 ? NOT_ALLOWED : 0;
		}
		if ((code == '&' || code == '4') && !field(f, 4).isEmpty() && letter(field(f, 4)) < 0) {
			return NOT_ALLOWED;
		}
		return 0;
	}

	/** The index of a VAT letter that has a rate, else -1. */
	private int letter(String vat) {
		int i = vat.length() == 1 ? vat.charAt(0) - 'A' : -1;
		return i >= 0 && i < rates.length && !rates[i].trim().isEmpty() ? i : -1;
	}

	/** The reply text of a data request, null for a command. */
	private String answer(int code, List<String> f) {
		switch (code) {
		case 0x92:
			String name = field(f, 0).trim();
			String value = variables.containsKey(name) ? variables.get(name) : variable(name);
			return value + "\r\n";
		case 0x93:
			return journal(documents.isEmpty() ? new ArrayList<Document>() : documents.subList(documents.size() - 1, documents.size()));
		case 0x9F:
			return journal(select(field(f, 0), "day", field(f, 1), field(f, 1)));
		case 0x97:
		case 0x9A:
		case 0xA0:
			return journal(select(field(f, 0), "date", field(f, 1), field(f, 2)));
		case 0x98:
			return journal(select("A", "number", field(f, 0), field(f, 1)));
		case 0x9B:
			return journal(select(field(f, 0), "closure", field(f, 1), field(f, 2)));
		case 0x99:
			return journal(select("A", "sn", field(f, 0), field(f, 0)));
		case 0x9C:
			return journal(select("Z", "date", field(f, 1), field(f, 2)));
		case 0x9D:
			return journal(select("Z", "closure", field(f, 1), field(f, 2)));
		case 0x54:
			return journal(select("Z", "closure", "1", "" + closures));
		case 0x79:
		case 0x7B:
		case 0xEF:
		case 0xFD:
			return getTape() + "\r\n";
		default:
			return code >= 0x94 && code <= 0xA0 ? journal(documents) : null;
		}
	}

	/** The documents of a type ('A' all) whose day, date (ddMMyyyy), number, closure or serial number is in a range. */
	private List<Document> select(String type, String by, String from, String to) {
		if (by.equals("day") && Integer.parseInt(from.trim()) == 0) {
			from = to = "" + (closures + 1);
		}
		List<Document> selected = new ArrayList<Document>();
		for (Document d : documents) {
			String key = by.equals("sn") ? d.sn : by.equals("date") ? d.date : "" + (by.equals("number") ? d.number : d.day);
			if ((type.equals("A") || type.charAt(0) == d.type) && key(by, key).compareTo(key(by, from)) >= 0
					&& key(by, key).compareTo(key(by, to)) <= 0) {
				selected.add(d);
			}
		}
		return selected;
	}

	/** A key that sorts as its value: a date ddMMyyyy as yyyyMMdd, a number padded. */
	private static String key(String by, String value) {
		if (by.equals("date")) {
			return value.length() == 8 ? value.substring(4) + value.substring(2, 4) + value.substring(0, 2) : value;
		}
		return by.equals("sn") ? value : String.format("%09d", Integer.parseInt(value.trim()));
	}

	private static String journal(List<Document> selected) {
		List<String> lines = new ArrayList<String>();
		for (Document d : selected) {
			lines.addAll(d.lines);
		}
		return String.join("\n", lines) + "\r\n";
	}

	/** The answer to a variable request, from the printer's state. */
	private String variable(String name) {
		String now = new SimpleDateFormat("ddMMyyyy;HHmm").format(clock());
		Totals day = totals[DAY];
		if (name.equals("F11")) {
			return "0;0;0;0;" + receiptNumber + ";" + state + ";" + (training ? 0 : 1) + ";219";
		} else if (name.matches("1[234][1-5]")) {
			int i = name.charAt(2) - '1';
			long gross = totals[name.charAt(1) - '2'].gross[i];
			long vat = rates[i].trim().isEmpty() ? 0 : BigDecimal.valueOf(gross).multiply(new BigDecimal(rates[i].trim()))
					.divide(new BigDecimal(rates[i].trim()).add(BigDecimal.valueOf(100)), 0, RoundingMode.HALF_UP).longValue();
			return (char) ('A' + i) + ";" + rates[i] + ";" + money(gross) + ";" + money(vat) + ";" + money(gross - vat);
		} else if (name.matches("1[9AB][123]")) {
			Totals t = totals[name.charAt(2) == '1' ? RECEIPT : name.charAt(2) == '2' ? DAY : MONTH];
			return name + ";" + counters(name.charAt(1) == '9' ? t.relative : name.charAt(1) == 'A' ? t.absolute : t.negative,
					name.charAt(1) != 'B');
		} else if (name.matches("1C[1-9A-G]")) {
			return name + ";" + counters(day.drawer[payment(name.charAt(2))], false);
		} else if (name.matches("E7[1-9A-G]")) {
			int p = payment(name.charAt(2));
			return name + ";" + paymentNames[p] + ";" + minCoins[p] + ";" + overpay[p] + ";" + money(day.payments[p][0]) + ";"
					+ day.payments[p][1];
		} else if (name.matches("F3[1-6]")) {
			return name + ";" + headers[name.charAt(2) - '0'];
		}
		switch (name) {
		case "011":
			return name + ";" + money(grandTotal[1]) + ";" + money(grandTotal[2]) + ";" + money(grandTotal[3]);
		case "151":
			return name + ";" + euroRate + ";" + String.join(";", parameters);
		case "211":
			return name + ";" + money(sum(totals[RECEIPT].gross));
		case "E11":
			return name + ";" + closures + ";" + monthlyClosures;
		case "E21":
			return name + ";" + (receiptNumber - 1);
		case "E31":
			return name + ";" + serialNumber + ";" + ico + ";" + dic + ";" + dkp;
		case "E51":
			return name + ";" + now;
		case "E61":
			return name + ";" + lastSn;
		case "E81":
			return name + ";" + closures + ";0;0;" + lastClosureDate;
		case "F61":
			return name + ";0";
		case "F71":
			return name + ";219;5";
		case "F81":
			return name + ";0";
		case "":
			// the closure record of the pegas08 driver: cancelled and negative receipts, SD card low
			return ";0;" + day.cancelled + ";0;" + day.negativeReceipts + ";0;0;0;0;0;0;0";
		default:
			return "0;0;0;0;0;0;0;0;0;0";
		}
	}

	/** Amounts and counts from field 1: in pairs, or (discounts) two amounts then their two counts. */
	private static String counters(long[] c, boolean discounts) {
		StringBuilder text = new StringBuilder();
		for (int i = 1; i < c.length; i++) {
			boolean amount = discounts ? (i - 1) % 4 < 2 : i % 2 == 1;
			text.append(i > 1 ? ";" : "").append(amount ? money(c[i]) : "" + c[i]);
		}
		return text.toString();
	}

	private static int payment(char code) {
		return code <= '9' ? code - '0' : code - 'A' + 10;
	}

	private static String money(long cents) {
		return BigDecimal.valueOf(cents, 2).toPlainString();
	}

	private static long cents(String amount) {
		try {
			return new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValue();
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long sum(long[] values) {
		long s = 0;
		for (long v : values) {
			s += v;
		}
		return s;
	}

	private Date clock() {
		return new Date(System.currentTimeMillis() + clockOffset);
	}

	private String sn(int number) {
		return String.format("%06d/%04d", number, closures + 1);
	}

	/** Adds amount to counter i of an array chosen in each scope. */
	private void count(java.util.function.Function<Totals, long[]> counter, int i, long amount) {
		for (Totals t : totals) {
			counter.apply(t)[i] += amount;
		}
	}

	/** Adds a signed amount to the gross total of VAT letter i in each scope. */
	private void gross(int i, long amount) {
		count(t -> t.gross, i, amount);
	}

	/** Spreads a signed amount over the letters of the receipt, in proportion to their totals. */
	private void spread(long amount) {
		long[] receiptGross = totals[RECEIPT].gross.clone();
		long all = sum(receiptGross), left = amount;
		for (int i = 0; i < receiptGross.length && all != 0; i++) {
			long share = i == receiptGross.length - 1 ? left : amount * receiptGross[i] / all;
			gross(i, share);
			left -= share;
		}
	}

	private void command(int code, List<String> f) {
		String line;
		switch (code) {
		case 0x29:
			training = field(f, 0).equals("0");
			dayOpen = true;
			state = 1;
			line = "DAY OPEN";
			break;
		case 0x20:
			receipt = new Document();
			receipt.type = field(f, 1).equals("0") ? 'U' : field(f, 1).equals("5") ? 'V' : 'X';
			totals[RECEIPT] = new Totals();
			paid = 0;
			state = 10;
			line = "RECEIPT " + field(f, 0);
			break;
		case 0x24:
			gross(letter(field(f, 3)), cents(field(f, 2)));
			grandTotal[1] += cents(field(f, 2));
			state = 11;
			line = field(f, 1) + " " + field(f, 4) + " x " + field(f, 5) + " " + field(f, 2) + " " + field(f, 3);
			break;
		case 0x25:
		case '(':
		case '-':
			long amount = Math.abs(cents(field(f, 2)));
			int kind = code == 0x25 ? 1 : code == '(' ? 3 : 5;
			gross(letter(field(f, 3)), -amount);
			count(t -> t.negative, kind, amount);
			count(t -> t.negative, kind + 1, 1);
			grandTotal[code == '-' ? 3 : 2] += amount;
			state = 11;
			line = (code == 0x25 ? "VOID " : code == '(' ? "RETURN " : "NEGATIVE ") + field(f, 1) + " " + field(f, 2);
			break;
		case '&':
		case '4':
		case ',':
		case '5':
			boolean surcharge = field(f, 2).equals("1") || field(f, 2).equals("3");
			boolean subtotal = code == ',' || code == '5';
			long value = Math.abs(cents(field(f, 3)));
			int counter = (surcharge ? 1 : 2) + (subtotal ? 4 : 0);
			if (field(f, 2).compareTo("2") >= 0) {
				// a relative one, in per cent of the receipt so far
				value = sum(totals[RECEIPT].gross) * value / 10000;
				count(t -> t.relative, counter, value);
				count(t -> t.relative, counter + 2, 1);
			} else {
				count(t -> t.absolute, counter, value);
				count(t -> t.absolute, counter + 2, 1);
			}
			if (!subtotal && letter(field(f, 4)) >= 0) {
				gross(letter(field(f, 4)), surcharge ? value : -value);
			} else {
				spread(surcharge ? value : -value);
			}
			line = "DISCOUNT " + field(f, 1) + " " + field(f, 3);
			break;
		case '\'':
			line = "SUBTOTAL";
			break;
		case 0x30:
		case 0x36:
			int p = Integer.parseInt(field(f, 1).trim());
			long due = Math.max(0, sum(totals[RECEIPT].gross) - paid);
			// a payment with no amount pays the rest (the drivers end their payments so)
			long tendered = cents(field(f, 3)) == 0 ? due : Math.min(cents(field(f, 3)), due);
			paid += tendered;
			totals[DAY].payments[p][0] += tendered;
			totals[DAY].payments[p][1]++;
			totals[MONTH].payments[p][0] += tendered;
			totals[MONTH].payments[p][1]++;
			line = "PAYMENT " + field(f, 1) + " " + field(f, 2) + " " + field(f, 3);
			break;
		case '.':
			int drawer = Integer.parseInt(field(f, 4).trim());
			int way = field(f, 2).equals("0") ? 1 : 3;
			count(t -> t.drawer[drawer], way, cents(field(f, 3)));
			count(t -> t.drawer[drawer], way + 1, 1);
			line = "DEPOSIT " + String.join(" ", f);
			break;
		case 0x22:
			if (sum(totals[RECEIPT].gross) < 0) {
				totals[DAY].negativeReceipts++;
				totals[MONTH].negativeReceipts++;
			}
			line = "END RECEIPT " + field(f, 0);
			break;
		case '+':
			totals[DAY].cancelled++;
			totals[MONTH].cancelled++;
			for (int i = 0; i < 5; i++) {
				gross(i, -totals[RECEIPT].gross[i]);
			}
			receipt.type = 'N';
			line = "CANCELLED " + field(f, 1);
			break;
		case '1':
		case '2':
			line = field(f, 1);
			break;
		case 0x50:
			line = field(f, 0) + " REPORT " + field(f, 1);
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
		case 0xED:
			line = "QR " + field(f, 0);
			break;
		case 0xB7:
			password = field(f, 1);
			return;
		case 0xBE:
			rates["ABCDE".indexOf(field(f, 1).charAt(0))] = field(f, 2);
			return;
		case 0xBC:
			headers[Integer.parseInt(field(f, 1).trim())] = field(f, 2);
			return;
		case 0xB8:
			int number = Integer.parseInt(field(f, 1).trim());
			paymentNames[number] = field(f, 0);
			minCoins[number] = field(f, 2);
			overpay[number] = field(f, 3);
			return;
		case 0xBD:
			parameters[Integer.parseInt(field(f, 1).trim())] = field(f, 2);
			return;
		case 0xB2:
			euroRate = field(f, 0);
			return;
		case 0xBA:
			ico = field(f, 1);
			return;
		case 0xB9:
			dic = field(f, 1);
			return;
		case 0xB0:
		case 0xD3:
			dkp = field(f, 1);
			return;
		case 0xBF:
			try {
				clockOffset = new SimpleDateFormat("ddMMyyyyHHmm").parse(field(f, 0).substring(0, 12)).getTime()
						- System.currentTimeMillis();
			} catch (ParseException | StringIndexOutOfBoundsException e) {
				// not a date: the clock stays
			}
			return;
		default:
			return;
		}
		print(line);
		if (code == 0x22 || code == '+') {
			receipt.sn = lastSn = sn(receiptNumber);
			receiptNumber++;
			receipt = null;
			state = dayOpen ? 1 : 0;
		} else if (code == 0x50 && field(f, 0).equals("Z")) {
			lastClosureDate = new SimpleDateFormat("ddMMyyyy").format(clock());
			if (field(f, 1).equals("2") || field(f, 1).equals("4")) {
				monthlyClosures++;
				totals[MONTH] = new Totals();
			} else {
				closures++;
				totals[DAY] = new Totals();
			}
			dayOpen = false;
			state = 0;
		}
	}

	/** Prints a line: on the tape, in the document open or in one of its own. */
	private void print(String line) {
		tape.add(line);
		Document d = receipt;
		if (d == null) {
			d = new Document();
			d.type = line.contains(" REPORT ") ? 'Z' : 'X';
			d.sn = "";
		}
		if (d.lines.isEmpty()) {
			d.number = documents.size() + 1;
			d.day = closures + 1;
			d.date = new SimpleDateFormat("ddMMyyyy").format(clock());
			documents.add(d);
		}
		d.lines.add(line);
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
