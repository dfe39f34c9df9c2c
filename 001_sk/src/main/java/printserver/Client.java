/*
 * Runs as a background thread that pushes stored print documents to print servers. Each pass reads
 * the printers from the application configuration. For each printer it opens or reuses one socket,
 * keyed by printer id, and takes up to 10 pending document ids. Each document goes out as a ready
 * byte followed by "length|xml", and the thread waits for a one-byte reply; an acknowledged
 * document is deleted. A pass that deletes nothing is followed by a one-second pause, and an
 * interrupt noticed during that pause makes the thread send the exit byte to every open socket and
 * stop.
 */
package printserver;

import general.ERPSingleton;

import helper.setup.standard.PrinterSetup;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.Document;

public class Client extends Thread {
	static Logger logger = Logger.getLogger(Client.class.toString());
	public static final int EXIT = 1;
	public static final int DATA_TRANSFER_READY = 2;

	/**
	 * Set by exit() and checked once per pass, so the thread finishes its current pass first; this
	 * path returns without sending the exit byte to the servers.
	 */
	private volatile boolean exit = false;

	/**
	 * Keyed by printer id; a null value marks a printer whose last connect or send failed, and the
	 * next pass tries to connect again.
	 */
	Map<String, Socket> sockets = new HashMap<String, Socket>();

	public Client() {
	}

	@Override
	public void run() {
		while (!exit) {
			try {
				if (!sendDataToPrintServer())
					// wait 1s
					Thread.sleep(1000);
			} catch (InterruptedException ex) {
				if (MultiServer.LOG)
					MultiServer.logger.log(Level.INFO,
							"PRINTSERVER: INTERRUPTED THREAD: " + getId(), ex);
				if (MultiServer.LOG)
					MultiServer.logger.log(Level.INFO,
							"PRINTSERVER: EXIT SEQUENCE THREAD: " + getId());
				for (Socket socket : sockets.values()) {
					if (socket != null && !socket.isClosed()) {
						try {
							socket.getOutputStream().write(EXIT);
						} catch (Exception e) {
							logger.log(Level.INFO, e.getMessage(), e);
						}
					}
				}
				return;
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}

		}
	}

	private boolean sendDataToPrintServer() {
		List<PrinterSetup> printers = ERPSingleton.getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse().getPrintersSetup();
		int used = 0;
		for (PrinterSetup printer : printers) {
			Socket socket = null;
			// An unknown id, a null entry and a closed socket all lead to a new connection; only
			// an open socket found in the map is reused.
			if (sockets.containsKey(printer.getPrinterId())) {

				socket = sockets.get(printer.getPrinterId());

				if (socket == null) {
					try {
						socket = new Socket(printer.getPrintServerAddress(),
								printer.getPrintServerPort());
						sockets.put(printer.getPrinterId(), socket);
					} catch (UnknownHostException e) {
						sockets.put(printer.getPrinterId(), null);
						continue;
					} catch (IOException e) {
						sockets.put(printer.getPrinterId(), null);
						continue;
					}
				} else if (socket.isClosed()) {
					try {
						socket = new Socket(printer.getPrintServerAddress(),
								printer.getPrintServerPort());
						sockets.put(printer.getPrinterId(), socket);
					} catch (UnknownHostException e) {
						sockets.put(printer.getPrinterId(), null);
						continue;
					} catch (IOException e) {
						sockets.put(printer.getPrinterId(), null);
						continue;
					}
				}
			} else {
				System.out.println("nenasiel som socket");
				try {
					socket = new Socket(printer.getPrintServerAddress(), printer.getPrintServerPort());
					sockets.put(printer.getPrinterId(), socket);
				} catch (UnknownHostException e) {
					sockets.put(printer.getPrinterId(), null);
					continue;
				} catch (IOException e) {
					sockets.put(printer.getPrinterId(), null);
					continue;
				}
			}
			try {
				// At most 10 documents per printer are handled in one pass.
				List<Long> ids = Document.getDocIds(printer.getPrinterId(), 10);
				OutputStreamWriter writer = new OutputStreamWriter(socket.getOutputStream());

				for (Long id : ids) {
					printserver.helper.Document doc = new printserver.helper.Document(id);
					if (!doc.isNew()) {
						if (MultiServer.LOG) {
							MultiServer.logger.log(Level.INFO, "PRINTSERVER: SEND TO SERVER " + doc.createXmlDocument().toXML() + " THREAD: " + getId());
						}

						writer.write(DATA_TRANSFER_READY);
						writer.flush();

						String xml = doc.createXmlDocument().toXML();
						// The length prefix counts the XML's bytes in the platform charset, which
						// is also the charset the writer uses; e.g. a 250-byte XML goes out as
						// "250|" followed by the XML.
						writer.write(xml.getBytes().length + "|");
						writer.write(xml);
						writer.flush();
						// check message which comes back from server (6 = ACK)
						int answer = socket.getInputStream().read();
						if (answer == 6) {
							try {
								System.out.println("delete doc");
								doc.delete();
								used++;
							} catch (SQLException e) {
								if (MultiServer.LOG) {
									MultiServer.logger.log(Level.INFO, "PRINTSERVER: SEND DOCUMENT SQLEXCEPTION THREAD: " + getId(), e);
								}
							}
						} else {
							if (MultiServer.LOG) {
								MultiServer.logger.log(Level.INFO, "PRINTSERVER: SEND TO SERVER ANSWER: " + answer + " THREAD: " + getId());
							}
						}

					} else {
						if (MultiServer.LOG) {
							MultiServer.logger.log(Level.INFO, "PRINTSERVER: SEND TO SERVER NONE THREAD: " + getId());
						}
					}
				}

			} catch (IOException e) {
				System.out.println("xxxxx");
				// A failed read or write drops the socket from reuse; the next pass reconnects to
				// this printer and resends whatever was not yet deleted.
				sockets.put(printer.getPrinterId(), null);
				logger.log(Level.WARNING, e.getMessage(), e);
				System.out.println("IOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO");
			} catch (Exception e) {
				if (MultiServer.LOG)
					MultiServer.logger.log(Level.INFO, "PRINTSERVER: EXCEPTION  THREAD: " + getId(), e);
			}
		}
		if (used > 0)
			return true;
		else
			return false;
	}

	public void exit() {
		exit = true;
	}
}
