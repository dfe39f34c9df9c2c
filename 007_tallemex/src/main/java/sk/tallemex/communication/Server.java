/*
 * Runs an accept loop on its own thread and hands each incoming connection to a new ServerThread;
 * all of these threads share one CommunicationListener. Calling interrupt() stops the loop: accept
 * waits at most one second, after which the loop notices the interrupt flag and closes the server
 * socket. A failure to bind is logged and ends the thread, and any other I/O error closes the
 * socket, is logged and also ends it.
 */
package sk.tallemex.communication;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Server extends Thread {
	static Logger logger = Logger.getLogger(Server.class.toString());
	
	private int port = 5556;
	private CommunicationListener listener=null;
	
	public Server(int port, CommunicationListener cl) {
		this.port = port;
		this.listener=cl;
	}
	
	public void run() {
		ServerSocket serverSocket = null;
        
		try {
			try {
	            serverSocket = new ServerSocket(port);
	            // Without this timeout accept would block forever, and an interrupt would never be
	            // noticed.
	            serverSocket.setSoTimeout(1000);
	        } catch (IOException e) {
	        	logger.log(Level.SEVERE,"Could not listen on port: "+port);
	        	return;
	        }

			//loop aby sa to neukoncilo "samo od seba"
	        while (true) {
	        	//do pokial sa nestopne vlakno
	        	try { Thread.sleep(1); } catch (InterruptedException e) { 
	        		// Sleep throws at once when the interrupt flag is set; closing the socket here
	        		// releases the port.
	        		serverSocket.close(); 
	        		return; 
	        	}
	        	
	            Socket socket = null;
	            try {
	            	socket = serverSocket.accept();
	            	
	            	if(socket.isConnected()) {
	            		logger.log(Level.INFO,"trying establish connection ... ["+socket.getRemoteSocketAddress()+":"+socket.getPort()+"]"+"\nLocalPort: "+socket.getLocalPort());
	            		
	            		ServerThread st = new ServerThread(socket, this, listener);
	            		// Each connection runs on its own minimum-priority thread, so a slow
	            		// client does not hold up the accept loop.
	            		st.setPriority(Thread.MIN_PRIORITY);
	            		st.start();
	                    logger.log(Level.INFO,"connection established... ["+socket.getRemoteSocketAddress()+":"+socket.getPort()+"]"+"\nLocalPort: "+socket.getLocalPort());
	            	}
	            }
	            catch (SocketTimeoutException ste) {
	            	//ziadne nove spojenie, znova skontroluj prerusenie vlakna
	            }
	            catch (IOException ioe) {
	            	// The socket is closed before rethrowing because the outer catch only logs,
	            	// after which the thread ends.
	            	serverSocket.close();
	            	throw ioe;
	            }
	        }
		} catch (IOException ioe) {
			logger.log(Level.SEVERE,ioe.getMessage(),ioe);
		}
	}
}
