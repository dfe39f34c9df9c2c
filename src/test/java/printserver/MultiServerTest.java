package printserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import printserver.helper.XmlDocument;
import sk.tallemex.stub.escpos.TextPrinter;
import sk.tallemex.stub.pty.PtyPair;
import sk.tallemex.stub.rawprinter.RawPrinterStandIn;

/**
 * A job sent over TCP to the print server, as the POS's print client sends it, is printed on the
 * printer its id names: a network printer on its raw port, a javax.print printer (the CUPS raw queue
 * "RECEIPT" that hands its jobs on to socket://127.0.0.1:9101) and a text printer on a serial line.
 */
public class MultiServerTest {

	@Test
	public void printsJobsReceivedOverTcp() throws Exception {
		try (RawPrinterStandIn network = new RawPrinterStandIn(9100, null);
				RawPrinterStandIn spooled = new RawPrinterStandIn(9101, null);
				PtyPair line = new PtyPair(Files.createTempDirectory("printserver").toFile(), "printer");
				TextPrinter serial = new TextPrinter(line.getDevicePort(), "US-ASCII")) {
			MultiServer server = new MultiServer();
			printserver.setup.NetworkMiniPrinter kitchen = new printserver.setup.NetworkMiniPrinter();
			kitchen.setPrinterId("KITCHEN");
			kitchen.setPrinterNameAddress("127.0.0.1");
			server.addSetup(kitchen);
			printserver.setup.WinPrinter bar = new printserver.setup.WinPrinter();
			bar.setPrinterId("BAR");
			bar.setPrinterName("RECEIPT");
			server.addSetup(bar);
			printserver.setup.SerialPrinter office = new printserver.setup.SerialPrinter();
			office.setPrinterId("OFFICE");
			office.setComPort(line.getHostPort());
			server.addSetup(office);
			server.start();
			try {
				assertEquals(6, send("KITCHEN", "2 x Goulash"));
				assertEquals(6, send("BAR", "1 x Lemonade"));
				assertEquals(6, send("OFFICE", "3 x Coffee"));
				assertEquals(21, send("CELLAR", "1 x Wine"));
			} finally {
				server.exit();
			}
			assertTrue(network.awaitJobs(1, 5000));
			String job = new String(network.getJobs().get(0), "US-ASCII");
			assertTrue(job.contains("2 x Goulash\r\n"), job);
			assertTrue(job.endsWith("\u001dVB\u0007"), job);
			assertTrue(spooled.awaitJobs(1, 30000));
			job = new String(spooled.getJobs().get(0), "US-ASCII");
			assertTrue(job.contains("1 x Lemonade\r\n"), job);
			assertTrue(serial.getTape().contains("3 x Coffee\n"), serial.getTape());
		}
	}

	/** The POS's print client, with no printers set up, ends when it is told to exit. */
	@Test
	public void printClientEndsOnExit() throws Exception {
		general.ERPSingleton.setConfig(new helper.setup.Setup());
		Client client = new Client();
		client.start();
		try {
			client.exit();
			client.join(5000);
			assertFalse(client.isAlive());
		} finally {
			client.interrupt();
		}
	}

	/** One job in the print client's frame: 2, then length|xml; returns the server's answer. */
	private static int send(String printerId, String line) throws Exception {
		XmlDocument doc = new XmlDocument();
		doc.setPrinterID(printerId);
		doc.addItem(line);
		byte[] xml = doc.toXML().getBytes("UTF-8");
		for (int attempt = 0;; attempt++) {
			try (Socket socket = new Socket("127.0.0.1", 4444)) {
				OutputStream out = socket.getOutputStream();
				out.write(2);
				out.write((xml.length + "|").getBytes("US-ASCII"));
				out.write(xml);
				out.flush();
				InputStream in = socket.getInputStream();
				int answer = in.read();
				out.write(1);
				return answer;
			} catch (java.net.ConnectException e) {
				if (attempt > 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}
}
