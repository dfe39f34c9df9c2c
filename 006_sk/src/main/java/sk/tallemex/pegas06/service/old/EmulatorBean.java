/*
 * Holds the emulator settings edited in a setup dialog, loads them from the emulator section of
 * the shared Setup, and writes them back together with a service configuration file. runDialog
 * fills the fields from the setup before showing the dialog, the dialog edits them through the
 * getters and setters, and run or save push them back; run calls save first, then starts the
 * emulator on the fiscal module interface held by serviceBean. VAT rates are text in the fields
 * and Integer in the setup, converted by toText and toVat. The runned flag carries the outcome of
 * run back to runDialog.
 */
package sk.tallemex.pegas06.service.old;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.setup.Emulator_fm3000;
import sk.solnevik.fm.setup.Setup;
import sk.tallemex.api.service.ServiceApi;
import sk.tallemex.api.virtualport.ComPair;
import sk.tallemex.api.virtualport.VirtualPairApi;
import sk.tallemex.pegas06.emulator.Fm3000;
import sk.tallemex.utils.MsgUtils;

/**
 * FM3000 emulator settings edited in PegasEmulatorDialog, the counterpart of ServerBean. Saves
 * them to the emulator section of the setup and to the service configuration, and starts the
 * emulator. In server mode the emulator reads the FM2000S command file commandDir; otherwise it
 * listens on the first port of the chosen virtual port pair.
 */
public class EmulatorBean {

	/**
	 * Prefix of every service command; its trailing space separates it from the quoted arguments
	 * that runService appends.
	 */
	private static final String EXEC = "external" + File.separator + "external.bat ";
	/**
	 * Used as the service name checked in runDialog, as the name of the service configuration
	 * directory, and as each name written into its configuration file.
	 */
	private static final String SERVICE_NAME = "Pegas06Emulator";

	private String commandDir = "";
	private boolean serverMode = false;
	private boolean runAtStartup = false;
	private ComPair virtualPort;
	/**
	 * Filled from VirtualPairApi on the first call to getVirtualPorts and kept; later calls return
	 * the same list.
	 */
	private List<ComPair> virtualPorts;
	/**
	 * The default is the first entry of getCharSets; runDialog replaces it only when the setup
	 * holds a charset.
	 */
	private String charSet = "Cp1250";
	/**
	 * VAT rates as typed; save stores empty text as null.
	 */
	private String vat1 = "";
	private String vat2 = "";
	private String vat3 = "";
	private String vat4 = "";
	private String vat5 = "";

	private ServiceBean serviceBean;
	private ServiceFrame parent;
	/**
	 * Set by run once the emulator has started; runDialog returns it after the dialog's setVisible
	 * call returns.
	 */
	private boolean runned = false;

	public EmulatorBean(ServiceBean serviceBean, ServiceFrame parent) {
		this.serviceBean = serviceBean;
		this.parent = parent;
	}

	public String getCommandDir() {
		return commandDir;
	}

	public void setCommandDir(String commandDir) {
		this.commandDir = commandDir;
	}

	public boolean isServerMode() {
		return serverMode;
	}

	public void setServerMode(boolean serverMode) {
		this.serverMode = serverMode;
	}

	public boolean isNotServerMode() {
		return !serverMode;
	}

	public boolean isRunAtStartup() {
		return runAtStartup;
	}

	public void setRunAtStartup(boolean runAtStartup) {
		this.runAtStartup = runAtStartup;
	}

	public boolean isRunnable() {
		return serviceBean.isFmKnown();
	}

	public List<ComPair> getVirtualPorts() {
		if (virtualPorts == null) {
			virtualPorts = VirtualPairApi.getPairs();
		}
		return virtualPorts;
	}

	public ComPair getVirtualPort() {
		return virtualPort;
	}

	public void setVirtualPort(ComPair virtualPort) {
		this.virtualPort = virtualPort;
	}

