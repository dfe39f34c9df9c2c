package sk.solnevik.fm.pegas06;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import sk.tallemex.stub.pegas06.PrinterStandIn;
import sk.tallemex.stub.pty.PtyPair;

/**
 * A Pegas06 stand-in on a pty pair, and the programs started as they are from their part folder:
 * in their own JVM, with the host end of the line as a gnu.io port and the cable's modem lines
 * (stubs/sk/tallemex/stub/pty/ptydsr.c, which the build preloads into the tests) preloaded.
 */
public class Pegas06Line implements AutoCloseable {

	private static File modemLines;
	private static int lines;

	private final PtyPair pty;
	private final PrinterStandIn printer;
	private final List<Process> started = new ArrayList<Process>();
	private String serialPorts;

	public Pegas06Line(File dir) throws Exception {
		pty = new PtyPair(dir, uniqueName("fm"));
		printer = new PrinterStandIn(pty.getDevicePort());
		serialPorts = pty.getHostPort();
	}

	/**
	 * gnu.io locks a port by its file name (/var/lock/LCK..name) for all tests on this machine, so
	 * each line of a test gets a name of its own.
	 */
	public static synchronized String uniqueName(String name) {
		return name + ProcessHandle.current().pid() + "-" + ++lines;
	}

	/** Lists another port with gnu.io in the programs started from now on. */
	public void addSerialPort(String port) {
		serialPorts += File.pathSeparator + port;
	}

	public PrinterStandIn getPrinter() {
		return printer;
	}

	public String getPort() {
		return pty.getHostPort();
	}

	/** The preloaded modem lines of the tests, else ptydsr.c built here. */
	private static synchronized String modemLines() throws Exception {
		if (modemLines == null && System.getenv("LD_PRELOAD") != null) {
			modemLines = new File(System.getenv("LD_PRELOAD"));
		}
		if (modemLines == null) {
			File so = File.createTempFile("ptydsr", ".so");
			so.deleteOnExit();
			Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-o", so.getPath(),
					"stubs/sk/tallemex/stub/pty/ptydsr.c", "-ldl").inheritIO().start();
			if (gcc.waitFor() != 0) {
				throw new IOException("gcc failed on ptydsr.c");
			}
			modemLines = so;
		}
		return modemLines.getPath();
	}

	/** Starts mainClass with args in dir; its output goes to dir/out.txt. */
	public Process start(File dir, String mainClass, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"),
				"-Dgnu.io.rxtx.SerialPorts=" + serialPorts, mainClass));
		command.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "out.txt")));
		builder.environment().put("LD_PRELOAD", modemLines());
		Process process = builder.start();
		started.add(process);
		return process;
	}

	/** Runs mainClass to its end and returns what it printed. */
	public String run(File dir, String mainClass, String... args) throws Exception {
		Process process = start(dir, mainClass, args);
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroyForcibly();
		}
		return output(dir);
	}

	/** What the programs in dir printed, on the console and in their log files. */
	public static String output(File dir) throws IOException {
		StringBuilder text = new StringBuilder();
		for (File file : dir.listFiles()) {
			if (file.getName().equals("out.txt") || file.getName().endsWith(".log")) {
				text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			}
		}
		return text.toString();
	}

	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}

	/** Writes the tools' default communication.config into dir with device 1 on this line. */
	public void writeConfig(File dir) throws Exception {
		writeConfig(dir, getPort());
	}

	/** Writes the tools' default communication.config into dir with device 1 on port. */
	public void writeConfig(File dir, String port) throws Exception {
		run(dir, "sk.solnevik.fm.setup.Setup");
		File config = new File(dir, "communication.config");
		String text = new String(Files.readAllBytes(config.toPath()), "Cp1250");
		Files.write(config.toPath(), text.replace("ComPort=\"COM1\"", "ComPort=\"" + port + "\"").getBytes("Cp1250"));
	}

	@Override
	public void close() throws Exception {
		for (Process process : started) {
			process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
		}
		printer.close();
		pty.close();
		// socat removes the links of the line as it ends
		waitFor(() -> !new File(pty.getHostPort()).exists() && !new File(pty.getDevicePort()).exists());
	}
}
