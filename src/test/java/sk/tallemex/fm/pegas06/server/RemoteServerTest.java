package sk.tallemex.fm.pegas06.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.solnevik.fm.pegas06.Pegas06Line;
import sk.tallemex.fm.FMInterface;
import sk.tallemex.fm.pegas06.server.communication.holder.ActionDocument;

/**
 * The remote FM server: its setup tool writes the configuration the server reads, and the POS
 * driver bowa.remote.pegas06 prints through it over TCP on the Pegas06 of that configuration.
 */
class RemoteServerTest {

	@TempDir
	File dir;

	@Test
	void theRemoteDriverPrintsThroughTheServer() throws Exception {
		try (Pegas06Line line = new Pegas06Line(dir)) {
			line.run(dir, "sk.tallemex.fm.pegas06.server.setup.Setup");
			File config = new File(dir, "configuration/Pegas06RemoteServer.config");
			String text = new String(Files.readAllBytes(config.toPath()), "UTF-8");
			// the driver's default device number is 0
			Files.write(config.toPath(), text.replace("COM5", line.getPort()).replace("<DeviceNumber>1<", "<DeviceNumber>0<")
					.getBytes("UTF-8"));

			line.start(dir, "sk.tallemex.fm.pegas06.server.MultiServer");
			assertTrue(Pegas06Line.waitFor(() -> {
				try (Socket socket = new Socket("localhost", 4445)) {
					return true;
				} catch (Exception e) {
					return false;
				}
			}), Pegas06Line.output(dir));

			FMInterface fm = new sk.tallemex.fm.bowa.remote.pegas06.FMInterface();
			fm.loadSetup();
			fm.initFM();
			assertEquals(0, fm.OpenDay(false));
			assertEquals("DAY OPEN", line.getPrinter().getTape());
		}
	}

	/** The POS driver's closeFM hangs up; the server's thread for it ends. */
	@Test
	void aClientThatHangsUpEndsItsServerThread() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			Socket client = new Socket("localhost", server.getLocalPort());
			MultiServerThread thread = new MultiServerThread(server.accept(), new MultiServer());
			thread.start();
			client.close();
			thread.join(5000);
			assertFalse(thread.isAlive());
		}
	}

	/** The server hangs up before it answers; the POS driver gets an error instead of waiting forever. */
	@Test
	void theClientFailsWhenTheServerHangsUp() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket socket = server.accept()) {
					socket.shutdownOutput();
					socket.getInputStream().readAllBytes();
				} catch (IOException e) {
				}
			}).start();
			Client client = new Client("localhost", server.getLocalPort());
			assertThrows(IOException.class, () -> assertTimeoutPreemptively(Duration.ofSeconds(10),
					() -> client.sendActions(new ActionDocument())));
			client.close();
		}
	}
}
