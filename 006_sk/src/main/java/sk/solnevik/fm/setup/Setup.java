/*
 * Holds the communication settings (devices with their serial port setup, logging, server,
 * emulator and display-erase options) and saves and loads them as windows-1250 XML through
 * XStream. Devices live in two structures: the serialized devices list and a transient map keyed
 * by device id. The map is rebuilt from the list after loading, before saving and at the start of
 * most lookups. The navigation methods walk devices in numeric id order rather than list order.
 * Missing or failed input falls back to defaults in loadSetup and readResolve.
 */
package sk.solnevik.fm.setup;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sk.solnevik.fm.communication.serial.SerialDriver;

@XStreamAlias("Settings")
public class Setup
{
	public static final String FILE_NAME = "communication.config";
	public static final String SERVER_MODE_NORMAL = "Normal";
	public static final String SERVER_MODE_XML = "XML";
	
	/**
	 * Not written to the XML, so loadSetup replaces it when null and refills it from the devices
	 * list after every load.
	 */
	private transient Map<Integer, Device> dMap = new HashMap<Integer, Device>();
	@XStreamAlias("Devices")
	private List<Device> devices = new ArrayList<Device>();
	private Logging logging = null;
	private Server server = null;
	private Emulator_fm3000 emulator = null;
	@XStreamAlias("AutoTwoLineItem")
	private Boolean autoTwoLineItem = false;
	
	@XStreamAlias("Mode")
	private String mode = SERVER_MODE_NORMAL;
	
	@XStreamAlias("XMLMode")
	private XmlMode xmlMode = new XmlMode();
	
	@XStreamAlias("TimeToEraseDisplay")
	private Long timeToEraseDisplay = 0L;
	
	@XStreamAlias("TextToEraseDisplay")
	private String textToEraseDisplay = "";
	
	/**
	 * A device whose id is already mapped is ignored silently, so the first device added with a
	 * given id wins.
	 */
	public void addDevice(Device device)
	{
		if (dMap.containsKey(device.getId()))
			return;
		devices.add(device);
		dMap.put(device.getId(), device);
	}
	
	/**
	 * Returns an existing device with the same number, baud rate and port (the port compared
	 * case-insensitively) instead of adding a duplicate.
	 */
	public Device addDevice(int deviceNumber, String comPort, int baudRate)
	{
		for (int i = 0; i < devices.size(); i++)
		{
			Device d = devices.get(i);
			if (d.getDeviceNumber() == deviceNumber && d.getComPort().equalsIgnoreCase(comPort) && d.getBaudRate() == baudRate)
				return d;
		}
		
		// Takes the lowest unused id from 1 upward; with ids 1, 2 and 4 mapped the new device gets
		// 3.
		int id = 1;
		while (dMap.get(id) != null)
			id++;
		
		Device d = new Device();
		d.setId(id);
		d.setDeviceNumber(deviceNumber);
		PortSetup p = new PortSetup();
		p.setBaudRate(baudRate);
		p.setComPort(comPort);
		d.setPort(p);
		addDevice(d);
		return d;
	}
	
	public Device getDevice(int id)
	{
		return dMap.get(id);
	}

	public void setLogging(Logging logging)
	{
		this.logging = logging;
	}

	public Logging getLogging()
	{
		return logging;
	}

	public Server getServer()
	{
		return server;
	}

	public void setServer(Server server)
	{
		this.server = server;
	}

	public Emulator_fm3000 getEmulator()
	{
		return emulator;
	}

	public void setEmulator(Emulator_fm3000 emulator)
	{
		this.emulator = emulator;
	}

	public boolean isAutoTwoLineItem()
	{
		return autoTwoLineItem;
	}

	public void setAutoTwoLineItem(boolean autoTwoLineItem)
	{
		this.autoTwoLineItem = autoTwoLineItem;
	}

	public String getMode()
	{
		return mode;
	}

	public void setMode(String mode)
	{
		this.mode = mode;
	}

	public XmlMode getXmlMode()
	{
		return xmlMode;
	}

	public void setXmlMode(XmlMode xmlMode)
	{
		this.xmlMode = xmlMode;
	}

	public long getTimeToEraseDisplay()
	{
		return timeToEraseDisplay;
	}

	public void setTimeToEraseDisplay(long timeToEraseDisplay)
	{
		this.timeToEraseDisplay = timeToEraseDisplay;
	}

	public String getTextToEraseDisplay()
	{
		return textToEraseDisplay;
	}

	public void setTextToEraseDisplay(String textToEraseDisplay)
	{
		this.textToEraseDisplay = textToEraseDisplay;
	}

