package sk.tallemex.communication;

import java.net.SocketAddress;

public interface CommunicationListener {
	public String newConnection(String identification, SocketAddress sa, ServerThread cl);
	public void exit(ServerThread cl);
	public String processData(String data, ServerThread cl);
	public void exitOnError(Exception e, ServerThread cl);
}
