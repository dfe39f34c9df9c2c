/*
 * Stand-in for a serial cable: a pseudo-terminal pair made by socat (Debian package socat). One
 * end is opened by the project's serial driver through gnu.io, the other by a device stand-in.
 * The host link path is added to gnu.io.rxtx.SerialPorts, so gnu.io finds it by name. The device
 * end is left out: gnu.io test-reads each listed port that is not locked at every look-up, which
 * would take bytes meant for the device stand-in.
 */
package sk.tallemex.stub.pty;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.RXTXPort;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

public class PtyPair implements AutoCloseable {

	private final Process socat;
	private final String hostPort;
	private final String devicePort;
	private Path link;

	public PtyPair(File dir, String name) throws IOException, InterruptedException {
		hostPort = new File(dir, name + "-host").getAbsolutePath();
		devicePort = new File(dir, name + "-device").getAbsolutePath();
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + hostPort, "pty,raw,echo=0,link=" + devicePort)
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		for (int i = 0; i < 100 && !(new File(hostPort).exists() && new File(devicePort).exists()); i++) {
			Thread.sleep(50);
		}
		if (!new File(hostPort).exists() || !new File(devicePort).exists()) {
			socat.destroy();
			throw new IOException("socat did not create " + hostPort);
		}
		String ports = System.getProperty("gnu.io.rxtx.SerialPorts");
		System.setProperty("gnu.io.rxtx.SerialPorts", ports == null || ports.isEmpty() ? hostPort : ports + File.pathSeparator + hostPort);
	}

	/** The end the project's code opens. */
	public String getHostPort() {
		return hostPort;
	}

	/** The end the device stand-in opens. */
	public String getDevicePort() {
		return devicePort;
	}

	/**
	 * Gives the host end the port name a device setup stores (such as "COM3", the form of the
	 * setup dialogs): a link of that name in the working directory, listed in
	 * gnu.io.rxtx.SerialPorts. gnu.io scans the listed ports anew at each look-up, so the port it
	 * keeps under that name is handed an open host end with CTS and DSR on (a pty carries no modem
	 * lines, a device raises them); the driver's next open returns it, a later one a plain port.
	 * The host end's own path leaves the list, as the open host end is locked under it.
	 */
	public void registerAs(String portName) throws IOException {
		link = new File(portName).toPath();
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, new File(hostPort).toPath());
		String ports = (File.pathSeparator + System.getProperty("gnu.io.rxtx.SerialPorts") + File.pathSeparator).replace(File.pathSeparator + hostPort + File.pathSeparator, File.pathSeparator);
		System.setProperty("gnu.io.rxtx.SerialPorts", ports.substring(1) + portName);
		try {
			CommPortIdentifier id = CommPortIdentifier.getPortIdentifier(portName);
			Field commport = CommPortIdentifier.class.getDeclaredField("commport");
			commport.setAccessible(true);
			commport.set(id, new HostEnd(hostPort));
		} catch (Exception e) {
			throw new IOException("cannot register " + portName, e);
		}
	}

	/** The host end of a line whose device raises DSR and CTS. */
	private static class HostEnd extends RXTXPort {
		HostEnd(String path) throws PortInUseException {
			super(path);
		}

		@Override
		public boolean isDSR() {
			return true;
		}

		@Override
		public boolean isCTS() {
			return true;
		}
	}

	/** Takes a line typed on standard input, for a stand-in started from the command line. */
	public interface Input {
		void line(String line) throws IOException;
	}

	/**
	 * Runs args[first] (a class with a main, such as general.startup) in this JVM with the
	 * arguments after it, for a stand-in started from the command line in front of the program;
	 * input, where given, takes each line typed on standard input, trimmed, in the background.
	 */
	public static void runProgram(String[] args, int first, final Input input) throws Exception {
		if (input != null) {
			Thread keyboard = new Thread() {
				public void run() {
					try {
						java.util.Scanner lines = new java.util.Scanner(System.in);
						while (lines.hasNextLine()) {
							input.line(lines.nextLine().trim());
						}
					} catch (IOException e) {
						// the line was closed
					}
				}
			};
			keyboard.setDaemon(true);
			keyboard.start();
		}
		String[] rest = java.util.Arrays.copyOfRange(args, first + 1, args.length);
		Class.forName(args[first]).getMethod("main", String[].class).invoke(null, (Object) rest);
	}

	@Override
	public void close() {
		socat.destroy();
		try {
			// socat removes its links as it ends: wait, so that no link goes away under the caller
			socat.waitFor(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (link != null) {
			link.toFile().delete();
		}
	}
}
