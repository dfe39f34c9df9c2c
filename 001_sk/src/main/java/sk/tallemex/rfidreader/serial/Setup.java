/*
 * Holds the serial settings and reads or writes them as XML with XStream, with element names taken
 * from the aliases. The field initialisers are the defaults RFIDReader keeps when loading fails:
 * COM1, 9600 baud, no parity, one stop bit and eight data bits. load and save each build a new
 * XStream and register the aliases before converting, so a file written by save reads back with
 * load.
 */
package sk.tallemex.rfidreader.serial;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.FileInputStream;
import java.io.FileOutputStream;

@XStreamAlias("Settings")
public class Setup {

	@XStreamAlias("ComPort")
	private String comPort = "COM1";
	
	@XStreamAlias("BaudRate")
	private int baudRate = 9600;
	
	@XStreamAlias("Parity")
	private String parity = RFIDReader.PARITY_NONE;
	
	/**
	 * This is a float so that 1.5 can be stored, and RFIDReader.init treats any value other than 2
	 * or 1.5 as one stop bit.
	 */
	@XStreamAlias("StopBit")
	private float stopBit = 1;
	
	@XStreamAlias("DataBits")
	private int dataBits = 8;
	
	public int getBaudRate() {
		return baudRate;
	}

	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}

	public String getComPort() {
		return comPort;
	}

	public void setComPort(String comPort) {
		this.comPort = comPort;
	}

	public int getDataBits() {
		return dataBits;
	}

	public void setDataBits(int dataBits) {
		this.dataBits = dataBits;
	}

	public String getParity() {
		return parity;
	}

	public void setParity(String parity) {
		this.parity = parity;
	}

	public float getStopBit() {
		return stopBit;
	}

	public void setStopBit(float stopBit) {
		this.stopBit = stopBit;
	}

	public static Setup load(FileInputStream fis)
	{ 
		XStream xstream = new XStream(new DomDriver());
		// The aliases have to be registered before fromXML, so that the Settings root and the
		// field element names map to this class.
		Annotations.configureAliases(xstream, Setup.class);
		
		return (Setup)xstream.fromXML(fis);
	}
	
	public void save(FileOutputStream fos)
	{
		XStream xstream = new XStream(new DomDriver());
		Annotations.configureAliases(xstream, Setup.class);
		xstream.toXML(this, fos);
	}
}
