/*
 * Stand-in for a handheld data collector in its cradle (the POS's externaldatabank.unitech and
 * externaldatabank.cipherlab). It sits on the device end of a pty pair registered with gnu.io
 * under the setup's port name, keeps the items collected (EAN, amount, optional price), and on
 * upload sends them one a line, EAN;amount[;price] CR LF, followed by an empty line. From the
 * command line it runs in front of the program in the same JVM; each line typed on standard input
 * (EAN;amount[;price]) is collected, and an empty line uploads the batch:
 * java sk.tallemex.stub.externaldatabank.Collector PORT main.Class [args...]
 */
package sk.tallemex.stub.externaldatabank;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import sk.tallemex.stub.pty.PtyPair;

public class Collector implements AutoCloseable {

	private final PtyPair pty;
	private final OutputStream out;
	private final List<String> items = new ArrayList<String>();

	public Collector(File dir, String portName) throws IOException, InterruptedException {
		pty = new PtyPair(dir, portName);
		pty.registerAs(portName);
		out = new FileOutputStream(pty.getDevicePort());
	}

	/** Collects an item: its EAN, the amount and, when given, the price. */
	public synchronized void collect(String ean, String amount, String price) {
		items.add(ean + ";" + amount + (price == null ? "" : ";" + price));
	}

	/** Sends the collected batch to the cradle and starts a new one. */
	public synchronized void upload() throws IOException {
		StringBuilder batch = new StringBuilder();
		for (String item : items) {
			batch.append(item).append("\r\n");
		}
		batch.append("\r\n");
		out.write(batch.toString().getBytes("US-ASCII"));
		out.flush();
		items.clear();
	}

	@Override
	public void close() throws IOException {
		out.close();
		pty.close();
	}

	public static void main(String[] args) throws Exception {
		final Collector collector = new Collector(Files.createTempDirectory("collector").toFile(), args[0]);
		PtyPair.runProgram(args, 1, line -> {
			String[] item = line.split(";");
			if (item[0].equals("")) {
				collector.upload();
			} else {
				collector.collect(item[0], item.length > 1 ? item[1] : "1", item.length > 2 ? item[2] : null);
			}
		});
	}
}
