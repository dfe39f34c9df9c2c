/*
 * Holds the terminal's serial port settings, with defaults of COM1, 9600 baud, no parity, one stop
 * bit and 8 data bits, and reads and writes them as XML through XStream. The XStreamAlias
 * annotations name the root element Settings and one element per field. Both load and save
 * register these aliases before use, so files written by save can be read back by load.
 * PaymentTerminal turns these plain values into SerialDriver codes when it opens the port.
 */
package sk.tallemex.pos.paymentterminal.verifone;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.FileInputStream;
import java.io.FileOutputStream;

@XStreamAlias("Settings")
public class Setup
{

// ======================================================================================
// FIELDS
// ======================================================================================

	@XStreamAlias("ComPort")
	private String		comPort = "COM1";

	/**
	 * Passed unchanged to SerialDriver and on to the port parameters; no range check happens here.
	 */
	@XStreamAlias("BaudRate")
	private int			baudRate = 9600;

	/**
	 * Stored as text; PaymentTerminal accepts odd, even, mark and space in any letter case and
	 * treats every other value as none.
	 */
	@XStreamAlias("Parity")
	private String		parity = "none";

	/**
	 * A float, so that 1.5 can be stored; PaymentTerminal maps 2 and 1.5 to their own codes and
	 * every other value to one stop bit.
	 */
	@XStreamAlias("StopBit")
	private float		stopBit = 1;

	/**
	 * Only 7 changes the port setup; any other number opens the port with 8 data bits.
	 */
	@XStreamAlias("DataBits")
	private int			dataBits = 8;


// ======================================================================================
// PUBLIC METHODS
// ======================================================================================

// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// getBaudRate
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * @return the baudRate
	 */
	public int getBaudRate()
	{
		return baudRate;
	}


// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// setBaudRate
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * @param baudRate the baudRate to set
	 */
	public void setBaudRate(int baudRate)
	{
		this.baudRate = baudRate;
	}


// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// getComPort
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * @return the comPort
	 */
	public String getComPort()
	{
		return comPort;
	}


// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// setComPort
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * @param comPort the comPort to set
	 */
	public void setComPort(String comPort)
	{
		this.comPort = comPort;
	}


// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// getDataBits
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * @return the dataBits
	 */
	public int getDataBits()
	{
		return dataBits;
	}


// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// setDataBits
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * @param dataBits the dataBits to set
	 */
	public void setDataBits(int dataBits)
	{
		this.dataBits = dataBits;
	}


// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// getParity
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * @return the parity
	 */
	public String getParity()
	{
		return parity;
	}


// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// setParity
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * @param parity the parity to set
	 */
	public void setParity(String parity)
	{
		// No check is made; a name that does not match, such as "odd " with a trailing space,
		// falls back to no parity when the port opens.
		this.parity = parity;
	}


// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// getStopBit
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * @return the stopBit
	 */
	public float getStopBit()
	{
		return stopBit;
	}


// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// setStopBit
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * @param stopBit the stopBit to set
	 */
	public void setStopBit(float stopBit)
	{
		// Any float is accepted; an unsupported value such as 3 becomes one stop bit when the port
		// is opened.
		this.stopBit = stopBit;
	}


// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// load
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Load method from xml file
	 * @param stream
	 * @return readed object
	 */
	public static Setup load(FileInputStream stream)
	{
		// DomDriver parses the whole document into a DOM tree before XStream maps it to fields.
		XStream xstream = new XStream(new DomDriver());
		// Registers the annotation aliases; without them XStream would expect the fully qualified
		// class name and the plain field names instead of Settings and ComPort.
		Annotations.configureAliases(xstream, Setup.class);
		// Malformed XML makes fromXML throw, and a root mapped to another type fails this cast;
		// PaymentTerminal.loadSetup catches both and keeps the defaults.
		return (Setup) xstream.fromXML(stream);

	}


// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// save
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Save to xml file
	 * @param stream
	 */
	public void save(FileOutputStream stream)
	{
		XStream xstream = new XStream(new DomDriver());
		Annotations.configureAliases(xstream, Setup.class);
		// Uses the same aliases as load, so the output starts with a Settings element and load can
		// read it back.
		xstream.toXML(this, stream);
	}
}
