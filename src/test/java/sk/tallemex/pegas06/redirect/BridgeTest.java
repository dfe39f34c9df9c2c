package sk.tallemex.pegas06.redirect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.solnevik.fm.pegas06.Pegas06Line;
import sk.tallemex.stub.pty.PtyPair;

/**
 * The service program's FM redirect: a bridge joins the printer's line to another serial line,
 * and a program on that other line prints on the printer.
 */
class BridgeTest {

	@TempDir
	File dir;

	@Test
	void aProgramOnTheOtherLinePrintsThroughTheBridge() throws Exception {
		try (Pegas06Line line = new Pegas06Line(dir); PtyPair gate = new PtyPair(dir, Pegas06Line.uniqueName("gate"))) {
			line.addSerialPort(gate.getDevicePort());
			line.addSerialPort(gate.getHostPort());
			File bridge = new File(dir, "bridge");
			bridge.mkdirs();
			line.start(bridge, BridgeTest.class.getName(), line.getPort(), gate.getDevicePort());
			File pos = new File(dir, "pos");
			pos.mkdirs();
			line.writeConfig(pos, gate.getHostPort());

			line.run(pos, "sk.solnevik.fm.pegas06.FMUtil", "-d", "1", "-c", "PrintReport:X,0", "-c", "GetVariable:F11",
					"-result", "result.txt");

			List<String> result = Files.readAllLines(new File(pos, "result.txt").toPath());
			assertEquals("0/PrintReport:X,0", result.get(0), Pegas06Line.output(bridge));
			assertEquals(">0;0;0;0;1;0;1;219", result.get(2));
			assertEquals("X REPORT 0", line.getPrinter().getTape());
		}
	}

	/** The bridge as the service program's redirect menu starts it. */
	public static void main(String[] args) throws Exception {
		new Bridge(args[0], args[1], 57600, false).start();
	}
}
