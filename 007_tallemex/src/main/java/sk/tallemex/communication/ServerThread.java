/*
 * Serves one client connection as a loop of commands, each read as a block whose first byte
 * selects the action. Byte 1, an empty block or end of stream closes the connection. Byte 3 reads
 * an identification block and answers with the listener's reply, and byte 4 answers with a
 * one-byte block. Any other byte goes to listener.processData, which reads and answers on the
 * socket itself. The listener hears of the end through exit, or through exitOnError when an
 * exception ends the loop.
 */
package sk.tallemex.communication;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ServerThread extends Thread {
	public static final int WAITING = 0x00;
	public static final int EXIT = 0x01;
	public static final int DATA_RECEIVED_READY = 0x02;
	public static final int DATA_TRANSFER_READY = 0x02;
	public static final int IDENTIFY = 0x03;
	public static final int VERIFY_CONNECTION = 0x04;
	
	private Socket socket = null;
	private Server server = null;
	
	private boolean exit=false;
	private int state = WAITING;
	private CommunicationListener listener;
	
	
	
	public ServerThread(Socket s, Server server, CommunicationListener listener) {
        this.socket = s;
        this.server = server;
        this.listener = listener;
        
        try { 
        	// With a 5 second read timeout, a silent client makes reads throw
        	// SocketTimeoutException so the loop can check the socket. A failure to set the
        	// timeout is ignored.
        	socket.setSoTimeout(5000); //5 sekund na timeout spojenia
        } catch (Exception e) { }
 	} 
	
	public void run() {
		try {
			while (!exit) {
				//cakanie na prikaz, pri timeoute sa skontroluje stav spojenia
				try {
					byte[] command = receiveData(socket);
					// The command byte is signed, so values from 0x80 up arrive negative and, like
					// 0 and 2, fall to the default branch.
					state = command.length == 0 ? EXIT : command[0];
				}
				catch (SocketTimeoutException ste) {
					// Only a closed or shut-down socket ends the loop; otherwise the thread keeps
					// waiting for the next command.
					if (socket.isClosed() || socket.isInputShutdown() || socket.isOutputShutdown()) {
						listener.exit(this);
						exit=true;
					}
					continue;
				}
				//koniec streamu, klient sa odpojil
				catch (EOFException eof) {
					state = EXIT;
				}
				switch (state) {
					//zatvori spojenie
					case EXIT:
						try {
							if(socket!=null) {
								socket.close();
							}
							
						} catch (IOException e) {
							
							e.printStackTrace();
						}
						listener.exit(this);
						exit = true;
						break;
						
					case IDENTIFY:
						byte[] data1 = receiveData(socket);
						
						// The identification block is decoded as UTF-8, and the listener's answer
						// is sent back in UTF-8.
						String answer2 = listener.newConnection(new String(data1, "UTF-8"), socket.getRemoteSocketAddress(), this);
						
						sendData(socket, answer2.getBytes("UTF-8"));
						break;
						
					case VERIFY_CONNECTION:
						sendData(socket, new byte[] {6});
						break;
					
					//prikaz spracuje listener
					default: 
						listener.processData(state, socket, this);
				}
				state=WAITING;
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.exitOnError(e, this);
		} finally {
			try {
				// The EXIT case has already closed the socket, so this check avoids closing it
				// twice.
				if (socket != null && !socket.isClosed())
					socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends one block of data (see Communication.sendData) and waits for its acknowledgement.
	 */
	public static boolean sendData(Socket socket, byte[] data) throws IOException {
		return Communication.sendData(socket.getOutputStream(), socket.getInputStream(), data);
	}
	
	/**
	 * Receives one block of data sent by sendData.
	 */
	public static byte[] receiveData(Socket socket) throws IOException {
		return Communication.readData(socket.getOutputStream(), socket.getInputStream());
	}
	
	private void processData(String[] data) {
		for (int i=0; i<data.length; i++) {
			
		}
	}
}
