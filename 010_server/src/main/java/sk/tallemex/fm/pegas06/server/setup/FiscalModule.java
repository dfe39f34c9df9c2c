/*
 * Holds one fiscal device's number and its serial port settings, with XStream aliases that name
 * its XML elements; the constructor builds a fresh PortSetup and the getters read from it.
 */
package sk.tallemex.fm.pegas06.server.setup;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import sk.solnevik.fm.setup.PortSetup;

@XStreamAlias("Pegas06")
public class FiscalModule {

	@XStreamAlias("DeviceNumber")
	private int deviceNumber;

	@XStreamAlias("SerialPort")
	private PortSetup port;

	public FiscalModule(int deviceNumber, String comPort, int baudRate) {

		this.deviceNumber = deviceNumber;
		this.port = new PortSetup();
		this.port.setComPort(comPort);
		this.port.setBaudRate(baudRate);
	}

	/**
	 * Reads from the PortSetup made in the constructor or restored from the SerialPort element.
	 */
	public int getBaudRate() {
		return this.port.getBaudRate();
	}

	public String getComPort() {
		return this.port.getComPort();
	}

	public int getDeviceNumber() {
		return this.deviceNumber;
	}

}
