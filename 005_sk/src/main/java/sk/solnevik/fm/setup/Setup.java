/*
 * Serves as the XML settings root and the live registry of devices. At run time devices live in
 * dMap, keyed by ID. The devices list exists only for serialization: saveSetup copies dMap into it
 * before writing, and loadSetup rebuilds dMap from it after reading. Both methods must register
 * identical aliases and attribute mappings, so that the ID, BaudRate and ComPort attributes
 * round-trip.
 */
package sk.solnevik.fm.setup;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@XStreamAlias("Settings")
public class Setup {
	public static final String FILE_NAME = "communication.config";
	
	/**
	 * Transient, so XStream neither writes nor restores it; loadSetup therefore rebuilds it.
	 */
	private transient Map<Integer, Device> dMap = new HashMap<Integer, Device>();
	
	@XStreamAlias("Devices")
	private List<Device> devices = new ArrayList<Device>();
	
	private Logging logging = null;
	private Server server = null;
	private Emulator_fm3000 emulator = null;

	public Setup() {
	}

	/**
	 * Keys by device ID, so a second device with the same ID replaces the first.
	 */
	public void addDevice(Device device) {
		dMap.put(device.getId(), device);
	}
	
	/**
	 * Returns an existing device matching number, port (case-insensitive) and baud, searching the
	 * live dMap.
	 */
	public Device addDevice(int deviceNumber, String comPort, int baudRate) {
		// The port match ignores case, so com1 and COM1 reuse the same device.
		for(Device d : dMap.values()) {
			if (d.getDeviceNumber() == deviceNumber 
					&& d.getComPort().equalsIgnoreCase(comPort) 
					&& d.getBaudRate() == baudRate)
				return d;
		}
		// first free id
		int id = 1;
		while(dMap.get(id) != null) id++;
		// Example: with IDs 1, 2 and 4 taken, the loop above stops at 3, and the new device gets
		// that ID.
		Device d = new Device();
		d.setId(id);
		d.setDeviceNumber(deviceNumber);
		PortSetup port = new PortSetup();
		port.setBaudRate(baudRate);
		port.setComPort(comPort);
		d.setPort(port);
		addDevice(d);
		return d;
	}
	
	public Device getDevice(int id) {
		return dMap.get(id);
	}

	public void setLogging(Logging logging) {
		this.logging = logging;
	}

	public Logging getLogging() {
		return logging;
	}

	public Server getServer() {
		return server;
	}

	public void setServer(Server server) {
		this.server = server;
	}

	public Emulator_fm3000 getEmulator() {
		return emulator;
	}

	public void setEmulator(Emulator_fm3000 emulator) {
		this.emulator = emulator;
	}

	/**
	 * Refreshes devices from dMap so the written file matches the live registry, then writes the
	 * whole object graph as XML.
	 */
	public void saveSetup(String fileName) {
		if (devices == null)
			devices = new ArrayList<Device>();
		// Clearing first drops entries that were removed from dMap since the last load or save.
		devices.clear();
		for(Integer id : dMap.keySet()) {
			devices.add(dMap.get(id));
		}
		try {
			FileOutputStream stream = new FileOutputStream(fileName);
			try {
			XStream xstream = new XStream(new DomDriver());
			Annotations.configureAliases(xstream, Setup.class);
			Annotations.configureAliases(xstream, Device.class);
			Annotations.configureAliases(xstream, Logging.class);
			Annotations.configureAliases(xstream, PortSetup.class);
			Annotations.configureAliases(xstream, Server.class);
			Annotations.configureAliases(xstream, Emulator_fm3000.class);
			// Writes id, baudRate and comPort as attributes named ID, BaudRate and ComPort instead
			// of child elements.
			xstream.aliasAttribute("ID", "id");
			xstream.useAttributeFor("id", int.class);
			xstream.useAttributeFor("baudRate", int.class);
			xstream.aliasAttribute("BaudRate", "baudRate");
			xstream.useAttributeFor("comPort", String.class);
			xstream.aliasAttribute("ComPort", "comPort");
			xstream.toXML(this, stream);
			} finally {
				// The finally block closes the stream even if toXML fails.
				stream.close();
			}
		} catch (FileNotFoundException e) {
		} catch (SecurityException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the XML back into a Setup. If the file can't be opened or read, it returns an empty
	 * Setup whose logging, server and emulator are null.
	 */
	public static Setup loadSetup(String fileName) {
		try {
			FileInputStream stream = new FileInputStream(fileName);
			XStream xstream = new XStream(new DomDriver());
			Annotations.configureAliases(xstream, Setup.class);
			Annotations.configureAliases(xstream, Device.class);
			Annotations.configureAliases(xstream, Logging.class);
			Annotations.configureAliases(xstream, PortSetup.class);
			Annotations.configureAliases(xstream, Server.class);
			Annotations.configureAliases(xstream, Emulator_fm3000.class);
			xstream.aliasAttribute("ID", "id");
			xstream.useAttributeFor("id", int.class);
			xstream.useAttributeFor("baudRate", int.class);
			xstream.aliasAttribute("BaudRate", "baudRate");
			xstream.useAttributeFor("comPort", String.class);
			xstream.aliasAttribute("ComPort", "comPort");
			
			Setup s;
			try {
				s = (Setup)xstream.fromXML(stream);
			} finally {
				stream.close();
			}
			// The transient map is not restored from XML, so it is rebuilt from devices; with
			// duplicate IDs the later entry wins.
			if (s.dMap == null) s.dMap = new HashMap<Integer, Device>();
			s.dMap.clear();
			if (s.devices == null) s.devices = new ArrayList<Device>();
			for(int i=0;i<s.devices.size();i++) {
				s.dMap.put(s.devices.get(i).getId(), s.devices.get(i));
			}
			if (s.getServer() != null && (s.getServer().getCommandFileExtension() == null || s.getServer().getCommandFileExtension().equals("")))
				s.getServer().setCommandFileExtension("pri");
			return s;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new Setup();
	}

	/**
	 * Writes a sample configuration with one device, logging on and fixed directories to FILE_NAME
	 * in the working directory.
	 */
	public static void main(String[] params) {
		Setup setup = new Setup();
		setup.addDevice(new Device(1, 32, "COM1", 19200));
		setup.setLogging(new Logging(true, true));
		setup.setServer(new Server("c:\\FM_Pegas06\\", "c:\\FM_Pegas06\\results\\"));
		setup.saveSetup(Setup.FILE_NAME);
	}
}
