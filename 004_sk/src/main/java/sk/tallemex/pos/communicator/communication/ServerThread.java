/*
 * Serves one client connection as a small state machine driven by bytes from the socket. In
 * WAITING it reads one byte and uses it as the next state: 1 closes the connection, 2 reads one
 * length-prefixed XML message, and any other value returns to WAITING. Each message is decoded
 * with XStream, passed to Server.sendMessage and answered with one byte, 6 if accepted or 21 if
 * not. When the loop ends, the socket is closed and the thread reports itself finished to the
 * server.
 */
package sk.tallemex.pos.communicator.communication;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import sk.tallemex.pos.communication.message.xml.Message;
import sk.tallemex.pos.communication.message.xml.RelativeCommodityAmount;

/**
 * ServerThread - pre kazdu komunikaciu sa vytvara jedna takato nit 
 *
 */
public class ServerThread extends Thread {

	public static final int WAITING = 0;
	public static final int EXIT = 1;
	public static final int DATA_RECEIVED_READY = 2;
	
	/**
	 * socket pomocou ktoreho sa naviazalo spojenie
	 */
	private Socket socket = null;
	
	/**
	 * objekt kontrolujuci pripravene pripojenia, ktory tuto nit vytvoril
	 */
	private Server server = null;
	
	/**
	 * prikaz pre ukoncenie behu komunikacie
	 */
	private volatile boolean exit = false;
	
	/**
	 * vnutorna premenna ukladajuca stav komunikacie
	 */
	private int state = WAITING;

	public ServerThread(Socket socket, Server server) {
		super("MultiServerThread");
		this.socket = socket;
		this.server = server;
	}

	public void run() {

		if (server == null)
			return;

		try {
			
			// The length digits and the XML body are both read through this one buffer, so bytes
			// it has read ahead are not lost between the two.
			BufferedInputStream iStream = new BufferedInputStream(socket.getInputStream());
			OutputStream oStream = socket.getOutputStream();

			while (!exit) {

				switch (state) {
				
				case WAITING:
					state = iStream.read();
					// koniec prudu - klient sa odpojil
					if (state == -1)
						state = EXIT;
					break;
				
				case EXIT:
					try {
						if (socket != null)
							socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					exit = true;
					break;
					
				case DATA_RECEIVED_READY:
					
					StringBuilder sb = new StringBuilder();
					
					int b = iStream.read();
					
					// The digits up to '|' form the length; for "120|" the builder holds "120".
					while( b != '|' && b != -1 && !socket.isInputShutdown() && !socket.isOutputShutdown() ){
						sb.append((char) b);
						b = iStream.read();
					}
					
					if (b == -1)
						state = EXIT;
					else if( !socket.isInputShutdown() && !socket.isOutputShutdown() ){
						// A non-numeric or empty prefix throws NumberFormatException, which is
						// caught below as a RuntimeException and ends the connection.
						int len = Integer.parseInt(sb.toString());
						
						byte[] xml = new byte[len];
						// readFully waits for exactly len bytes and throws EOFException if the
						// stream ends first.
						new DataInputStream(iStream).readFully(xml);
						Message message = fromXML( new String(xml, "UTF-8") );
						if (server.sendMessage(message)) {
							oStream.write(6); // ACK
						} else {
							oStream.write(21); // NAK
						}
						state = WAITING;
					}
					
					break;
				default:
					state = WAITING;
					break;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				if (socket != null && !socket.isClosed())
					socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		server.serverThreadFinished(this);

	}

	/**
	 * Closing the socket makes a blocked read fail, so run leaves through its catch even while it
	 * is not checking the flag.
	 */
	public void exitServerThread() {
		exit = true;
		interrupt();
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A new XStream is built for each message, with aliases taken from the annotations on
	 * RelativeCommodityAmount and further setup from Message.allowMessageTypes.
	 */
	protected Message fromXML(String xmlString) {
		XStream xstream = new XStream(new DomDriver());
		Annotations.configureAliases(xstream, new Class[] { RelativeCommodityAmount.class });
		Message.allowMessageTypes(xstream);
		return (Message) xstream.fromXML(xmlString);
	}

}
