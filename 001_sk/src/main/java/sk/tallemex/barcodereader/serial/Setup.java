/*
 * Holds the serial port settings (port name, baud rate, parity, stop bits and data bits) with
 * their defaults, and reads or writes them as XML through XStream, using the alias annotations as
 * element names.
 */
package sk.tallemex.barcodereader.serial;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.FileInputStream;
import java.io.FileOutputStream;

@XStreamAlias("Settings")
public class Setup
{
	@XStreamAlias("ComPort")
	private String comPort = "COM1";
	@XStreamAlias("BaudRate")
    private int baudRate= 9600;
	@XStreamAlias("Parity")
    private String parity = BarCodeReader.PARITY_NONE;
	@XStreamAlias("StopBit")
    private float stopBit = 1;    
	@XStreamAlias("DataBits")
    private int dataBits = 8;
    
	public int getBaudRate() 
    {
		return baudRate;
	}

	public void setBaudRate(int baudRate) 
	{
		this.baudRate = baudRate;
	}

	public String getComPort() 
	{
		return comPort;
	}

	public void setComPort(String comPort) 
	{
		this.comPort = comPort;
	}

	public int getDataBits() 
	{
		return dataBits;
	}

	public void setDataBits(int dataBits) 
	{
		this.dataBits = dataBits;
	}

	public String getParity() 
	{
		return parity;
	}

	public void setParity(String parity) 
	{
		this.parity = parity;
	}

	public float getStopBit() 
	{
		return stopBit;
	}

	public void setStopBit(float stopBit) 
	{
		this.stopBit = stopBit;
	}

	public static Setup load(FileInputStream source)
    {
		XStream xstream = new XStream(new DomDriver());
        // Load and save register the same aliases, so a file written by save reads back here.
        Annotations.configureAliases(xstream, new Class[] {Setup.class} );

        // The cast throws ClassCastException if the XML root maps to another type.
        return (Setup)xstream.fromXML(source);
    }
    
    public void save(FileOutputStream dest)
    {
    	XStream xstream = new XStream(new DomDriver());
        Annotations.configureAliases(xstream, new Class[] {Setup.class} );

        xstream.toXML(this, dest);
    }
}
