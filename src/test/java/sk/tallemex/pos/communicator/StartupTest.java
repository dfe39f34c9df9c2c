package sk.tallemex.pos.communicator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.tallemex.pos.communication.message.xml.FinishedParagon;
import sk.tallemex.pos.communication.message.xml.Message;
import sk.tallemex.pos.communication.message.xml.RelativeCommodityAmount;
import sk.tallemex.pos.communication.message.xml.SellingItem;
import sk.tallemex.utils.File;

/**
 * The communicator, started with its shipped configuration in a new working folder, stores what a
 * POS sends it (port 5558) and sends it on to its server (port 5559), in the same frame: a stock
 * change, then a finished bill with its two items.
 */
class StartupTest {

	@Test
	void storesAndForwardsAPosMessage(@TempDir Path dir) throws Exception {
		Process hub = startHub(dir);
		try (ServerSocket server = new ServerSocket(5559)) {
			server.setSoTimeout(60000);
			RelativeCommodityAmount sent = new RelativeCommodityAmount();
			sent.setCommodityCode("C1");
			sent.setWarehouseCode("W1");
			sent.setDeltaAmount(new BigDecimal("2.00"));
			sent.setDeltaAmountBlocked(new BigDecimal("1.00"));
			sent.setMessageCreationPosId(7);
			assertEquals(6, send(sent));
			FinishedParagon bill = new FinishedParagon();
			bill.setParagonNumber(12L);
			bill.setParagonDate(new java.util.Date());
			bill.setMessageCreationPosId(7);
			for (String code : new String[] { "C1", "C2" }) {
				SellingItem item = new SellingItem();
				item.setCommodityCode(code);
				item.setAmount(BigDecimal.ONE);
				bill.addItem(item);
			}
			assertEquals(6, send(bill));

			try (Socket hubClient = server.accept()) {
				hubClient.setSoTimeout(60000);
				Message forwarded = receive(hubClient);
				assertTrue(forwarded instanceof RelativeCommodityAmount);
				assertEquals("C1", ((RelativeCommodityAmount) forwarded).getCommodityCode());
				assertEquals(new BigDecimal("2.00"), ((RelativeCommodityAmount) forwarded).getDeltaAmount());
				assertEquals(7, forwarded.getMessageCreationPosId());
				FinishedParagon forwardedBill = (FinishedParagon) receive(hubClient);
				assertEquals(12L, forwardedBill.getParagonNumber());
				assertEquals(2, forwardedBill.getItemsCount());
				assertEquals("C2", ((SellingItem) forwardedBill.getItem(1)).getCommodityCode());
			}
		} finally {
			hub.destroy();
			hub.waitFor();
		}
	}

	/** The XML of a frame may reach the hub in two parts, as a network delivers it: it is read whole and stored. */
	@Test
	void readsAFrameThatArrivesInTwoParts(@TempDir Path dir) throws Exception {
		Process hub = startHub(dir);
		try {
			RelativeCommodityAmount sent = new RelativeCommodityAmount();
			sent.setCommodityCode("C1");
			sent.setDeltaAmount(new BigDecimal("2.00"));
			sent.setMessageCreationPosId(7);
			assertEquals(6, send(sent, 500));
		} finally {
			hub.destroy();
			hub.waitFor();
		}
	}

	/** The hub reads POS messages only: a bill whose items hold an object of another class is refused. */
	@Test
	void refusesABillHoldingAnotherClass() {
		String xml = "<sk.tallemex.pos.communication.message.xml.FinishedParagon><items>"
				+ "<sk.tallemex.pos.communicator.setup.ServerSetup/></items></sk.tallemex.pos.communication.message.xml.FinishedParagon>";
		var thread = new sk.tallemex.pos.communicator.communication.ServerThread(null, null) {
			Message read() { return fromXML(xml); }
		};
		assertThrows(com.thoughtworks.xstream.XStreamException.class, thread::read);
	}

	/** The hub, started with its shipped configuration in the given working folder. */
	private static Process startHub(Path dir) throws Exception {
		File.copyDirectory(new java.io.File("004_sk/configuration"), dir.resolve("configuration").toFile());
		return new ProcessBuilder(new java.io.File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
				Startup.class.getName()).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("out.log").toFile()).start();
	}

	/** Reads one forwarded frame and acknowledges it, as the hub's server does. */
	private static Message receive(Socket hubClient) throws Exception {
		InputStream in = hubClient.getInputStream();
		assertEquals(2, in.read());
		StringBuilder length = new StringBuilder();
		for (int c = in.read(); c != '|'; c = in.read())
			length.append((char) c);
		Message forwarded = Message.fromXML(new String(in.readNBytes(Integer.parseInt(length.toString())), "UTF-8"));
		hubClient.getOutputStream().write(6);
		return forwarded;
	}

	/** Sends one message as the POS's communicator synchronizer does; returns the answer. */
	private static int send(Message message) throws Exception {
		return send(message, 0);
	}

	/** As send(message), with the second half of the XML sent that many milliseconds after the first. */
	private static int send(Message message, int pause) throws Exception {
		byte[] xml = message.toXML().getBytes("UTF-8");
		for (int attempt = 0;; attempt++) {
			try (Socket socket = new Socket("127.0.0.1", 5558)) {
				socket.setSoTimeout(60000);
				OutputStream out = socket.getOutputStream();
				out.write(2);
				out.write((xml.length + "|").getBytes("UTF-8"));
				out.write(xml, 0, xml.length / 2);
				out.flush();
				Thread.sleep(pause);
				out.write(xml, xml.length / 2, xml.length - xml.length / 2);
				out.flush();
				int answer = socket.getInputStream().read();
				out.write(1);
				return answer;
			} catch (java.net.ConnectException e) {
				if (attempt > 300)
					throw e;
				Thread.sleep(100);
			}
		}
	}
}
