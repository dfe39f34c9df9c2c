/*
 * Stand-in for the CWatch camera server that the POS's camera event channel reports to over HTTP
 * (/cgi-bin/alarm/POS_terminal.cgi with the event in the query). It answers each request with
 * "OK" and keeps the decoded query strings it received.
 * Run from the command line, it also prints them: java sk.tallemex.stub.cwatch.CwatchStandIn [port]
 */
package sk.tallemex.stub.cwatch;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

public class CwatchStandIn implements AutoCloseable {

	private final HttpServer server;
	private final List<String> events = new ArrayList<String>();

	public CwatchStandIn(int port, final boolean print) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/cgi-bin/alarm/POS_terminal.cgi", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			synchronized (this) {
				events.add(query);
				notifyAll();
			}
			if (print) {
				System.out.println(query);
			}
			byte[] answer = "OK\n".getBytes("ISO-8859-1");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	/** Waits up to timeoutMillis for an event whose query contains the text. */
	public synchronized boolean awaitEvent(String text, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			for (String event : events) {
				if (event.contains(text)) {
					return true;
				}
			}
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
		return false;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		new CwatchStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080, true);
		Thread.currentThread().join();
	}
}
