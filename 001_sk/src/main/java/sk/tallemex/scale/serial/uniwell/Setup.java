/*
 * Holds one scale's serial settings with their defaults (COM1, 9600 baud, 8 data bits, no parity,
 * one stop bit) and reads or writes them as XML with XStream. load and save each build an XStream
 * with the annotation aliases, so both directions use a Settings root with ComPort, BaudRate,
 * Parity, StopBit and DataBits elements.
 */
package sk.tallemex.scale.serial.uniwell;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Nastavenie zariadenia
 *
 */
@XStreamAlias("Settings")
public class Setup {
	
	@XStreamAlias("ComPort")
	private String comPort = "COM1";
	
	@XStreamAlias("BaudRate")
    private int baudRate = 9600;

	@XStreamAlias("Parity")
    private String parity = "none";

	/**
	 * Scale.init recognises only 2 and 1.5 here; any other value means one stop bit.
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
	
	/**
	 * Returns whatever object the XML describes, cast to Setup, so a file with another root type
	 * makes the cast throw.
	 */
	public static Setup load(FileInputStream fi){
		XStream xstream = new XStream(new DomDriver());
		Annotations.configureAliases(xstream, new Class[]{ Setup.class });
		return (Setup)xstream.fromXML(fi);
	}
	
	public void save(FileOutputStream fo){
		XStream xstream = new XStream(new DomDriver());
		Annotations.configureAliases(xstream, new Class[]{ Setup.class });
		xstream.toXML(this, fo);
	}
		
}
