package sk.tallemex.communication;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

public interface CommunicationListener {
	public String newConnection(String identification, SocketAddress sa, ServerThread cl);
	public void exit(ServerThread cl);
	/**
	 * Handles the command orderNo; the data of the command are read from and the answer written
	 * to the socket. Returns 0 when the command was handled.
	 */
	public int processData(int orderNo, Socket socket, ServerThread cl) throws IOException;
	public void exitOnError(Exception e, ServerThread cl);
}
