package sk.tallemex.communication;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
        	socket.setSoTimeout(5000); //5 sekund na timeout spojenia
        } catch (Exception e) { }
 	} 
	
	public void run() {
		try {
			char b;
			BufferedInputStream iStream = new BufferedInputStream(socket.getInputStream());
			OutputStream oStream = socket.getOutputStream();
			
			while (!exit) {
				switch (state) {
					//cakanie na prikaz, pri timeoute sa skontroluje stav spojenia, teda nesmieme byt v read() zaseknuti
					case WAITING:
						try {
							state=iStream.read();
							//koniec streamu, klient sa odpojil
							if (state == -1) {
								state = EXIT;
							}
						}
						catch (SocketTimeoutException ste) {
							state = WAITING;
							if (socket.isClosed() || socket.isInputShutdown() || socket.isOutputShutdown()) {
								listener.exit(this);
								exit=true;
							}							
						}
						break;
						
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
						
					//prijmi data
					case DATA_RECEIVED_READY:
						StringBuilder length = new StringBuilder();
						
						b=(char)iStream.read();
						
						while (b != '|')
						{
							if (socket.isInputShutdown() || socket.isOutputShutdown()) {
								break;
							}
							
							length.append(b);
							b=(char)iStream.read();
						}
						
						if (socket.isInputShutdown() || socket.isOutputShutdown()) {
							break;
						}
						
						byte[] d = readData(iStream, Integer.parseInt(length.toString()));
						
						String answer = listener.processData(new String(d,"UTF-8"), this);
						
						byte[] data = answer.getBytes("UTF-8");
						oStream.write((data.length+"|").getBytes());
						oStream.write(data);
						oStream.flush();
						oStream.write(6);
						oStream.flush();
						
						state=WAITING;
						break;
					
					case IDENTIFY:
						length = new StringBuilder();
						
						b=(char)iStream.read();
						
						while (b != '|')
						{
							if (socket.isInputShutdown() || socket.isOutputShutdown()) {
								break;
							}
							
							length.append(b);							
							b=(char)iStream.read();
						}
						
						if (socket.isInputShutdown() || socket.isOutputShutdown()) {
							break;
						}
						
						byte[] data1 = readData(iStream, Integer.parseInt(length.toString()));
						
						String answer2 = listener.newConnection(new String(data1, "UTF-8"), socket.getRemoteSocketAddress(), this);
						
						byte[] data2 = answer2.getBytes("UTF-8");
						oStream.write((data2.length+"|").getBytes());
						oStream.write(data2);
						oStream.flush();
						oStream.write(6);
						oStream.flush();
						
						state=WAITING;
						break;
						
					case VERIFY_CONNECTION:
						oStream.write(6);
						state=WAITING;
						break;
					
					default: 
						state=WAITING;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.exitOnError(e, this);
		} 
	}
	
	private byte[] readData(InputStream in, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid data length: " + length);
		}
		byte[] buffer = new byte[8192];
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, buffer.length));
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
			if (n == -1) {
				break;
			}
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	private void processData(String[] data) {
		for (int i=0; i<data.length; i++) {
			
		}
	}
}
