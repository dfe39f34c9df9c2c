/*
 * Stand-in for a Varos FM3000 or FT4000 fiscal printer (the varos.fm3000 and varos.ft4000 FM
 * drivers). It sits on the device end of a pty pair and reads the FM3000 command stream by the
 * command table of the project's emulator sk.tallemex.pegas06.emulator.Fm3000: ESC b ... ESC e a
 * receipt with item markers ESC 1/2/3/7/0 (VAT A..E), void markers ESC 4/5/6/8/9 followed by A
 * (void), B (discount) or another letter (negative item), ESC k the total and ESC P n a payment;
 * ESC x, d, D, m, M, y the reports, ESC I the counters, ESC i the name, ESC s the state, ESC t the
 * clock, ESC c a copy, ESC n ... FF a non-fiscal text; the display text ESC > ... ETX and the
 * drawer's ESC o show nothing.
 * The FT4000 answers ESC s with five status bytes, ESC I with its longer counter list ended by
 * ETX, and ESC Q closure CR receipt CR with a receipt from its journal, as its driver reads them.
 * It keeps what it prints as a tape. A pty carries no modem lines: the drivers wait for DSR, which
 * stubs/sk/tallemex/stub/pty/ptydsr.c reports for a pty, as a null-modem cable to a powered printer does.
 */
package sk.tallemex.stub.varos;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sk.tallemex.stub.pty.PtyPair;

public class VarosPrinter implements Runnable, AutoCloseable {

	private static final int ESC = 0x1B, ETX = 0x03, ACK = 0x06, FF = 0x0C, CR = '\r', LF = '\n';
	private static final String SALE_MARKERS = "12370";
	private static final String VOID_MARKERS = "45689";
	private static final String VAT_LETTERS = "ABCDE";
	private static final Charset CHARSET = Charset.forName("Cp1250");

	private final boolean ft4000;
	private final int[] vatRates;
	private final InputStream in;
	private final OutputStream out;
	private final String portName;
	private final StringBuilder tape = new StringBuilder();

	private BigDecimal[] day = zeros(5), month = zeros(5), year = zeros(5);
	private BigDecimal voids = BigDecimal.ZERO, discounts = BigDecimal.ZERO, negatives = BigDecimal.ZERO, invalid = BigDecimal.ZERO;
	private int receiptNumber, closureNumber, monthlyNumber;
	private boolean itemsOpen, closedToday;
	private long clockOffset;
	private String lastReceipt, lastDaily, lastMonthly, lastYearly;
	/** Printed receipts and Z reports by the number of the closure they belong to. */
	private final Map<Integer, List<String[]>> journal = new HashMap<Integer, List<String[]>>();

	/**
	 * vatRates are the percentages of VAT A..E, a negative one where a letter is not set.
	 */
	public VarosPrinter(PtyPair pty, boolean ft4000, int... vatRates) throws IOException {
		this.ft4000 = ft4000;
		this.vatRates = vatRates;
		in = new FileInputStream(pty.getDevicePort());
		out = new FileOutputStream(pty.getDevicePort());
		portName = pty.getHostPort();
		Thread thread = new Thread(this, "VarosPrinter " + portName);
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		try {
			int b;
			while ((b = in.read()) >= 0) {
				if (b == ESC) {
					command(in.read());
				}
			}
		} catch (IOException e) {
			// the line was closed
		}
	}

	private void command(int c) throws IOException {
		switch (c) {
		case 'b':
			receipt();
			break;
		case 'x':
			print(report("X REPORT", day));
			break;
		case 'd':
			dailyClosure();
			break;
		case 'D':
			copy(lastDaily);
			break;
		case 'm':
			monthlyNumber++;
			lastMonthly = report("Z2 REPORT " + monthlyNumber, month);
			month = zeros(5);
			print(lastMonthly);
			break;
		case 'M':
			copy(lastMonthly);
			break;
		case 'y':
			lastYearly = report("YEARLY REPORT", year);
			year = zeros(5);
			print(lastYearly);
			break;
		case 'Y':
			copy(lastYearly);
			break;
		case 'c':
			copy(lastReceipt);
			break;
		case 'n':
			print(readUntil(FF));
			break;
		case '>':
			readUntil(ETX);
			break;
		case 'i':
			answer((ft4000 ? "FT4000  " : "FM3000  ") + "\r\n");
			break;
		case 'I':
			info();
			break;
		case 's':
			state();
			break;
		case 't':
			setClock();
			break;
		case 'Q':
			journalCopy();
			break;
		default:
			break;
		}
	}

