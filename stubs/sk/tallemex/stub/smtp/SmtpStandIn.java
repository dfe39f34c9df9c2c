/*
 * Stand-in for the SMTP server the POS's e-mail event channel sends to: a listener on this machine
 * that speaks the few SMTP commands a mail client sends without authentication (HELO/EHLO, MAIL,
 * RCPT, DATA, RSET, NOOP, QUIT) and keeps every message it receives, headers and body as sent.
 * Run from the command line, it also prints each message: java sk.tallemex.stub.smtp.SmtpStandIn [port]
 */
package sk.tallemex.stub.smtp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SmtpStandIn implements Runnable, AutoCloseable {

	private final ServerSocket serverSocket;
	private final List<String> messages = new ArrayList<String>();
	private final boolean print;

	public SmtpStandIn(int port, boolean print) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.print = print;
		Thread thread = new Thread(this, "SmtpStandIn " + port);
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		while (!serverSocket.isClosed()) {
			try (Socket socket = serverSocket.accept()) {
				session(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1)),
						new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.ISO_8859_1));
			} catch (IOException e) {
				// closed, or the client broke off: the next one is taken
			}
		}
	}

	private void session(BufferedReader in, Writer out) throws IOException {
		reply(out, "220 localhost SMTP stand-in");
		String line;
		while ((line = in.readLine()) != null) {
			String command = line.length() < 4 ? line.toUpperCase() : line.substring(0, 4).toUpperCase();
			if (command.equals("DATA")) {
				reply(out, "354 end with <CRLF>.<CRLF>");
				StringBuilder message = new StringBuilder();
				while ((line = in.readLine()) != null && !line.equals(".")) {
					message.append(line.startsWith("..") ? line.substring(1) : line).append("\n");
				}
				synchronized (this) {
					messages.add(message.toString());
					notifyAll();
				}
				if (print) {
					System.out.println(message);
				}
				reply(out, "250 OK");
			} else if (command.equals("QUIT")) {
				reply(out, "221 bye");
				return;
			} else if (command.equals("HELO") || command.equals("EHLO") || command.equals("MAIL")
					|| command.equals("RCPT") || command.equals("RSET") || command.equals("NOOP")) {
				reply(out, "250 OK");
			} else {
				reply(out, "502 not implemented");
			}
		}
	}

	private static void reply(Writer out, String text) throws IOException {
		out.write(text + "\r\n");
		out.flush();
	}

	/** The messages received so far. */
	public synchronized List<String> getMessages() {
		return new ArrayList<String>(messages);
	}

	/** Waits up to timeoutMillis until at least count messages have arrived. */
	public synchronized boolean awaitMessages(int count, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (messages.size() < count && System.currentTimeMillis() < end) {
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
		return messages.size() >= count;
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
	}

	public static void main(String[] args) throws Exception {
		new SmtpStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 25, true);
		Thread.currentThread().join();
	}
}