	public void saveSetup(String fileName)
	{
		if (devices == null)
			devices = new ArrayList<Device>();
		// rebuild the device list from the id map, dropping devices with duplicate ids
		dMap.clear();
		for (int i = 0; i < devices.size(); i++)
			dMap.put(devices.get(i).getId(), devices.get(i));
		devices.clear();
		// The list is refilled in the map's key iteration order, not its earlier order. With ids
		// 2, 1, 2 in the list, only the later id-2 device survives.
		Integer[] ids = dMap.keySet().toArray(new Integer[dMap.size()]);
		for (Integer id : ids)
			devices.add(dMap.get(id));
			
		try
		{
			XStream xstream = new XStream(new DomDriver());
			Annotations.configureAliases(xstream, new Class[] { Setup.class });
			Annotations.configureAliases(xstream, new Class[] { Device.class });
			Annotations.configureAliases(xstream, new Class[] { Logging.class });
			Annotations.configureAliases(xstream, new Class[] { PortSetup.class });
			Annotations.configureAliases(xstream, new Class[] { Server.class });
			Annotations.configureAliases(xstream, new Class[] { Emulator_fm3000.class });
			Annotations.configureAliases(xstream, new Class[] { XmlMode.class });
			
			// These attribute settings must match the ones in loadSetup, or a saved file will not
			// read back into the same fields.
			xstream.aliasAttribute("ID", "id");
			xstream.useAttributeFor("id", Integer.TYPE);
			xstream.useAttributeFor("baudRate", Integer.TYPE);
			xstream.aliasAttribute("BaudRate", "baudRate");
			xstream.useAttributeFor("comPort", String.class);
			xstream.aliasAttribute("ComPort", "comPort");
			
			FileOutputStream file = new FileOutputStream(fileName);
			// The declaration is written by hand so that it names the same charset the writer
			// encodes with; loadSetup reads with the same charset.
			OutputStreamWriter out = new OutputStreamWriter(file, "Cp1250");
			out.write("<?xml version=\"1.0\" encoding=\"windows-1250\"?>");
			out.write("\n");
			xstream.toXML(this, out);
			out.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (SecurityException e)
		{
		}
	}
	
	public static Setup loadSetup(String fileName)
	{
		try
		{
			FileInputStream file = new FileInputStream(fileName);
			InputStreamReader in = new InputStreamReader(file, "Cp1250");
			XStream xstream = new XStream(new DomDriver());
			Annotations.configureAliases(xstream, new Class[] { Setup.class });
			Annotations.configureAliases(xstream, new Class[] { Device.class });
			Annotations.configureAliases(xstream, new Class[] { Logging.class });
			Annotations.configureAliases(xstream, new Class[] { PortSetup.class });
			Annotations.configureAliases(xstream, new Class[] { Server.class });
			Annotations.configureAliases(xstream, new Class[] { XmlMode.class });
			Annotations.configureAliases(xstream, new Class[] { Emulator_fm3000.class });
			
			xstream.aliasAttribute("ID", "id");
			xstream.useAttributeFor("id", Integer.TYPE);
			xstream.useAttributeFor("baudRate", Integer.TYPE);
			xstream.aliasAttribute("BaudRate", "baudRate");
			xstream.useAttributeFor("comPort", String.class);
			xstream.aliasAttribute("ComPort", "comPort");
			
			Setup s;
			try
			{
				// The finally block closes the reader even when parsing throws. XStream's own
				// parse errors are unchecked and are not among the exceptions caught below, so
				// they propagate instead of reaching the fallback.
				s = (Setup)xstream.fromXML(in);
			} finally
			{
				in.close();
			}
			
			// The transient map is not restored from XML, so it is rebuilt from the deserialized
			// list before any id lookup.
			if (s.dMap == null)
				s.dMap = new HashMap<Integer, Device>();
			s.dMap.clear();
			if (s.devices == null)
				s.devices = new ArrayList<Device>();
			for (int i = 0; i < s.devices.size(); i++)
				s.dMap.put(s.devices.get(i).getId(), s.devices.get(i));
			
			// Files without a command file extension get "pri" as the default.
			if (s.getServer() != null && s.getServer().getCommandFileExtension() == null)
				s.getServer().setCommandFileExtension("pri");
			return s;
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (SecurityException e)
		{
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after a caught failure; the caller then gets a Setup with field defaults
		// and no devices.
		return new Setup();
	}

	/**
	 * Writes a sample configuration with one device and fixed server directories to FILE_NAME in
	 * the working directory.
	 */
	public static void main(String[] params)
	{
		Setup setup = new Setup();
		setup.addDevice(new Device(1,32,"COM1", 19200));
		setup.setLogging(new Logging(true, true));
		setup.setServer(new Server("c:"+File.separator+"FM_Pegas06"+File.separator, "c:"+File.separator+"FM_Pegas06"+File.separator+"results"+File.separator,	"c:"+File.separator+"FM_Pegas06"+File.separator+"history"+File.separator, "c:"+File.separator+"FM_Pegas06"+File.separator+"journal"+File.separator));
	
		setup.saveSetup(FILE_NAME);
	}


	/**
	 * Lists the ports the serial driver reports first, then appends configured ports not already
	 * present. The contains check is case-sensitive, unlike the comparison in addDevice.
	 */
	public List<String> getAllDevices()
	{
		List<String> devices = new ArrayList<String>();
		String[] ds = SerialDriver.getAvailableCommPorts();
		for (int i = 0; i < ds.length; i++)
			devices.add(ds[i]);
		for (int i = 0; i < this.devices.size(); i++)
		{
			Device d = this.devices.get(i);
			if (!devices.contains(d.getComPort()))
				devices.add(d.getComPort());
		}
		return devices; 
	}
	
	/**
	 * Returns the device with the smallest id. With an empty list the id stays MAX_VALUE, which
	 * maps to nothing, so the result is null.
	 */
	public Device getFirstDevice()
	{
		dMap.clear();
		for (int i = 0; i < devices.size(); i++)
			dMap.put(devices.get(i).getId(), devices.get(i));
		int id = Integer.MAX_VALUE;
		for (int i = 0; i < devices.size(); i++)
		{
			Device d = devices.get(i);
			if (id > d.getId())
				id = d.getId();
		}
		return getDevice(id);
	}
	
	/**
	 * Returns the device with the largest id, or null when there are no devices.
	 */
	public Device getLastDevice()
	{
		dMap.clear();
		for (int i = 0; i < devices.size(); i++)
			dMap.put(devices.get(i).getId(), devices.get(i));
		int id = Integer.MIN_VALUE;
		for (int i = 0; i < devices.size(); i++)
		{
			Device d = devices.get(i);
			if (id < d.getId())
				id = d.getId();
		}
		return getDevice(id);
	}
	
	/**
	 * Returns the device with the largest id strictly below limit: ids 1, 3 and 7 with limit 5
	 * give 3. Null means no lower id exists.
	 */
	public Device getPreviousDevice(int limit)
	{
		dMap.clear();
		for (int i = 0; i < devices.size(); i++)
			dMap.put(devices.get(i).getId(), devices.get(i));
		int id = Integer.MIN_VALUE;
		for (int i = 0; i < devices.size(); i++)
		{
			Device d = devices.get(i);
			if (id < d.getId() && limit > d.getId())
				id = d.getId();
		}
		if (id == Integer.MIN_VALUE)
			return null;
		return getDevice(id);
	}
	
	/**
	 * Returns the device with the smallest id strictly above limit: ids 1, 3 and 7 with limit 3
	 * give 7. Null means no higher id exists.
	 */
	public Device getNextDevice(int limit)
	{
		dMap.clear();
		for (int i = 0; i < devices.size(); i++)
			dMap.put(devices.get(i).getId(), devices.get(i));
		int id = Integer.MAX_VALUE;
		for (int i = 0; i < devices.size(); i++)
		{
			Device d = devices.get(i);
			if (id > d.getId() && limit < d.getId())
				id = d.getId();
		}
		if (id == Integer.MAX_VALUE)
			return null;
		return getDevice(id);
	}
	
	public void removeAllDevices()
	{
		devices.clear();
		dMap.clear();
	}
	
	public void removeDevice(Device device)
	{
		// Removal goes by the Device's equals, then the map is rebuilt so the removed id becomes
		// free.
		devices.remove(device);
		dMap.clear();
		for (int i = 0; i < devices.size(); i++)
			dMap.put(devices.get(i).getId(), devices.get(i));
	}
	
	/**
	 * Searches upward from value for an id that is either unmapped or already held by the given
	 * device, so a device can keep its own id. This uses the map as it stands without rebuilding
	 * it. Example: if A, B and C hold ids 1, 2 and 3, value 2 for device A gives 4.
	 */
	public int getNextFreeDeviceId(int value, Device device)
	{
		int i = value;
		while (dMap.containsKey(i) && dMap.get(i) != device)
			i++;
		return i;
	}
	
	/**
	 * Searches downward the same way, stopping at 0. If no id above 0 qualifies, it restarts
	 * upward from 1. Example: if B and C hold ids 1 and 2, value 2 for device A falls to 0 and
	 * then returns 3.
	 */
	public int getPrevFreeDeviceId(int value, Device device)
	{
		int i = value;
		while (i > 0 && dMap.containsKey(i) && dMap.get(i) != device)
			i--;
		if (i > 0)
			return i;
		else
			return this.getNextFreeDeviceId(1, device);
	}

	/**
	 * Called by XStream after deserialization. Fields absent from an older file arrive as null
	 * because field initializers are not run. An unrecognised mode string is reset to the normal
	 * mode.
	 */
	protected Object readResolve()
	{
		if (autoTwoLineItem == null)
			autoTwoLineItem = false;
		
		if (mode == null || !(mode.equals(SERVER_MODE_NORMAL) || mode.equals(SERVER_MODE_XML)))
			mode = SERVER_MODE_NORMAL;
		
		if (xmlMode == null)
			xmlMode = new XmlMode();
		
		if (timeToEraseDisplay == null)
			timeToEraseDisplay = 0L;
		
		if (textToEraseDisplay == null)
			textToEraseDisplay = "";
		
		return this;
	}
}