	/** Reads the rows up to ESC e and prints them; a receipt without a total row is voided. */
	private void receipt() throws IOException {
		List<String> rows = new ArrayList<String>();
		ByteArrayOutputStream row = new ByteArrayOutputStream();
		while (true) {
			int b = in.read();
			if (b < 0) {
				return;
			} else if (b == LF) {
				endRow(rows, row);
			} else if (b == ESC) {
				int c = in.read();
				if (c == 'e') {
					if (row.size() > 0) {
						endRow(rows, row);
					}
					break;
				} else if (c == 's') {
					state();
				} else {
					row.write(b);
					row.write(c);
				}
			} else if (b != CR) {
				row.write(b);
			}
		}
		BigDecimal[] sales = zeros(5);
		BigDecimal receiptVoids = BigDecimal.ZERO, receiptDiscounts = BigDecimal.ZERO, receiptNegatives = BigDecimal.ZERO;
		boolean paid = false;
		StringBuilder text = new StringBuilder();
		for (String r : rows) {
			int idx = r.indexOf(ESC);
			if (idx < 0 || idx + 1 >= r.length()) {
				text.append(r).append('\n');
				continue;
			}
			char marker = r.charAt(idx + 1);
			String before = r.substring(0, idx);
			String after = r.substring(idx + 2);
			if (SALE_MARKERS.indexOf(marker) >= 0) {
				int vat = SALE_MARKERS.indexOf(marker);
				sales[vat] = sales[vat].add(amount(after));
				text.append(before).append(after).append(' ').append(VAT_LETTERS.charAt(vat)).append('\n');
			} else if (VOID_MARKERS.indexOf(marker) >= 0 && after.length() > 0) {
				int vat = VOID_MARKERS.indexOf(marker);
				BigDecimal a = amount(after);
				sales[vat] = sales[vat].subtract(a);
				char kind = after.charAt(0);
				if (kind == 'A') {
					receiptVoids = receiptVoids.add(a);
				} else if (kind == 'B') {
					receiptDiscounts = receiptDiscounts.add(a);
				} else {
					receiptNegatives = receiptNegatives.add(a);
				}
				text.append(before).append(after.substring(1)).append(' ').append(VAT_LETTERS.charAt(vat)).append('\n');
			} else if (marker == 'k') {
				paid = true;
				text.append(before).append("TOTAL ").append(after.trim()).append('\n');
			} else if (marker == 'P') {
				text.append(before).append(r.substring(idx + 3)).append('\n');
			} else {
				text.append(r).append('\n');
			}
		}
		synchronized (this) {
			itemsOpen = false;
			if (paid) {
				receiptNumber++;
				for (int i = 0; i < 5; i++) {
					day[i] = day[i].add(sales[i]);
				}
				voids = voids.add(receiptVoids);
				discounts = discounts.add(receiptDiscounts);
				negatives = negatives.add(receiptNegatives);
				text.append("RECEIPT ").append(receiptNumber).append("  ").append(now("dd.MM.yyyy HH:mm")).append('\n');
				lastReceipt = text.toString();
				file(closureNumber + 1, receiptNumber, lastReceipt);
			} else {
				invalid = invalid.add(sum(sales));
			}
			tape.append(text);
		}
	}

	private void endRow(List<String> rows, ByteArrayOutputStream row) {
		String r = new String(row.toByteArray(), CHARSET);
		row.reset();
		rows.add(r);
		int idx = r.indexOf(ESC);
		if (idx >= 0 && idx + 1 < r.length() && (SALE_MARKERS + VOID_MARKERS).indexOf(r.charAt(idx + 1)) >= 0) {
			synchronized (this) {
				itemsOpen = true;
			}
		}
	}

