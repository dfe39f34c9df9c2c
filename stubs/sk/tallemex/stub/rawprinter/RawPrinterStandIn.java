/*
 * Stand-in for a network receipt printer on its raw port (9100, as the print server's
 * NetworkMiniPrinter reaches it). It accepts connections and keeps every byte it receives, one
 * print job a connection. Run from the command line, it also appends each job to a file:
 * java sk.tallemex.stub.rawprinter.RawPrinterStandIn [port [file]]
 */
package sk.tallemex.stub.rawprinter;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class RawPrinterStandIn implements Runnable, AutoCloseable {

	private final ServerSocket serverSocket;
	private final List<byte[]> jobs = new ArrayList<byte[]>();
	private final OutputStream copy;

	public RawPrinterStandIn(int port, OutputStream copy) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.copy = copy;
		Thread thread = new Thread(this, "RawPrinterStandIn " + port);
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		while (!serverSocket.isClosed()) {
			try (Socket socket = serverSocket.accept(); InputStream in = socket.getInputStream()) {
				ByteArrayOutputStream job = new ByteArrayOutputStream();
				in.transferTo(job);
				synchronized (this) {
					jobs.add(job.toByteArray());
					notifyAll();
				}
				if (copy != null) {
					copy.write(job.toByteArray());
					copy.flush();
				}
			} catch (IOException e) {
				// closed, or a connection broke off: the next one is taken
			}
		}
	}

	/** The jobs received so far, each as its raw bytes. */
	public synchronized List<byte[]> getJobs() {
		return new ArrayList<byte[]>(jobs);
	}

	/** Waits up to timeoutMillis until at least count jobs have arrived. */
	public synchronized boolean awaitJobs(int count, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (jobs.size() < count && System.currentTimeMillis() < end) {
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
		return jobs.size() >= count;
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
		OutputStream copy = args.length > 1 ? new FileOutputStream(args[1], true) : System.out;
		new RawPrinterStandIn(port, copy);
		Thread.currentThread().join();
	}
}
