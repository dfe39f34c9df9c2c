/*
 * Accepts connections on the configured port and runs one ServerThread for each, keeping the
 * running threads in a map guarded by its own lock. The accept loop wakes at least once a second
 * to check the exit flag or an interrupt. Each ServerThread hands decoded messages back through
 * sendMessage, which passes them to every registered listener. A ServerThread removes itself
 * through serverThreadFinished when it ends. exit first tells every running ServerThread to stop
 * and then stops the accept loop.
 */
package sk.tallemex.pos.communicator.communication;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.communication.message.xml.Message;
import sk.tallemex.pos.communicator.MessageListener;
import sk.tallemex.pos.communicator.setup.ClientSetup;

/**
 * 
 * Server - zabezpecuje sietovu komunikaciu, na zadanom porte caka na dotaz od clienta.<br>
 * Po nadviazani komunikacie vytvori pouzivatelovu komunikacnu niti NS a caka na dalsi dotaz od clienta<br>
 *
 */
public class Server extends Thread {

	static Logger logger = Logger.getLogger(Server.class.toString());
	
	/**
	 * listener pre message
	 */
	protected Map<MessageListener, Object> messageListener = new HashMap<MessageListener, Object>();
	
	/**
	 * clienti, ktori sa mozu k nam pripojit
	 */
	private Map<Long, ClientSetup> clients = new HashMap<Long, ClientSetup>();
	
	/**
	 * bezace komunikacie
	 */
	private Map<ServerThread, Object> threads = new HashMap<ServerThread, Object>();
	
	/**
	 * port na ktorom pogram caka na spojenie od clienta
	 */
	protected int listenPort;
	
	/**
	 * prikaz pre ukoncenie behu komunikacie
	 */
	private boolean exit = false;
	
	/**
	 * Clients are keyed by id, so a later entry with the same id replaces an earlier one.
	 */
	public Server(List<ClientSetup> clients, int listenPort) {
		
		Iterator<ClientSetup> it = clients.iterator();
		while( it.hasNext() ){
			ClientSetup s = it.next();
			this.clients.put(s.getId(), s);
		}
			
		this.listenPort = listenPort;
		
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
	
	/**
	 * Every listener is called even after one refuses. The result is true only if all listeners
	 * accept, and it is also true when there are no listeners; ServerThread answers 6 or 21 from
	 * it.
	 */
	public boolean sendMessage( Message message ) {
		boolean status = true;
		
		synchronized (messageListener) {
			Iterator<MessageListener> it = messageListener.keySet().iterator();
			while( it.hasNext() ) {
				if( !it.next().setMessage(message) )
					status = false;
			}
		}
		
		return status;
	}
	
	public void run() {
		ServerSocket serverSocket = null;

		try {
			
			try {
				serverSocket = new ServerSocket(listenPort);
				// The one-second timeout lets accept return so the loop can check exit; the
				// resulting SocketTimeoutException is ignored below.
				serverSocket.setSoTimeout(1000);
			
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Could not listen on port: "
						+ listenPort);
				return;
			}

			while (!exit) {
				
				try {
					// An interrupt that arrives during accept leaves the thread's interrupt flag
					// set, so this sleep throws at once and ends the loop.
					Thread.sleep(1);
				} catch (InterruptedException e) {
					break;
				}
				
				try {
					
					Socket socket = serverSocket.accept();
					if (socket.isConnected()) {

						logger.log(Level.INFO, "trying establish connection ... ["
								+ socket.getRemoteSocketAddress() + ":"
								 + socket.getPort() + "]"
								+ "\nLocalPort: " + socket.getLocalPort());

						// The thread is registered before start, so a thread that ends at once
						// still finds its own entry to remove.
						ServerThread thread = new ServerThread(socket, this);
						thread.setPriority(Thread.MIN_PRIORITY);
						synchronized (threads) {
							threads.put(thread, null);
						}
						thread.start();

						logger.log(Level.INFO, "connection established... ["
								+ socket.getRemoteSocketAddress() + ":"
								 + socket.getPort() + "]"
								+ "\nLocalPort: " + socket.getLocalPort() );

					}

				} catch (SocketTimeoutException e) {
				} catch (IOException e) {
					// Any other I/O error closes the listening socket and ends run through the
					// outer catch.
					serverSocket.close();
					throw e;
				}

			}

			serverSocket.close();

		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	public void exit() {
		List<ServerThread> list;
		synchronized (threads) {
			// Stopping works on a copy, so threads can remove themselves from the map while the
			// list is walked.
			list = new ArrayList<ServerThread>(threads.keySet());
		}
		Iterator<ServerThread> it = list.iterator();
		while( it.hasNext() )
			it.next().exitServerThread();
		
		exit = true;
		interrupt();
	}
	
	public void serverThreadFinished( ServerThread thread ){
		synchronized (threads) {
			threads.remove(thread);
		}
	}
	
}
