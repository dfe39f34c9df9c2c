/*
 * Holds the serial port settings with their defaults and converts them to and from XML with
 * XStream. The annotation aliases name the root element Settings and each setting element. load
 * and save each build a new XStream with a DOM driver and register the same aliases, so a file
 * written by save reads back with load.
 */
package sk.tallemex.scale.serial.cas;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.FileInputStream;
import java.io.FileOutputStream;

@XStreamAlias("Settings")
public class Setup{
	
	/**
	 * This is the full port name, such as "COM1"; runSetup reads the number that follows the first
	 * three characters.
	 */
	@XStreamAlias("ComPort")
	private String comPort = "COM1";
	
	@XStreamAlias("BaudRate")
	private int baudRate = 9600;
	
	@XStreamAlias("Parity")
	private String parity = "none";
	
	/**
	 * This is a float so that 1.5 can be stored; Scale.init maps only 2 and 1.5 to other stop-bit
	 * codes.
	 */
	@XStreamAlias("StopBit")
	private float stopBit = 1f;
	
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
	
	public static Setup load(FileInputStream is){
		XStream xstream = new XStream(new DomDriver());
		Annotations.configureAliases(xstream, Setup.class);
		
		return (Setup) xstream.fromXML(is);
	}
	
	public void save(FileOutputStream os){
		XStream xstream = new XStream(new DomDriver());
		Annotations.configureAliases(xstream, Setup.class);
		
		xstream.toXML(this, os);
	}

}
