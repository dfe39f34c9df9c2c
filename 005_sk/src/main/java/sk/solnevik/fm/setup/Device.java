/*
 * Holds one device entry from the XML settings: an ID, a device number and a nested serial port
 * setup. The convenience constructor builds the port itself, while the no-argument constructor
 * leaves port null until setPort is called or XStream fills it.
 */
package sk.solnevik.fm.setup;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Device")
public class Device {
	
	@XStreamAlias("ID")
	private int id;
	
	@XStreamAlias("DeviceNumber")
	private int deviceNumber;
	
	@XStreamAlias("SerialPort")
	private PortSetup port;

	public Device() {
	}
	
	/**
	 * Creates a fresh PortSetup so that the device owns its port settings from the start.
	 */
	public Device(int id, int deviceNumber, String comPort, int baudRate) {
		super();
		this.id = id;
		this.deviceNumber = deviceNumber;
		port = new PortSetup();
		port.setComPort(comPort);
		port.setBaudRate(baudRate);
	}

	/**
	 * Reads through port, so it throws if port was never set.
	 */
	public int getBaudRate() {
		return port.getBaudRate();
	}

	public String getComPort() {
		return port.getComPort();
	}

	public int getDeviceNumber() {
		return deviceNumber;
	}

	public int getId() {
		return id;
	}

	public PortSetup getPort() {
		return port;
	}

	public void setPort(PortSetup port) {
		this.port = port;
	}

	public void setDeviceNumber(int deviceNumber) {
		this.deviceNumber = deviceNumber;
	}

	public void setId(int id) {
		this.id = id;
	}

}
