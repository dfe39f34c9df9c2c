/*
 * Holds the serial-line settings for PaymentTerminal and reads and writes them as XML with
 * XStream; the annotations give the element names, with Settings as the root. The field
 * initializers are the settings a new Setup starts with: COM1, 9600 baud, no parity, one stop bit,
 * 8 data bits.
 */
package sk.tallemex.pos.paymentterminal.verifone.ecr2;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.FileInputStream;
import java.io.FileOutputStream;

@XStreamAlias("Settings")
public class Setup {

	@SuppressWarnings("unused")
	@XStreamAlias("ComPort")
	private String comPort = "COM1";

	@SuppressWarnings("unused")
	@XStreamAlias("BaudRate")
	private int baudRate = 9600;

	@SuppressWarnings("unused")
	@XStreamAlias("Parity")
	private String parity = "none";

	/**
	 * A float, so that 1.5 stop bits can be stored and matched in initTerminal.
	 */
	@SuppressWarnings("unused")
	@XStreamAlias("StopBit")
	private float stopBit = 1;

	@SuppressWarnings("unused")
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
	 * Registers the same annotation aliases as save, so a file written by save reads back into a
	 * Setup. The caller owns the stream; neither load nor save closes it.
	 */
	public static Setup load(FileInputStream stream) {
		XStream xstream = new XStream(new DomDriver());
		Annotations.configureAliases(xstream, new Class[] { Setup.class });
		return (Setup) xstream.fromXML(stream);
	}

	public void save(FileOutputStream stream) {
		XStream xstream = new XStream(new DomDriver());
		Annotations.configureAliases(xstream, new Class[] { Setup.class });
		xstream.toXML(this, stream);
	}
}
