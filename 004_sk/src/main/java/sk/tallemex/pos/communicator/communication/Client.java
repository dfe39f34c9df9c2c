/*
 * Sends stored synchronization records whose posId matches the id in the server setup to that
 * server over a TCP socket, and deletes each record once the server acknowledges it. run repeats
 * sendDataToServer until exit() is called, sleeping one second whenever a pass sends nothing. Each
 * record goes out as one start byte, then the XML length in decimal followed by '|', then the
 * UTF-8 XML itself, and the client then waits for a single reply byte. The listener map is
 * separate from this loop and only serves sendMessage.
 */
package sk.tallemex.pos.communicator.communication;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.hibernate.Session;
import org.hibernate.Transaction;

import sk.tallemex.pos.communication.message.xml.Message;
import sk.tallemex.pos.communicator.MessageListener;
import sk.tallemex.pos.communicator.dao.Synchronization;
import sk.tallemex.pos.communicator.hibernate.HibernateUtil;
import sk.tallemex.pos.communicator.setup.ServerSetup;

public class Client extends Thread {

	static Logger logger = Logger.getLogger(Client.class.toString());
	
	/**
	 * These are protocol bytes: 1 tells the peer to close and 2 announces a record, the same
	 * values ServerThread reads as its EXIT and DATA_RECEIVED_READY states.
	 */
	public static final int EXIT = 1;
	public static final int DATA_TRANSFER_READY = 2;
	
	private ServerSetup setup;

	/**
	 * The field is volatile because exit() runs on a different thread from run().
	 */
	private volatile boolean exit = false;

	private volatile Socket socket = null;

	/**
	 * The map is used as a set whose values are always null, so adding the same listener twice
	 * keeps a single entry.
	 */
	protected Map<MessageListener, Object> messageListener = new HashMap<MessageListener, Object>();
	
	public Client(ServerSetup s) {
		this.setup = s;
	}
	
	public void addMessageListener( MessageListener messageListener ){
		synchronized (this.messageListener) {
			this.messageListener.put(messageListener, null);
		}
	}
	
	public Object removeMessageListener( MessageListener messageListener ){
		synchronized (this.messageListener) {
			return this.messageListener.remove(messageListener);
		}
	}
	
	public void sendMessage( Message message ) {
		synchronized (messageListener) {
			Iterator<MessageListener> it = messageListener.keySet().iterator();
			while( it.hasNext() )
				it.next().setMessage(message);
		}
	}

	public void run() {

		while (!exit) {

			try {
				if (!sendDataToServer())
					Thread.sleep(1000);
			} catch (InterruptedException e) {
				break;
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}

		// The client tells the server to end the connection before closing; the close still
		// happens in finally if the write fails.
		if (socket != null && !socket.isClosed())
			try {
				socket.getOutputStream().write(EXIT);
			} catch (Exception e) {
				logger.log(Level.INFO, e.getMessage(), e);
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
	}

	/**
	 * Returns true only if at least one record was acknowledged and deleted. A failed connect
	 * leaves socket null and returns false, so run waits a second before retrying.
	 */
	private boolean sendDataToServer() {
		int used = 0;

		if (socket == null) {
			try {
				socket = new Socket(setup.getAddress(), setup.getPort());

			} catch (UnknownHostException e) {
				logger.info("Don't know about host: " + setup.getId() + " ["
						+ setup.getAddress() + ":" + setup.getPort() + "]");
				socket = null;
				return false;

			} catch (IOException e) {
				logger.info("Couldn't get I/O for the connection to: "
						+ setup.getId() + " [" + setup.getAddress() + ":"
						+ setup.getPort() + "]");
				socket = null;
				return false;
			}

		} else if (socket.isClosed()) {
			try {
				socket = new Socket(setup.getAddress(), setup.getPort());

			} catch (UnknownHostException e) {
				logger.info("Don't know about host: " + setup.getId() + " ["
						+ setup.getAddress() + ":" + setup.getPort() + "]");
				socket = null;
				return false;

			} catch (IOException e) {
				logger.info("Couldn't get I/O for the connection to: "
						+ setup.getId() + " [" + setup.getAddress() + ":"
						+ setup.getPort() + "]");
				socket = null;
				return false;
			}
		}

		// send on what is stored for the server, oldest first; a record is deleted once the
		// server acknowledges it
		Session session = HibernateUtil.getSessionFactory().openSession();
		try {
			// Each pass takes at most 10 records, so a long backlog goes out in batches with no
			// pause between them.
			List<?> records = session.createQuery("from Synchronization where posId = :posId order by id")
					.setLong("posId", setup.getId()).setMaxResults(10).list();
			OutputStream writer = socket.getOutputStream();
			for (Object record : records) {
				byte[] xml = ((Synchronization) record).toMessage().toXML().getBytes("UTF-8");
				writer.write(DATA_TRANSFER_READY);
				// For a 120-byte document the frame is byte 2, then the text "120|", then the 120
				// bytes, which ServerThread parses back in that order.
				writer.write((xml.length + "|").getBytes("UTF-8"));
				writer.write(xml);
				writer.flush();
				// 6 = ACK
				if (socket.getInputStream().read() != 6)
					break;
				// Any reply other than 6, such as 21 or end of stream, has already left the loop
				// and keeps the record for the next pass. Only acknowledged records are deleted,
				// each in its own transaction.
				Transaction tx = session.beginTransaction();
				session.delete(record);
				tx.commit();
				used++;
			}
		} catch (IOException e) {
			// Closing the socket here marks it closed, so the next pass opens a fresh connection.
			logger.log(Level.INFO, e.getMessage(), e);
			try {
				socket.close();
			} catch (IOException e1) {
			}
		} finally {
			session.close();
		}

		if (used > 0)
			return true;
		else
			return false;
	}

	/**
	 * Interrupting wakes the one-second sleep, and closing the socket unblocks a pending read or
	 * write. Because the socket is then closed, run skips sending the exit byte.
	 */
	public void exit() {
		exit = true;
		interrupt();
		Socket s = socket;
		if (s != null)
			try {
				s.close();
			} catch (IOException e) {
			}
	}

}
