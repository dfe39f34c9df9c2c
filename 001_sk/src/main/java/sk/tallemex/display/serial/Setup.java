package sk.tallemex.display.serial;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Serial settings stored as XML through XStream, with elements Settings, ComPort, BaudRate,
 * Parity, StopBit and DataBits. Field values are the defaults kept when no file loads.
 */
@XStreamAlias("Settings")
public class Setup {

	@XStreamAlias("ComPort")
	private String comPort    = "COM1";
	
	@XStreamAlias("BaudRate")
	private int baudRate      = 9600; 
	
	@XStreamAlias("Parity")
	private String parity     = "none";
	
	/**
	 * A float so a 1.5 stop bit can be stored.
	 */
	@XStreamAlias("StopBit")
	private float stopBit     = SerialDriver.STOPBITS_1;
	
	@XStreamAlias("DataBits")
	private int dataBits        = SerialDriver.DATABITS_8;

	/**
	 * @return the baudRate
	 */
	public int getBaudRate() {
		return baudRate;
	}

	/**
	 * @param baudRate the baudRate to set
	 */
	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}

	/**
	 * @return the comPort
	 */
	public String getComPort() {
		return comPort;
	}

	/**
	 * @param comPort the comPort to set
	 */
	public void setComPort(String comPort) {
		this.comPort = comPort;
	}

	/**
	 * @return the dataBits
	 */
	public int getDataBits() {
		return dataBits;
	}

	/**
	 * @param dataBits the dataBits to set
	 */
	public void setDataBits(int dataBits) {
		this.dataBits = dataBits;
	}

	/**
	 * @return the parity
	 */
	public String getParity() {
		return parity;
	}

	/**
	 * @param parity the parity to set
	 */
	public void setParity(String parity) {
		this.parity = parity;
	}

	/**
	 * @return the stopBit
	 */
	public float getStopBit() {
		return stopBit;
	}

	/**
	 * @param stopBit the stopBit to set
	 */
	public void setStopBit(float stopBit) {
		this.stopBit = stopBit;
	}
	
	/**
	 * Aliases are configured on both load and save so the element names match.
	 */
	public static Setup load(FileInputStream stream){

		XStream xstream = new XStream(new DomDriver());
		Annotations.configureAliases(xstream, Setup.class);
		
		return (Setup) xstream.fromXML(stream);
	}
	
	public void save(FileOutputStream stream){
		XStream xstream = new XStream(new DomDriver());
		Annotations.configureAliases(xstream, Setup.class);

		xstream.toXML(this,stream);
	}
}