	public List<String> getCharSets() {
		return Arrays.asList("Cp1250", "Cp852", "ISO-8859-2");
	}

	public String getCharSet() {
		return charSet;
	}

	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}

	public String getVat1() {
		return vat1;
	}

	public void setVat1(String vat1) {
		this.vat1 = vat1;
	}

	public String getVat2() {
		return vat2;
	}

	public void setVat2(String vat2) {
		this.vat2 = vat2;
	}

	public String getVat3() {
		return vat3;
	}

	public void setVat3(String vat3) {
		this.vat3 = vat3;
	}

	public String getVat4() {
		return vat4;
	}

	public void setVat4(String vat4) {
		this.vat4 = vat4;
	}

	public String getVat5() {
		return vat5;
	}

	public void setVat5(String vat5) {
		this.vat5 = vat5;
	}

	/**
	 * MoneyS3 writes FM2000S command files, Kross speaks FM3000 on a serial port. An empty profile
	 * changes nothing.
	 */
	public void setProfile(String profile) {
		if ("MoneyS3".equals(profile)) {
			setServerMode(true);
		} else if ("Kross".equals(profile)) {
			setServerMode(false);
		}
	}

	/**
	 * Shows the emulator setup dialog.
	 * @return true if the emulator was started from the dialog
	 */
	public boolean runDialog() {
		PegasEmulatorDialog dialog = new PegasEmulatorDialog(parent, true);

		// Run at startup shows as on whenever the service is already installed, whatever the setup
		// says.
		setRunAtStartup(ServiceApi.exist(SERVICE_NAME));

		// With no emulator section the fields keep their current values, which are the defaults on
		// a first call.
		Emulator_fm3000 emulator = serviceBean.getSetup().getEmulator();
		if (emulator != null) {
			setServerMode(emulator.isEmulateFM2000S());
			setCommandDir(emulator.getCommandFile() == null ? "" : emulator.getCommandFile());
			if (emulator.getCharSet() != null)
				setCharSet(emulator.getCharSet());
			// The saved port is matched against the first port of each pair, ignoring case; if
			// several pairs match, the last one wins, and with no match virtualPort stays as it
			// was.
			for (ComPair pair : getVirtualPorts()) {
				if (pair.getPort1().equalsIgnoreCase(emulator.getInPort()))
					setVirtualPort(pair);
			}
			setVat1(toText(emulator.getVatA()));
			setVat2(toText(emulator.getVatB()));
			setVat3(toText(emulator.getVatC()));
			setVat4(toText(emulator.getVatD()));
			setVat5(toText(emulator.getVatE()));
		}

		dialog.setSetupBean(this);
		dialog.setVisible(true);
		return runned;
	}

	private static String toText(Integer vat) {
		return vat == null ? "" : vat.toString();
	}

	private static Integer toVat(String text) {
		// Blank or whitespace-only text gives null, " 20 " gives 20, and text that is not an
		// integer throws NumberFormatException.
		return text == null || text.trim().equals("") ? null : Integer.valueOf(text.trim());
	}

	/**
	 * Creates the emulator section if it is missing. The service configuration and the service
	 * install or remove happen only when a device is known.
	 */
	public void save() {
		Setup setup = serviceBean.getSetup();

		// A setup without an emulator section gets a fresh one, so the setters below always have a
		// target.
		if (setup.getEmulator() == null) {
			setup.setEmulator(new Emulator_fm3000());
		}
		Emulator_fm3000 emulator = setup.getEmulator();
		emulator.setEmulateFM2000S(isServerMode());
		emulator.setCommandFile(getCommandDir());
		// Only the first port of the pair is saved; runDialog finds the pair again by it.
		emulator.setInPort(getVirtualPort() == null ? null : getVirtualPort().getPort1());
		emulator.setCharSet(getCharSet());
		emulator.setVatA(toVat(getVat1()));
		emulator.setVatB(toVat(getVat2()));
		emulator.setVatC(toVat(getVat3()));
		emulator.setVatD(toVat(getVat4()));
		emulator.setVatE(toVat(getVat5()));

		// The setup file is written before any service step, so it is saved even when no device is
		// known or the service configuration cannot be written.
		setup.saveSetup("communication.config");

		// The service configuration names the device id, so without a device neither the file nor
		// the install or remove step runs.
		if (serviceBean.getDevice() != null) {
			File dir = new File("external" + File.separator + "jsl" + File.separator + SERVICE_NAME);
			try {
				dir.mkdirs();
				PrintWriter printWriter = new PrintWriter(new FileWriter(new File(dir, "jsl.ini")));
				printWriter.println("[service]");
				printWriter.println("appname = " + SERVICE_NAME);
				printWriter.println("servicename = " + SERVICE_NAME);
				printWriter.println("displayname = " + SERVICE_NAME);
				printWriter.println("");
				printWriter.println("starttype=auto");
				printWriter.println("");
				// Stopping the service calls System.exit(int), whose JVM signature is (I)V.
				printWriter.println("stopclass=java/lang/System");
				printWriter.println("stopmethod=exit");
				printWriter.println("stopsignature=(I)V");
				printWriter.println("");
				printWriter.println("[java]");
				printWriter.println("jrepath=" + System.getProperty("java.home"));
				printWriter.println("");
				printWriter.println("wrkdir=" + System.getProperty("user.dir"));
				printWriter.println("");
				// The count must equal the param lines that follow: the service starts a JVM on
				// this class path that runs Fm3000 with -d and the device id.
				printWriter.println("params = 5");
				printWriter.println("param00 = -cp");
				printWriter.println("param01 = " + System.getProperty("java.class.path"));
				printWriter.println("param02 = " + Fm3000.class.getName());
				printWriter.println("param03 = -d");
				printWriter.println("param04 = " + serviceBean.getDevice().getId());
				printWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
				MsgUtils.error(e.getMessage(), parent);
				// the service is not installed with a stale or missing configuration
				if (isRunAtStartup()) {
					return;
				}
			}
			// Each save installs or removes the service to match the run-at-startup setting, so
			// the service state follows the last saved choice.
			runService(isRunAtStartup() ? "jsl -install" : "jsl -remove");
		}
	}

	private void runService(String command) {
		try {
			// The batch file gets the quoted service directory, the quoted working directory and
			// then the command as its last arguments.
			Process proc = Runtime.getRuntime().exec(EXEC + "\"external" + File.separator + "jsl" + File.separator
					+ SERVICE_NAME + "\" " + "\"" + System.getProperty("user.dir") + "\" " + command);
			BufferedReader lineReader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line = null;
			// Output is read and echoed to the end before waitFor, because a process whose output
			// pipe fills up can block and never exit.
			while ((line = lineReader.readLine()) != null) {
				System.out.println(line);
			}
			proc.waitFor();
		} catch (final Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Saves first, opens the port if the FM is stopped, and starts the emulator only if the port
	 * is then running. Returns false otherwise.
	 */
	public boolean run() {
		// Saving comes first, so the emulator and the installed service see the same settings.
		save();

		LowLevelFMInterface fm = serviceBean.getFmInterface();
		if (!serviceBean.isFmKnown()) {
			return false;
		}
		if (serviceBean.isFmStopped()) {
			try {
				// An exception while opening is ignored; the next check of the FM state decides.
				fm.openPort();
			} catch (Exception e) {
			}
		}
		if (serviceBean.isFmStopped()) {
			return false;
		}
		// Starts the emulator in this process with no arguments and reuses the setup, device and
		// open FM interface instead of reading them again.
		new Fm3000().init(new String[0], serviceBean.getSetup(), serviceBean.getDevice(), fm);
		runned = true;
		return true;
	}
}