	private synchronized void dailyClosure() {
		closureNumber++;
		lastDaily = report("Z REPORT " + closureNumber, day);
		for (int i = 0; i < 5; i++) {
			month[i] = month[i].add(day[i]);
			year[i] = year[i].add(day[i]);
		}
		file(closureNumber, 0, lastDaily);
		day = zeros(5);
		voids = BigDecimal.ZERO;
		discounts = BigDecimal.ZERO;
		negatives = BigDecimal.ZERO;
		invalid = BigDecimal.ZERO;
		receiptNumber = 0;
		closedToday = true;
		tape.append(lastDaily);
	}

	private synchronized String report(String title, BigDecimal[] totals) {
		StringBuilder sb = new StringBuilder(title).append('\n');
		for (int i = 0; i < 5; i++) {
			if (vatRates.length > i && vatRates[i] >= 0) {
				sb.append(VAT_LETTERS.charAt(i)).append(' ').append(vatRates[i]).append("% ").append(money(totals[i])).append('\n');
			}
		}
		if (totals == day) {
			sb.append("VOID ").append(money(voids)).append('\n');
			sb.append("RECEIPTS ").append(receiptNumber).append('\n');
		}
		sb.append("TOTAL ").append(money(sum(totals))).append('\n');
		sb.append(now("dd.MM.yyyy HH:mm")).append('\n');
		return sb.toString();
	}

	/** ESC I: the counters, one CRLF line each. */
	private void info() throws IOException {
		StringBuilder sb = new StringBuilder();
		synchronized (this) {
			line(sb, String.format("%1$3s", "1"));
			line(sb, String.format("%1$5s", receiptNumber));
			line(sb, String.format("%1$5s", closureNumber));
			if (ft4000) {
				for (int i = 0; i < 5; i++) {
					line(sb, amountLine(day[i]));
				}
				for (BigDecimal a : new BigDecimal[] { voids, discounts, negatives, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, invalid }) {
					line(sb, amountLine(a));
				}
				for (int i = 0; i < 5; i++) {
					line(sb, amountLine(vat(i)));
				}
				line(sb, now("dd.MM.yyyy"));
				line(sb, now("HH:mm"));
				sb.append((char) ETX);
			} else {
				line(sb, String.format("%1$5s", monthlyNumber));
				for (int i = 0; i < 4; i++) {
					line(sb, amountLine(day[i]));
				}
				line(sb, amountLine(voids.add(negatives).negate()));
				line(sb, now("dd.MM.yyyy.       HH:mm"));
			}
		}
		answer(sb.toString());
	}

	/** ESC s: the FM3000 answers with its DTR line, which stays up; the FT4000 answers bytes whose third and fourth carry the flags. */
	private void state() throws IOException {
		if (ft4000) {
			int flags;
			synchronized (this) {
				flags = (itemsOpen ? 0x80 : 0) | (closedToday ? 0x20 : 0);
			}
			out.write(new byte[] { 0, 0, (byte) flags, 0, 0 });
			out.flush();
		}
	}

	/** ESC t: pairs of a position code and a digit up to the line end, as the emulator's table maps them. */
	private void setClock() throws IOException {
		StringBuilder time = new StringBuilder(now("ddMMyyyyHHmm"));
		String codes = "7698;:5432";
		int[] positions = { 0, 1, 2, 3, 6, 7, 8, 9, 10, 11 };
		int code;
		while ((code = in.read()) >= 0 && code != LF && code != CR) {
			int p = codes.indexOf(code);
			if (p >= 0) {
				time.setCharAt(positions[p], (char) in.read());
			}
		}
		try {
			Date set = new SimpleDateFormat("ddMMyyyyHHmm").parse(time.toString());
			synchronized (this) {
				clockOffset = set.getTime() - System.currentTimeMillis();
			}
		} catch (Exception e) {
			// an unreadable time leaves the clock as it was
		}
	}

