/*
 * Stand-in for a serial cable: a pseudo-terminal pair made by socat (Debian package socat). One
 * end is opened by the project's serial driver through gnu.io, the other by a device stand-in.
 * Both link paths are added to gnu.io.rxtx.SerialPorts, so gnu.io finds them by name.
 */
package sk.tallemex.stub.pty;

import java.io.File;
import java.io.IOException;

public class PtyPair implements AutoCloseable {

	private final Process socat;
	private final String hostPort;
	private final String devicePort;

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
		String own = hostPort + File.pathSeparator + devicePort;
		System.setProperty("gnu.io.rxtx.SerialPorts", ports == null || ports.isEmpty() ? own : ports + File.pathSeparator + own);
	}

	/** The end the project's code opens. */
	public String getHostPort() {
		return hostPort;
	}

	/** The end the device stand-in opens. */
	public String getDevicePort() {
		return devicePort;
	}

	@Override
	public void close() {
		socat.destroy();
	}
}
