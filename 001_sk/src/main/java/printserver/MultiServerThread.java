/*
 * Serves one client connection as a small state machine driven by single bytes. In WAITING it
 * reads one byte and treats it as the next state: 2 starts a transfer, 1 or end of stream closes
 * the connection, and any other value returns to waiting. A transfer reads a decimal length up to
 * '|', then exactly that many XML bytes, asks the shared MultiServer to print the document and
 * answers with one byte. MultiServer pushes pause and stop through stateChanged.
 */
package printserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.Level;

import printserver.helper.XmlDocument;

public class MultiServerThread extends Thread implements ServerStateListener {
	public static final int WAITING = 0;
	public static final int EXIT = 1;
	public static final int DATA_RECEIVED_READY = 2;
	
	private Socket socket = null;
	private MultiServer printServer = null;

	private boolean exit = false;
	private int state = WAITING;
	
	// stav servera: 0 = pozastaveny, 1 = bezi, 2 = zastaveny
	private int serverState = PLAY;

	public MultiServerThread(Socket socket, MultiServer server) {
		super("MultiServerThread");
		this.socket = socket;
		this.printServer = server;
		if (MultiServer.LOG)
			MultiServer.logger.log(Level.INFO, "PRINTSERVER: ADDRESS: " + socket.getRemoteSocketAddress() + " THREAD: " + getId());
	}

	public void run(){
		if (printServer == null)
			return;
		
		try {
			BufferedInputStream iStream = new BufferedInputStream(socket.getInputStream());
			OutputStream oStream = socket.getOutputStream();

			// While paused the loop keeps turning without reading, so nothing is taken from the
			// client until the state changes.
			while(!exit && serverState != STOP) {
				if(serverState == PAUSE)
					continue;
				// Read data from the client
				switch (state) {
				case WAITING:
					state = iStream.read();
					if (state < 0)
						state = EXIT;
					if (MultiServer.LOG)
						MultiServer.logger.log(Level.INFO, "PRINTSERVER: WAITING " + state + " THREAD: " + getId());
					break;
				case EXIT:
					if (MultiServer.LOG)
						MultiServer.logger.log(Level.INFO, "PRINTSERVER: EXIT THREAD: " + getId());
					try {
						if(socket != null)
							socket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					exit = true;
					break;
				case MultiServerThread.DATA_RECEIVED_READY:
					if (MultiServer.LOG)
						MultiServer.logger.log(Level.INFO, "PRINTSERVER: DATA_RECEIVE_READY THREAD: " + getId());
					StringBuilder sb = new StringBuilder();
					int b = iStream.read();
					// Collects the length digits, e.g. "250|" gives "250"; a non-numeric prefix
					// makes parseInt throw, which ends the thread and closes the socket.
					while (b >= 0 && b != '|' && !socket.isInputShutdown() && !socket.isOutputShutdown()) {
						sb.append((char) b);
						b = iStream.read();
					}
					if (b < 0)
						throw new IOException("Connection closed while reading length");
					if (!socket.isInputShutdown() && !socket.isOutputShutdown()) {
						int xmlLength = Integer.parseInt(sb.toString());
						if (xmlLength < 0)
							throw new IOException("Invalid length: " + xmlLength);
						ByteArrayOutputStream xml = new ByteArrayOutputStream();
						byte[] buffer = new byte[8192];
						// read until the whole announced length has arrived
						int readCounter = 0;
						while (readCounter < xmlLength) {
							// Reads in chunks of at most 8192 bytes and never past the announced
							// length, so bytes of the next message stay in the stream; if the
							// stream ends early, the partial XML is parsed.
							int n = iStream.read(buffer, 0, Math.min(buffer.length, xmlLength - readCounter));
							if (n < 0)
								break;
							xml.write(buffer, 0, n);
							readCounter += n;
						}
						
						XmlDocument doc = XmlDocument.fromXML(new String(xml.toByteArray()));
						if (doc != null) {
							// 6 = ACK, 21 = NAK
							if (printServer.printDocument(doc))
								oStream.write(6);
							else
								oStream.write(21);
						} else {
							oStream.write(21);
						}
						// Returns to WAITING only after replying, so the next byte is read as a
						// new command.
						state = WAITING;
					}
					break;
				default:
					if (MultiServer.LOG)
						MultiServer.logger.log(Level.INFO, "PRINTSERVER: DEFAULT  THREAD: " + getId());
					state = WAITING;
					break;
				}
			}

		}catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			if (MultiServer.LOG)
				MultiServer.logger.log(Level.INFO, "PRINTSERVER: multiserverthread THREAD: " + getId(), e);
		} finally {
			try {
				if (socket != null && !socket.isClosed())
					socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	public void stateChanged(int state) {
		this.serverState = state;
	}
}