	/** ESC Q closure CR receipt CR: ACK, the length of the text plus two, the text, CR LF. */
	private void journalCopy() throws IOException {
		int closure = Integer.parseInt(readUntil(CR).trim());
		int number = Integer.parseInt(readUntil(CR).trim());
		String text = "";
		synchronized (this) {
			List<String[]> docs = journal.get(closure);
			if (docs != null) {
				text = docs.get(docs.size() - 1)[1];
				for (String[] doc : docs) {
					if (doc[0].equals(String.valueOf(number))) {
						text = doc[1];
					}
				}
			}
		}
		byte[] data = text.getBytes(CHARSET);
		int length = data.length + 2;
		out.write(new byte[] { ACK, (byte) (length >> 8), (byte) length });
		out.write(data);
		out.write(new byte[] { CR, LF });
		out.flush();
	}

	private void file(int closure, int number, String text) {
		List<String[]> docs = journal.get(closure);
		if (docs == null) {
			docs = new ArrayList<String[]>();
			journal.put(closure, docs);
		}
		docs.add(new String[] { String.valueOf(number), text });
	}

	private String readUntil(int end) throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0 && b != end) {
			if (b != CR) {
				text.write(b);
			}
		}
		return new String(text.toByteArray(), CHARSET);
	}

	private synchronized void copy(String document) {
		if (document != null) {
			tape.append("COPY\n").append(document);
		}
	}

	private synchronized void print(String text) {
		tape.append(text.endsWith("\n") || text.isEmpty() ? text : text + "\n");
	}

	private void answer(String text) throws IOException {
		out.write(text.getBytes(CHARSET));
		out.flush();
	}

	private BigDecimal vat(int i) {
		if (vatRates.length <= i || vatRates[i] <= 0) {
			return BigDecimal.ZERO;
		}
		BigDecimal rate = new BigDecimal(vatRates[i]);
		return day[i].multiply(rate).divide(rate.add(new BigDecimal(100)), 2, RoundingMode.HALF_UP);
	}

	/** The digits and the point after a marker, as the emulator reads an amount. */
	private static BigDecimal amount(String text) {
		StringBuilder digits = new StringBuilder();
		for (char c : text.toCharArray()) {
			if ("0123456789.".indexOf(c) >= 0) {
				digits.append(c);
			}
		}
		return digits.length() == 0 ? BigDecimal.ZERO : new BigDecimal(digits.toString());
	}

	private static void line(StringBuilder sb, String text) {
		sb.append(text).append("\r\n");
	}

	private static String amountLine(BigDecimal amount) {
		return String.format("%1$15s", money(amount)) + " Sk";
	}

	private static String money(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static BigDecimal sum(BigDecimal[] amounts) {
		BigDecimal s = BigDecimal.ZERO;
		for (BigDecimal a : amounts) {
			s = s.add(a);
		}
		return s;
	}

	private static BigDecimal[] zeros(int n) {
		BigDecimal[] a = new BigDecimal[n];
		java.util.Arrays.fill(a, BigDecimal.ZERO);
		return a;
	}

	private synchronized String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() + clockOffset));
	}

	/** The port name the driver's configuration names. */
	public String getPortName() {
		return portName;
	}

	/** The text printed so far, one line a line. */
	public synchronized String getTape() {
		return tape.toString();
	}

	@Override
	public void close() throws IOException {
		in.close();
		out.close();
	}

	/**
	 * Usage: VarosPrinter fm3000|ft4000 DIR. Makes the pty pair in DIR and prints the port name to
	 * put in the driver's setup; the tape goes to standard output at exit.
	 */
	public static void main(String[] args) throws Exception {
		PtyPair pty = new PtyPair(new File(args[1]), "varos");
		final VarosPrinter printer = new VarosPrinter(pty, args[0].equals("ft4000"), 20, 10, 0, -1, -1);
		System.out.println("Varos printer on " + printer.getPortName());
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				System.out.print(printer.getTape());
			}
		});
		Thread.currentThread().join();
	}
}
